package com.welsanex.printer.cups

import java.io.DataOutputStream
import java.io.File
import java.io.OutputStream

/**
 * CUPS raster stream (version 3: uncompressed, big-endian sync word "RaS3") that the driver reads
 * on its standard input: the file header once, then for each page a 1796-byte page header and its
 * lines. Colour model and resolution come from the defaults of the PPD, overridden by the job's
 * options ("Name=Value" separated by spaces).
 */
class RasterFile(ppdFile: File, options: String = "") {

    private val values = HashMap<String, String>()
    private val color: Boolean
    private val dpiX: Int
    private val dpiY: Int

    init {
        var colorDevice = false
        // "*DefaultResolution: 600dpi" gives the default of option Resolution
        ppdFile.forEachLine { line ->
            val sep = line.indexOf(':')
            if (sep < 0) return@forEachLine
            val value = line.substring(sep + 1).trim().trim('"')
            // "*Default" is 8 characters, so the key is the option name alone. Later lines with
            // the same key replace earlier ones.
            if (line.startsWith("*Default")) values[line.substring(8, sep)] = value
            else if (line.startsWith("*ColorDevice:")) colorDevice = value.equals("True", true)
        }
        // Doubled spaces give empty tokens; these have no '=' and are skipped.
        options.split(" ").forEach {
            val i = it.indexOf('=')
            // i > 0 drops tokens without a name. Job options replace PPD defaults, and a later
            // option replaces an earlier one.
            if (i > 0) values[it.substring(0, i)] = it.substring(i + 1)
        }
        // Colour only when the PPD says ColorDevice True and the ColorModel names neither Gray nor
        // Mono; with no ColorModel, colour is kept.
        color = colorDevice && values["ColorModel"]?.let { it.contains("Gray", true) || it.contains("Mono", true) } != true
        // "600dpi" or "600x300dpi"
        val res = (values["Resolution"] ?: "300dpi").removeSuffix("dpi").split("x")
        // The text before "dpi" must be a number. With no Resolution anywhere, 300 x 300 is used.
        dpiX = res[0].toInt()
        dpiY = if (res.size > 1) res[1].toInt() else dpiX
    }

    fun writeFileHeader(out: OutputStream) {
        // These four bytes must come once, before the first page header.
        out.write("RaS3".toByteArray(Charsets.US_ASCII))
    }

    /**
     * width and height are the page in dots of the job's resolution.
     */
    fun writePageHeader(out: OutputStream, width: Int, height: Int) {
        // Not closed, since closing it would also close out. The fields below add up to 1796
        // bytes: 7 strings of 64, 42 ints, 7 floats and 1152 zero bytes. Their order is that of
        // the CUPS page header, so moving or dropping one shifts every later field.
        val d = DataOutputStream(out)
        val duplex = values["Duplex"] ?: "None"
        val bitsPerPixel = if (color) 24 else 8
        // Points are 1/72 inch: 4960 dots at 600 dpi give 595.2 points.
        val pageWidth = width * 72f / dpiX
        val pageHeight = height * 72f / dpiY
        writeString(d, "")                                  // MediaClass
        writeString(d, "")                                  // MediaColor
        writeString(d, values["MediaType"] ?: "")           // MediaType
        writeString(d, "")                                  // OutputType
        writeInts(d, 0, 0, 0, 0)                            // AdvanceDistance, AdvanceMedia, Collate, CutMedia
        // Duplex is on for DuplexNoTumble and DuplexTumble, and off for None or a missing option.
        writeInts(d, if (duplex.startsWith("Duplex")) 1 else 0)
        writeInts(d, dpiX, dpiY)                            // HWResolution
        writeInts(d, 0, 0, pageWidth.toInt(), pageHeight.toInt()) // ImagingBoundingBox
        writeInts(d, 0, 0, 0)                               // InsertSheet, Jog, LeadingEdge
        writeInts(d, 0, 0)                                  // Margins
        writeInts(d, 0, 0, 0, 0, 0)                         // ManualFeed, MediaPosition, MediaWeight, MirrorPrint, NegativePrint
        writeInts(d, 1, 0, 0)                               // NumCopies, Orientation, OutputFaceUp
        writeInts(d, pageWidth.toInt(), pageHeight.toInt()) // PageSize in points
        writeInts(d, 0, 0, if (duplex == "DuplexTumble") 1 else 0) // Separations, TraySwitch, Tumble
        // cupsWidth, cupsHeight, cupsMediaType, cupsBitsPerColor, cupsBitsPerPixel,
        // cupsBytesPerLine: 2480 colour dots give 7440 bytes per line.
        writeInts(d, width, height, 0, 8, bitsPerPixel, width * bitsPerPixel / 8)
        // cupsColorOrder chunky, cupsColorSpace RGB (1) or W (0), no compression, row count/feed/step
        writeInts(d, 0, if (color) 1 else 0, 0, 0, 0, 0)
        writeInts(d, if (color) 3 else 1)                   // cupsNumColors
        d.writeFloat(1f)                                    // cupsBorderlessScalingFactor
        // cupsPageSize, then cupsImagingBBox as left, bottom, right, top, all in points as floats.
        d.writeFloat(pageWidth)
        d.writeFloat(pageHeight)
        d.writeFloat(0f)
        d.writeFloat(0f)
        d.writeFloat(pageWidth)
        d.writeFloat(pageHeight)
        d.write(ByteArray(16 * 4 + 16 * 4 + 16 * 64))       // cupsInteger, cupsReal, cupsString
        writeString(d, "")                                  // cupsMarkerType
        writeString(d, "")                                  // cupsRenderingIntent
        writeString(d, values["PageSize"] ?: "")            // cupsPageSizeName
        d.flush()
    }

    /**
     * Writes stripes × height lines of width ARGB pixels as raster lines; transparent pixels
     * count as white paper.
     */
    fun writePageStripe(out: OutputStream, pixels: IntArray, width: Int, height: Int, stripes: Int) {
        val bytesPerPixel = if (color) 3 else 1
        val line = ByteArray(width * bytesPerPixel)
        // pixels must hold width × height × stripes values, one row after another.
        for (y in 0 until height * stripes) {
            for (x in 0 until width) {
                val p = pixels[y * width + x]
                val a = p ushr 24
                // Blends over white: alpha 0 gives 255, and alpha 255 keeps the channel. A red of
                // 0 at alpha 128 gives 255 - 128 = 127.
                val r = 255 - a * (255 - (p shr 16 and 0xFF)) / 255
                val g = 255 - a * (255 - (p shr 8 and 0xFF)) / 255
                val b = 255 - a * (255 - (p and 0xFF)) / 255
                if (color) {
                    line[x * 3] = r.toByte()
                    line[x * 3 + 1] = g.toByte()
                    line[x * 3 + 2] = b.toByte()
                } else {
                    // Grey uses weights of 30, 59 and 11 percent for red, green and blue; pure red
                    // gives 76.
                    line[x] = ((r * 30 + g * 59 + b * 11) / 100).toByte()
                }
            }
            // One buffer serves every line, so each line is written before the next one fills it.
            out.write(line)
        }
    }

    private fun writeString(d: DataOutputStream, s: String) {
        val b = ByteArray(64)
        val src = s.toByteArray(Charsets.UTF_8)
        // At most 63 bytes are copied, so the 64th stays 0 and ends the C string.
        System.arraycopy(src, 0, b, 0, minOf(src.size, 63))
        d.write(b)
    }

    private fun writeInts(d: DataOutputStream, vararg v: Int) {
        v.forEach { d.writeInt(it) }
    }
}
