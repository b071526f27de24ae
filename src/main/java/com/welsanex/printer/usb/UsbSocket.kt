/*
 * Presents a USB printer as a java.net.Socket so that stream-based print code can write to it. The
 * constructor finds the device from the printer's address and id, checks permission, opens it and
 * claims the interface, and throws CustomException codes -1 to -4 when a step fails. The output
 * stream collects bytes in a 16 KB buffer and sends them with queued UsbRequests on flush. The
 * input stream reads with a blocking bulkTransfer. close flushes the output first, then releases
 * the interface and closes the connection.
 */
package com.welsanex.printer.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import android.os.SystemClock
import com.welsanex.printer.data.Printer
import com.welsanex.printer.exception.CustomException
import com.welsanex.printer.utils.Util
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.ByteBuffer

internal class UsbSocket(context: Context, printer: Printer) : Socket() {

    private var dev: UsbDevice? = null
    private var intf: UsbInterface? = null
    private var endp_o: UsbEndpoint? = null
    private var endp_i: UsbEndpoint? = null
    private var conn: UsbDeviceConnection? = null
    private var outs: OutputStream? = null
    private var ins: InputStream? = null

    init {
        val ds = printer.directAddress
        val id = printer.id
        val address = ds.substring(ds.indexOf("://") + 3)
        // usb path, interface id, endpoint id
        val ss = address.split("|")
        // vendor id and product id are the last two "_" parts of the id before its service suffix
        val suffixIdx = if (id.indexOf("._pdl") >= 0) id.indexOf("._pdl") else id.indexOf("._ipp")
        // The id must contain "._pdl" or "._ipp", or substring(0, -1) throws; "a_1234_5678._ipp"
        // gives the parts [a, 1234, 5678].
        val idParts = id.substring(0, suffixIdx).split("_")
        // The ids are parsed as decimal, so vid is 1234 and pid 5678 in the example; a non-numeric
        // part throws NumberFormatException.
        val vid = idParts[idParts.size - 2].toInt()
        val pid = idParts[idParts.size - 1].toInt()
        var rtrycnt = 0
        val manager =
            context.getSystemService(Context.USB_SERVICE) as UsbManager
        while (true) {
            // retry a few times before giving up
            val dl = manager.deviceList
            // ss[0] is used as the key into the device list.
            dev = dl[ss[0]]
            // A device found under that key is kept only if both its vendor and product ids match.
            if (dev != null && (dev!!.vendorId != vid || dev!!.productId != pid)) dev = null
            // Searching all devices by ids alone happens only when drvName is non-empty.
            if (dev == null && printer.drvName.isNotEmpty()) {
                for (d in dl.values) {
                    if (vid == d.vendorId && pid == d.productId) {
                        dev = d
                        break
                    }
                }
            }
            if (dev != null) { // device found
                break
            }
            // There are at most five 500 ms sleeps (about 2.5 s) and six lookups before code -2 is
            // thrown.
            if (rtrycnt++ < 5) {
                SystemClock.sleep(500)
            } else throw CustomException(-2, "USB device not found.")
        }
        // request permission
        Util.checkDevicePermission(manager, dev!!)
        // Permission is checked again here, whatever checkDevicePermission did.
        if (!manager.hasPermission(dev)) {
            throw CustomException(
                -1,
                "request permission error"
            )
        }
        // pick interface and endpoints
        intf = dev!!.getInterface(ss[1].toInt())
        endp_o = intf!!.getEndpoint(ss[2].toInt())
        // A fourth part of "-1", or no fourth part, leaves no input endpoint, so getInputStream
        // returns null.
        if (ss.size > 3 && "-1" != ss[3]) {
            endp_i = intf!!.getEndpoint(ss[3].toInt())
        }
        // open device
        conn = manager.openDevice(dev)
        if (conn == null) {
            throw CustomException(
                -3,
                "open device error"
            )
        }
        // claim interface
        if (!conn!!.claimInterface(intf, true)) {
            throw CustomException(
                -4,
                "claim interface error"
            )
        }
        try {
            // setInterface runs only for an alternate setting above 0; a failure here is printed
            // and does not stop setup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) if (intf!!.alternateSetting > 0) {
                conn!!.setInterface(intf)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        outs = object : OutputStream() {
            // Writes are buffered and sent once 16 KB fill up, or on flush or close.
            val buf = ByteArray(16384)
            var pos = 0

            // A single byte triggers a send as soon as it fills the last slot.
            override fun write(b: Int) {
                buf[pos++] = b.toByte()
                if (pos >= buf.size) flush()
            }

            override fun write(dat: ByteArray) {
                write(dat, 0, dat.size)
            }

            override fun close() {
                flush()
            }

            // Copies in chunks that fit the free space: with pos at 16000 and 1000 bytes given,
            // 384 are copied and sent, and then the other 616 start a fresh buffer.
            override fun write(dat: ByteArray, offset: Int, _len: Int) {
                var offset = offset
                var len = _len
                while (len > 0) {
                    var l = buf.size - pos
                    if (l > len) l = len
                    System.arraycopy(dat, offset, buf, pos, l)
                    len -= l
                    offset += l
                    pos += l
                    if (pos >= buf.size) {
                        flush()
                    }
                }
            }

            override fun flush() {
                // Repeats until every buffered byte is sent, because one request may send only
                // part of the buffer.
                while (pos > 0) {
                    // A fresh wrap starts at position 0, so each pass sends from the front of buf.
                    val bb = ByteBuffer.wrap(buf)
                    var rtry = 0
                    while (true) {
                        val req = UsbRequest()
                        try {
                            if (!req.initialize(conn, endp_o)) {
                                throw IOException("USB transfer error. Can't initialize request.")
                            }
                            if (req.queue(bb, pos)) {
                                if (conn?.requestWait() == null) {
                                    throw IOException("USB transfer error. Request failed.")
                                }
                                req.close()
                                // The buffer's position after the wait is taken as the count sent;
                                // if 6000 of 10000 went, the last 4000 move to index 0 and pos
                                // becomes 4000.
                                val tlen = bb.position()
                                if (tlen < pos) System.arraycopy(buf, tlen, buf, 0, pos - tlen)
                                pos -= tlen
                                break
                            }
                            // A request that cannot be queued is closed and rebuilt, with up to
                            // six 500 ms waits before an IOException.
                            if (rtry++ < 6) {
                                try {
                                    Thread.sleep(500)
                                } catch (ignored: InterruptedException) {
                                }
                            } else {
                                throw IOException("USB transfer error. Can't queue request.")
                            }
                            req.close()
                        } catch (e: Throwable) {
                            // The request is closed before any error is rethrown; unsent bytes
                            // stay in buf.
                            req.close()
                            throw e
                        }
                    }
                }
            }
        }

        ins = object : InputStream() {
            override fun read(): Int {
                val b = ByteArray(1)
                // Returns 0–255 for a byte and -1 when the transfer returns 0 or less.
                return if (read(b) > 0) b[0].toInt() and 0xFF else -1
            }

            override fun read(b: ByteArray): Int {
                return read(b, 0, b.size)
            }

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                // A timeout of 0 blocks until the transfer ends; this returns 0 when there is no
                // connection.
                return conn?.bulkTransfer(endp_i, b, off, len, 0) ?: 0
            }
        }
    }

    override fun getOutputStream(): OutputStream? {
        return outs
    }

    override fun getInputStream(): InputStream? {
        return if (endp_i != null) ins else null
    }

    override fun close() {
        try {
            // The flush sits inside try so that the interface is released and the connection
            // closed even when sending fails.
            outs?.flush()
        } finally {
            // The 500 ms pause always runs before the release, whether or not the flush succeeded.
            SystemClock.sleep(500)
            if (intf != null && conn != null) conn!!.releaseInterface(intf)
            if (conn != null) conn!!.close()
        }
    }
}
