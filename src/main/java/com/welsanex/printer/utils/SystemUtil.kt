/*
 * Reports platform facts: Android version checks, a memory figure in kilobytes and a CPU platform
 * string. getCPUABI builds its result from getRawCPUABI, then adjusts it for certain device
 * models, a "qnx" OS name and Google TV. Failures in reflection or file reading are logged and
 * replaced by defaults instead of being thrown.
 */
package com.welsanex.printer.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Locale

/**
 * android系统相关配置
 */
object SystemUtil {

    /**
     * android版本判断
     */
    fun is_m_and_up() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    fun is_n_and_up() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    fun is_o_and_up() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    fun is_p_and_up() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * 获取可运行内存
     */
    fun getTotalMemory(context: Context): Int {
        var memory = 0
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (am != null) {
            val outInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(outInfo)
            // availMem is in bytes, so dividing by 1024 gives kilobytes.
            memory = (outInfo.availMem / 1024).toInt()
        }
        // Read total memory from /proc/meminfo.
        val file = File("/proc/meminfo")
        var mem = 0
        if (file.exists()) {
            try {
                val dis = DataInputStream(FileInputStream(file))
                var line: String? = null
                while (dis.readLine().also { line = it } != null) {
                    // A line such as "MemTotal:   3891234 kB" gives start 8 and the index of "kB",
                    // and the trimmed text between them parses to 3891234.
                    if (line!!.startsWith("MemTotal:")) {
                        val start = line!!.indexOf(":")
                        val end = line!!.indexOf("kB")
                        if (1 <= start && end > start) {
                            mem =
                                line!!.substring(start + 1, end).trim { it <= ' ' }.toInt()
                        }
                    }
                }
                dis.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (mem != -1) {
                if (mem - 65536 > memory) {
                    memory = 65536
                }
            }
        }
        // Whatever the two sources give, the returned value is at least 16384 KB.
        if (memory < 16384) { // default 16M
            memory = 16384
        }
        return memory
    }

    /**
     * 获取cpu的abi
     */
    fun getRawCPUABI(): String {
        var abi: String
        try {
            val clazz = Build::class.java
            // CPU_ABI is read through reflection; a missing field or a null value yields "arm".
            abi = clazz.getField("CPU_ABI").get(null) as String? ?: "arm"
        } catch (noSuchFieldException: NoSuchFieldException) {
            abi = "arm"
        } catch (ex: Exception) {
            ex.printStackTrace()
            abi = "arm"
        }
        return abi
    }

    /**
     * 获取平台
     */
    fun getCPUABI(context: Context): String {
        var model = Build.MODEL
        var abi: String
        val rabi = getRawCPUABI()
        // The match ignores case: any value containing "arm" becomes "arm", one containing "mips"
        // becomes "mips", and anything else, such as "x86_64", becomes "x86".
        abi = if (rabi.lowercase(Locale.getDefault()).indexOf("arm") >= 0) {
            "arm"
        } else if (rabi.lowercase(Locale.getDefault())
                .indexOf("mips") >= 0
        ) {
            "mips"
        } else {
            "x86"
        }
        // A "64" after the first character adds "_64", so "arm64-v8a" (index 3) gives "arm_64".
        if (rabi.indexOf("64") > 0) {
            abi += "_64"
        }
        // These listed models are forced to plain "arm", dropping any "_64".
        if ("VAP430" == model || "NSZ-GS7/GX70" == model || "NX008HI" == model || "NX008HD8" == model || "NX008HD8G" == model || "PMP5580C" == model || "PMP5770D" == model) {
            abi = "arm"
        }
        try {
            if ("qnx" == System.getProperty("os.name")) {
                abi = "bb_$abi"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // hasSystemFeature is called through reflection; a true result adds the "gtv_" prefix,
            // so an ARM 64-bit Google TV gives "gtv_arm_64". A missing method is ignored.
            val hasFeature =
                PackageManager::class.java.getMethod("hasSystemFeature", String::class.java)
                    .invoke(context.packageManager, "com.google.android.tv") as Boolean
            if (hasFeature == true) {
                abi = "gtv_$abi"
            }
        } catch (ignored: NoSuchMethodException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return abi

    }

}
