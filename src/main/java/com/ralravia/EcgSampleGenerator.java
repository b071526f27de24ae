package com.ralravia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ECG of the CSV file that Constants names in a loop and in real time: every
 * blockSamples / SAMPLE_RATE seconds it cuts the next block (one row a lead, in microvolts),
 * hands it to the listener and, when one is set, to App.ecgStorage.
 */
public class EcgSampleGenerator {
    private final short[][] record;
    private final int blockSamples;
    private final EcgBlockCreatedListener listener;
    /**
     * Total samples handed out so far, which is also the start index of the next block. It grows
     * by blockSamples per block.
     */
    private long created = 0;
    /**
     * Volatile so the loop sees stop() clearing it. The loop runs only while this field still
     * names its own thread.
     */
    private volatile Thread thread;

    public EcgSampleGenerator(int blockSamples, EcgBlockCreatedListener listener) throws IOException {
        this.record = readCsv(Constants.MIT_CSV_FILE_PATH);
        // Requests above MAX_ECG_BLOCK_SIZE_SAMPLES are cut down to it.
        this.blockSamples = Math.min(blockSamples, Constants.MAX_ECG_BLOCK_SIZE_SAMPLES);
        this.listener = listener;
    }

    /**
     * Lines starting with '#' and the header line of lead names are skipped.
     */
    private static short[][] readCsv(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line starting with a letter is treated as the header.
                if (line.isEmpty() || line.startsWith("#") || Character.isLetter(line.charAt(0))) {
                    continue;
                }
                rows.add(line.split(","));
            }
        }
        // Laid out as record[lead][sample], with the lead count taken from the first data row. A
        // shorter row throws ArrayIndexOutOfBoundsException and a non-number throws
        // NumberFormatException. An empty file gives zero leads.
        short[][] record = new short[rows.isEmpty() ? 0 : rows.get(0).length][rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            for (int lead = 0; lead < record.length; lead++) {
                record[lead][i] = Short.parseShort(rows.get(i)[lead].trim());
            }
        }
        return record;
    }

    public void start() {
        // A second start is ignored. After stop() the field is null, so start works again.
        if (thread != null) {
            return;
        }
        thread = new Thread(() -> {
            // An absolute deadline. Adding the period to it, not to the current time, keeps delays
            // from adding up. When late, it skips the sleep and catches up.
            long next = System.nanoTime();
            while (thread == Thread.currentThread()) {
                EcgBlock block = nextBlock();
                listener.onEcgBlockCreated(this, block);
                if (App.ecgStorage != null) {
                    App.ecgStorage.store(block);
                }
                // Multiplying in long before dividing avoids truncation. Example: 25 samples at a
                // rate of 250 give 25 * 1000000000 / 250 = 100000000 ns, which is 100 ms.
                next += blockSamples * 1000000000L / Constants.SAMPLE_RATE;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        // Split into milliseconds and the remaining nanoseconds, as
                        // Thread.sleep(long, int) takes them.
                        Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "EcgSampleGenerator");
        thread.start();
    }

    public void stop() {
        // Cleared before the interrupt so the loop also ends when the interrupt arrives outside
        // the sleep.
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }

    /**
     * The next blockSamples samples of the record, wrapping round at its end.
     */
    EcgBlock nextBlock() {
        // An empty record gives blocks with no lead rows, but created still advances.
        int length = record.length == 0 ? 0 : record[0].length;
        short[][] samples = new short[record.length][blockSamples];
        for (int i = 0; i < blockSamples && length > 0; i++) {
            // Wraps round the record. Example: length 1000, created 990, i 15 gives pos 5.
            int pos = (int) ((created + i) % length);
            for (int lead = 0; lead < record.length; lead++) {
                samples[lead][i] = record[lead][pos];
            }
        }
        EcgBlock block = new EcgBlock(created, samples);
        created += blockSamples;
        return block;
    }
}
