package com.Valrofen.OmniEcg.jni;

/**
 * Serial-port interface to the acquisition board and to the thermal printer of the dock.
 * <p>
 * The board streams packets of raw ECG: one row per channel (I, II, V1..V6, and on 18-lead
 * boards V7..V9, V3R..V5R), then a row of pacemaker pulse positions and a row of lead-off bits
 * (bit i set: electrode i is off). sampleRead hands them over one packet a call.
 */
public class JniSample {
    static {
        // Loaded once at class initialisation. Every native method of this class is bound to this
        // library.
        System.loadLibrary("ecgsample");
    }

    /**
     * Shared by every caller: sampleInit, sampleStart and sampleStop all act on the one board
     * connection, whichever screen calls them.
     */
    private static JniSample instance;

    private JniSample() {
    }

    public static JniSample getInstance() {
        if (instance == null) {
            instance = new JniSample();
        }
        return instance;
    }

    /**
     * Opens the serial port of the board; channelNum is the number of rows of each packet (10 on
     * 12-lead boards, 16 on 18-lead boards).
     */
    public native int sampleInit(int channelNum);

    /**
     * The board starts sending packets.
     */
    public native int sampleStart();

    /**
     * The board stops sending packets; a waiting sampleRead returns null.
     */
    public native int sampleStop();

    /**
     * Waits for the next packet of the board and returns it, rows by samples; null once the board
     * is stopped.
     */
    public native short[][] sampleRead();

    /**
     * Packet rate of the board: normal or high (shorter packets, sent twice as often).
     */
    public native void sendSampleFrequencyNormal();

    /**
     * At high rate each packet from sampleRead holds fewer samples, so per-packet sample counts
     * sized for the normal rate do not carry over.
     */
    public native void sendSampleFrequencyHigh();

    /**
     * Test page: records the raw serial stream to a file of the board library, until stopped.
     */
    public native void startSaveSerialData();

    /**
     * Ends the recording that startSaveSerialData began; until this is called, the board library
     * keeps writing the serial stream to its file.
     */
    public native void stopSaveSerialData();

    /**
     * Sends a command frame to the thermal printer and returns its 16-byte reply, null when the
     * printer does not answer.
     */
    public native byte[] PrinterSerialCMD(byte[] cmd, int len);

    /**
     * Compresses readInd columns of print data: a little-endian column count in bytes 0..3, the
     * compressed data from byte 8.
     */
    public native byte[] PrinterEcode(byte[] data, int readInd);

    /**
     * Reads the reply of the printer to the print data sent last.
     */
    public native byte[] testPrinterSerialCMD();

    /**
     * Board firmware upgrade: sends one 1024-byte page; 1 sent, 2 failed.
     */
    public native int SerialSendUpgradeFile(char page, char[] pageData);

    /**
     * Asks the board whether the upgrade took; 1 done, 2 failed.
     */
    public native int queryUpgrade();

    /**
     * Announces the number of pages of the upgrade file; 1 accepted, 2 failed.
     */
    public native int SerialDataOverview(char totalPage);

    /**
     * Tells the board to stop generating waveforms before an upgrade; 1 stopped, 2 failed.
     */
    public native int stopSerialCollection();
}
