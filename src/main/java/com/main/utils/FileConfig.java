/*
 * Appends timestamped, pid-tagged lines to a file whose path comes from SdLocal.getTempDatPath for
 * "MonitorInfo". logMonitor opens that file in append mode, writes one line built by log, then
 * flushes and closes it; any failure is only printed.
 */
package com.main.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileConfig {
	public static void logMonitor(Context context, String tcpTitle, String logTxt) {
		FileOutputStream outputStream = null;
		try {
			String datPath = SdLocal.getTempDatPath(context, "MonitorInfo");
			outputStream = new FileOutputStream(datPath, true);
			outputStream.write(log(tcpTitle, logTxt).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != outputStream) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static String log(String tcpTitle, String logString) {
		Calendar cal = Calendar.getInstance();

		// Milliseconds use %02d, so 7 ms prints as "07" while 123 ms prints as "123"; the field
		// therefore has no fixed width.
		String logHeadString = String.format("%04d-%02d-%02d %02d:%02d:%02d %02d",
			cal.get(Calendar.YEAR), 
			(cal.get(Calendar.MONTH) + 1),
			cal.get(Calendar.DATE), 
			cal.get(Calendar.HOUR_OF_DAY),
			cal.get(Calendar.MINUTE), 
			cal.get(Calendar.SECOND),
			cal.get(Calendar.MILLISECOND));
		
		StringBuffer sb = new StringBuffer();
		sb.append(logHeadString);
		// A line looks like header + "<pid>:" + process id + "<" + title + ">:" + text + CRLF.
		sb.append("<").append("pid").append(">:").append(android.os.Process.myPid());
		sb.append("<").append(tcpTitle).append(">:").append(logString).append("\r\n");
		return sb.toString();
	}
}
