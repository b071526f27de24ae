/*
 * Prepares native renderers for a document and turns it into page pictures. render stores the job
 * and callback, reports the start, and posts a CheckRenderTask to the second handler. checkRender
 * loads either the PDF library, after its copied system dependencies, or the document library with
 * its fonts. installRender unpacks the PDF library from assets and copies system libraries, then
 * posts the check again. startConvertPages opens the file, builds one PdfPicture per page and
 * posts the result or error to the main handler. The flags pdfLibLoaded and pdfLibError are shared
 * between these steps and decide which renderer is used.
 */
package com.welsanex.printer.pdf

import android.annotation.SuppressLint
import android.util.Log
import com.torrofen.printershare.K2render
import com.torrofen.printershare.PDFrender
import com.welsanex.printer.PrinterCore
import com.welsanex.printer.data.PrintObject
import com.welsanex.printer.exception.CustomException
import com.welsanex.printer.interfaces.IDocRenderCallback
import com.welsanex.printer.picture.DocPicture
import com.welsanex.printer.picture.PdfPicture
import com.welsanex.printer.utils.FileUtil
import com.welsanex.printer.utils.HandlerUtil
import com.welsanex.printer.utils.SystemUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.Vector
import java.util.zip.ZipInputStream

class DocumentRenderer {


    /**
     * The package names are directories under the app files dirs and the start of the asset zip
     * names. DPI is what setDPI receives.
     */
    companion object {
        private const val DOCS_RENDER_PKG = "lib_docsrender"
        private const val DOCS_RENDER_LIB = "libdocsrender.so"
        private const val PDF_RENDER_PKG = "lib_pdfrender"
        private const val PDF_RENDER_LIB = "libpdfrender.so"
        private const val DPI = 300
    }

    /**
     * Both are set by render before any check or conversion reads them; touching them earlier
     * throws because they are lateinit.
     */
    private lateinit var printObject: PrintObject
    private lateinit var docFile: File
    /**
     * destroy sets this to null, and every delivery uses a safe call, so results posted after
     * destroy are dropped.
     */
    internal var callback: IDocRenderCallback? = null
    private var docsLibLoaded = false
    private var pdfLibLoaded = false
    /**
     * Once true, checkRender takes the document-renderer branch and installRender skips the PDF
     * install.
     */
    internal var pdfLibError = false

    fun render(printObject: PrintObject, docFile: File, callback: IDocRenderCallback) {
        this.printObject = printObject
        this.docFile = docFile
        this.callback = callback
        // onStartRender runs synchronously on the caller's thread before the check task is queued.
        this.callback?.onStartRender()
        startCheckRender()
    }

    /**
     * The native close is wrapped in a catch of Throwable, so a missing or unloaded library cannot
     * make destroy throw.
     */
    fun destroy() {
        callback = null
        try {
            PDFrender.destroy()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Runs off the main thread; the page list and error code are gathered here and handed to the
     * main handler only once, at the end.
     */
    internal fun startConvertPages() {
        val docPages = mutableListOf<DocPicture>()
        var error = 0
        var errMsg = ""
        try {
            // Conversion requires checkRender to have loaded the PDF library first.
            if (!pdfLibLoaded) throw CustomException(-9, "PDF Render error")
            PDFrender.create(docFile.absolutePath, "").run {
                // A return of 0 means the document opened, 4 maps to error -10 for a
                // password-protected file, and any other code maps to -9 with the code appended.
                when (this) {
                    0 -> Unit
                    4 -> throw CustomException(-10, "PDF Render error: need password.")
                    else -> throw CustomException(-9, "PDF Render error $this.")
                }
            }
            PDFrender.getPageCount().also {
                for (i in 0 until it) {
                    val pageSize = DoubleArray(2)
                    PDFrender.getPageSize(i, pageSize)
                    // Page sizes are scaled by 100/72; a 612 x 792 page becomes 850 x 1100.
                    docPages.add(PdfPicture(printObject, i,(pageSize[0] * 100 / 72).toInt(), (pageSize[1] * 100 / 72).toInt()))
                }
            }
        } catch (t: CustomException) {
            error = t.errorCode
            errMsg = t.errorMsg
        } catch (t: Throwable) {
            error = -5
            errMsg = Log.getStackTraceString(t)
        }
        HandlerUtil.mainHandler.post {
            if (error == 0) callback?.onResult(docPages)
            else callback?.onError(error, errMsg)
        }
    }

    internal fun installRender() {
        try {
            if (!pdfLibError) {
                var ok = false
                try {
                    // The package version is picked by API level, newest first; on Android O and
                    // up the call gets "lib_pdfrender|8.0.3|false".
                    if (SystemUtil.is_o_and_up()) installDrvLibPack(null, "$PDF_RENDER_PKG|8.0.3|false") else {
                        if (SystemUtil.is_n_and_up()) installDrvLibPack(null, "$PDF_RENDER_PKG|7.0.3|false") else {
                            if (SystemUtil.is_m_and_up()) installDrvLibPack(null, "$PDF_RENDER_PKG|6.0.3|false") else installDrvLibPack(null, "$PDF_RENDER_PKG|5.0.3|false")
                        }
                    }
                    // The list is filled in load order by proceedLib and written as one absolute
                    // path per line, which checkRender reads back.
                    if (SystemUtil.is_n_and_up()) {
                        Vector<String>().also {
                            proceedLib("libc++.so", it)
                            proceedLib("libpng.so", it)
                            proceedLib("libft2.so", it)
                            proceedLib("libjpeg.so", it)
                            proceedLib("libpdfium.so", it)
                            File(FileUtil.getFilesDirInt(PrinterCore.context, PDF_RENDER_PKG), "deps.txt").also { f ->
                                FileOutputStream(f).also { fos ->
                                    it.forEach { file ->
                                        fos.write(file.toByteArray(StandardCharsets.UTF_8))
                                        fos.write('\n'.code)
                                    }
                                }.close()
                            }
                        }
                    }
                    // Only reached when the unpacking and the deps.txt write both finished without
                    // throwing.
                    ok = true
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                if (!ok) {
                    // Setting the flag before throwing means the next check uses the document
                    // renderer instead of trying the PDF install again.
                    pdfLibError = true
                    throw CustomException(-11, "install render error")
                }
            }
            // The check is queued again after the install, with firstCheck false.
            startCheckRender(false)
        } catch (t: CustomException) {
            HandlerUtil.mainHandler.post {
                callback?.onError(t.errorCode, t.errorMsg)
            }
        } catch (t: Exception) {
            HandlerUtil.mainHandler.post {
                callback?.onError(-5, Log.getStackTraceString(t))
            }
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    internal fun checkRender(): Boolean {
        if (!pdfLibError) {
            FileUtil.getFilesDirInt(PrinterCore.context, PDF_RENDER_PKG).also { libDir ->
                if (!pdfLibLoaded) {
                    val lib = File(libDir, PDF_RENDER_LIB)
                    // A missing library returns false so the caller can install it.
                    if (!lib.exists()) return false
                    if (SystemUtil.is_n_and_up()) {
                        File(libDir, "deps.txt").also { deps ->
                            if (!deps.exists()) return false
                            var sysLibs: MutableList<String>? = Vector()
                            val dis = DataInputStream(FileInputStream(deps))
                            while (true) {
                                var sysLib = dis.readLine() ?: break
                                // Each local copy must exist and match its system original in
                                // length and modified time; proceedLib copies the time, so any
                                // system update invalidates the copy.
                                File(sysLib).also { sysLibF ->
                                    File(libDir, sysLibF.name).also { localLibF ->
                                        if (!localLibF.exists() || !sysLibF.exists() || localLibF.length() != sysLibF.length() || localLibF.lastModified() != sysLibF.lastModified()) {
                                            // A mismatch nulls the list; return@also only ends
                                            // this line's block, so the loop keeps reading but the
                                            // list stays null.
                                            sysLibs = null
                                            return@also
                                        }
                                        sysLibs?.add(localLibF.absolutePath)
                                    }
                                }
                            }
                            dis.close()
                            if (sysLibs == null) return false
                            // Dependencies are loaded in file order, which proceedLib writes
                            // dependencies-first, before the main library below, so its links
                            // resolve.
                            sysLibs!!.forEach {
                                System.load(it)
                            }
                        }
                    }

                    System.load(lib.absolutePath)
                    pdfLibLoaded = true
                }
                // The PDF renderer is created with null arguments as a probe; a non-zero code is
                // thrown rather than returned.
                val code = PDFrender.create(null, null)
                if (code != 0) throw Exception("PDF Render error $code.")
            }
        } else {
            // Fallback branch: the library, the main font and the extra_fonts folder must all
            // exist before anything is loaded.
            File(FileUtil.getFilesDirInt(PrinterCore.context, DOCS_RENDER_PKG), DOCS_RENDER_LIB).also {
                if (!it.exists()) return false
            }
            val fontFile = File(FileUtil.getFilesDirExt(PrinterCore.context, DOCS_RENDER_PKG), "DroidSansFull.ttf")
            if (!fontFile.exists()) return false
            File(FileUtil.getFilesDirExt(PrinterCore.context, DOCS_RENDER_PKG), "extra_fonts").also {
                if (!it.exists()) return false
            }

            if (!docsLibLoaded) {
                System.load(File(FileUtil.getFilesDirInt(PrinterCore.context, DOCS_RENDER_PKG), DOCS_RENDER_LIB).absolutePath)
                File(FileUtil.getFilesDirExt(PrinterCore.context, DOCS_RENDER_PKG), "extra_fonts").also { extra ->
                    val fontFiles = extra.listFiles()
                    // Slot 0 holds the main font and the extra fonts follow; with two extra fonts
                    // the array has three entries.
                    val files = Array<String?>(fontFiles.size + 1) { null }
                    files[0] = File(FileUtil.getFilesDirExt(PrinterCore.context, DOCS_RENDER_PKG), "DroidSansFull.ttf").absolutePath
                    fontFiles.forEachIndexed { i, f ->
                        files[i + 1] = f.absolutePath
                    }
                    K2render.init(files).also {
                        if (it != 0) throw Exception("Docs Render error $it.")
                    }
                }
                // The flag is set only after init returned 0, so a failed init is retried on the
                // next check.
                docsLibLoaded = true
            }
            // The viewer gets the temp dir and the total memory multiplied by 1024.
            K2render.createViewer(FileUtil.getTempDir(PrinterCore.context).absolutePath, SystemUtil.getTotalMemory(PrinterCore.context) * 1024).also {
                if (it != 0) throw Exception("Docs Render error $it.")
            }
            K2render.setDPI(DPI).also {
                if (it != 0) throw Exception("Docs Render error $it.")
            }
        }
        return true
    }

    @Throws(Exception::class)
    private fun installDrvLibPack(title: String?, drvLibPack: String) {
        // The spec is "package|version|flag"; for "lib_pdfrender|8.0.3|false" the code zip is
        // lib_pdfrender_8_0_3_code_ plus the CPU ABI plus ".zip".
        val params = drvLibPack.split("|")
        val in_lib = params[2].toBoolean()
        val dataFile = params[0] + "_" + params[1].replace(".", "_").replace("-", "_") + "_data.zip"
        val codeFile = params[0] + "_" + params[1].replace(".", "_").replace("-", "_") + "_code_" + SystemUtil.getCPUABI(PrinterCore.context) + ".zip"
        val assets = PrinterCore.context.assets
        try {
            (if (in_lib)
                assets.open("printer/pdf/$dataFile")
            else
                assets.open("printer/pdf/$codeFile")).run {
                (if (in_lib) ProgressStream(this, available(), 50, 100) else ProgressStream(this, available(), 0, 100)).also {
                    // The overload below always receives false, so entries go to the internal
                    // files dir whichever zip was opened.
                    installDrvLibPack(drvLibPack, false, it)
                    it.close()
                }
            }
        } catch (e: FileNotFoundException) {
            // A missing asset is only logged, so installRender still counts the install as done;
            // checkRender then returns false because the library is absent.
            e.printStackTrace()
        }
    }

    @Throws(Exception::class)
    private fun installDrvLibPack(drvLibPack: String, in_lib: Boolean, inputStream: InputStream) {
        var destPack: String? = null
        val params = drvLibPack.split("|")
        val zin = ZipInputStream(inputStream)
        // The first spec field names the target directory, external when in_lib is true and
        // internal otherwise.
        val destDir = if (in_lib) FileUtil.getFilesDirExt(PrinterCore.context, params[0])
                else FileUtil.getFilesDirInt(PrinterCore.context, params[0])
        var total: Long
        val buf = ByteArray(4096)
        while (true) {
            val zipEntry = zin.nextEntry ?: break
            // destPack ends up as the last entry's name; it only stays null when the archive had
            // no entries.
            destPack = zipEntry.name
            File(destDir, destPack).also { destLibF ->
                if (!destLibF.canonicalPath.startsWith(destDir.canonicalPath))
                    return@also // Skip files that try to escape the target dir
                // An existing file whose time equals the entry time is assumed current and is not
                // rewritten, which makes a repeated install cheap.
                if (destLibF.exists() && destLibF.lastModified() == zipEntry.time)
                    return@also
                if (zipEntry.isDirectory) {

                    if (!destLibF.exists()) {
                        if (!destLibF.mkdirs())
                            throw Exception("Can't make directory ${destLibF.absolutePath}")
                    }
                } else {
                    BufferedOutputStream(FileOutputStream(destLibF), 16386).run {
                        total = 0
                        // Copies exactly the entry's declared size; a zero-length read is retried,
                        // and end of stream before that size throws.
                        while (total != zipEntry.size) {
                            val count = zin.read(buf)
                            if (count <= 0) {
                                if (count == -1)
                                    throw Exception("Unexpected end of archive")
                                continue
                            }
                            write(buf, 0, count)
                            total += count.toLong()
                        }
                        close()
                    }
                }

                // Stamping the entry time on the file is what makes the skip check above work on
                // the next install.
                destLibF.setLastModified(zipEntry.time)
            }
        }
        if (destPack == null) throw Exception("Empty or corrupt zip archive")
    }


    /**
     * Searches the three roots in order and copies only the first match into the PDF package dir,
     * then returns.
     */
    private fun proceedLib(sysLib: String, sysLibs: Vector<String>) {
        val depLibs = Vector<String>()
        // The lib64 folder is used when the ABI string contains "_64".
        val libDir = if (SystemUtil.getCPUABI(PrinterCore.context).contains("_64")) "lib64" else "lib"
        val paths = arrayOf("/system/", "/apex/com.android.art/", "/vendor/")

        for (path: String in paths) {
            File("$path$libDir/$sysLib").also { sysLibF ->
                if (sysLibF.exists()) {
                    // A path that is already listed ends the call, which prevents duplicates and
                    // endless recursion between libraries.
                    if (sysLibs.contains(sysLibF.absolutePath)) return

                    File(FileUtil.getFilesDirInt(PrinterCore.context, PDF_RENDER_PKG), sysLib).also { localLibF ->
                        FileInputStream(sysLibF).also { fin ->
                            FileOutputStream(localLibF).also { fout ->
                                val m = 0
                                val x = 0x0
                                val l = 0x1
                                val i = 0x2
                                val b = 0x3
                                val s = 0x4
                                val o = 0x5
                                val libL = 0x6

                                var stage = 0
                                val sysLibDepNameBuff = ByteArray(64)
                                val body = ByteArray(32768)
                                // The library is copied in 32 KB chunks, and each chunk is scanned
                                // byte by byte with the stage state machine before it is written
                                // out.
                                do {
                                    var len = fin.read(body)
                                    if (len < 0) break
                                    for (i1 in 0 until len) {
                                        if (stage == x) stage = if (body[i1].toInt() == 'l'.code) {
                                            sysLibDepNameBuff[m] = body[i1]
                                            l
                                        } else x else if (stage == l) stage = if (body[i1].toInt() == 'i'.code) {
                                            sysLibDepNameBuff[m] = body[i1]
                                            i
                                        } else x else if (stage == i) stage = if (body[i1].toInt() == 'b'.code) {
                                            sysLibDepNameBuff[m] = body[i1]
                                            b
                                        } else x else if (stage == b) {
                                            sysLibDepNameBuff[m] = body[i1]

                                            if (body[i1].toInt() == 'd'.code) s else x
                                        } else if (stage == s) stage = if (body[i1].toInt() == 's'.code) {
                                            sysLibDepNameBuff[m] = body[i1]
                                            o
                                        } else x else if (stage == o) stage = if (body[i1].toInt() == 'o'.code) {
                                            sysLibDepNameBuff[m] = body[i1]
                                            libL
                                        } else x

                                        if (stage == libL) {
                                            stage = 0
                                            val sysLibDepName =
                                                    String(sysLibDepNameBuff, 0, 0, StandardCharsets.UTF_8)
                                            // Common system libraries and the library itself are
                                            // excluded from the names queued for copying.
                                            if
                                            (("libdl.so" != sysLibDepName) && ("libc.so" != sysLibDepName) && ("libm.so" != sysLibDepName) && ("libz.so" != sysLibDepName) && ("liblog.so" != sysLibDepName) && ("libstdc++" != sysLibDepName)
                                                    && ("libicuuc.so" != sysLibDepName) && ("libicui18n.so" != sysLibDepName) && (sysLib != sysLibDepName)
                                            ) depLibs.add(sysLibDepName)
                                        }
                                    }
                                    fout.write(body, 0, len)
                                } while (true)
                                fout.close()
                                fin.close()
                                // The copy gets the original's modified time, so checkRender's
                                // time comparison matches until the system file changes.
                                localLibF.setLastModified(sysLibF.lastModified())
                                // Dependency names are processed first and the library is appended
                                // afterwards, so every list entry comes after the entries it
                                // depends on.
                                for (depLib: String in depLibs) {
                                    proceedLib(depLib, sysLibs)
                                }
                                sysLibs.add(sysLibF.absolutePath)
                            }
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * The default firstCheck of true is what render uses; installRender passes false.
     */
    private fun startCheckRender(firstCheck: Boolean = true) {
        HandlerUtil.secondHandler.post(CheckRenderTask(this,firstCheck))
    }

    /**
     * Wraps the asset stream and counts the bytes read, mapping the count onto the from..to range.
     */
    private class ProgressStream(
            private var ins: InputStream,
            private val total: Int,
            private val from: Int,
            private val to: Int
    ) : BufferedInputStream(ins, 4096) {
        private var current = 0
        private var last = 0

        override fun read(): Int {
            return super.read().also {
                if (it != -1) {
                    current++
                    inform()
                }
            }
        }

        @Throws(IOException::class)
        override fun read(b: ByteArray): Int {
            // Delegates to the three-argument read so each byte is counted only once.
            return read(b, 0, b.size)
        }

        @Throws(IOException::class)
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            return super.read(b, off, len).also {
                current += it
                inform()
            }
        }

        private fun inform() {
            if (total <= 0) return
            // With total 1000, from 50, to 100 and 500 bytes read, percent is 50 + 500 * 50 / 1000
            // = 75.
            val percent = from + current * (to - from) / total
            // last keeps the previous percent so an unchanged value is skipped.
            if (percent == last) return
            last = percent
        }
    }
}
