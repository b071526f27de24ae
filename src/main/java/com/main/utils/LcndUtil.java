/*
 * Reads raw file bytes as characters, turns them into a hex string and computes a one-byte
 * additive checksum over that hex. ISO-8859-1 decoding maps each byte to one char from 0 to 255,
 * which lets convertStringToHex emit exactly two digits per char for makeChecksum to pair up.
 */
package com.main.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LcndUtil {

	public static int readFileChars(Context context, String fileName, char[] buff, int size) {
		File file = new File(fileName);
		try {
			InputStream is = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(is,"ISO-8859-1");
			BufferedReader br = new BufferedReader(reader);
			// Returns the number of chars read, up to size; -1 for an empty file, and 0 if opening
			// or reading throws.
			int len = br.read(buff, 0, size);
			br.close();
			reader.close();
			is.close();
			return len;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static String convertStringToHex(char[] charArray) {
		StringBuffer sb = new StringBuffer();

		// Covers the whole array, not only the length that readFileChars reported.
		for (int i = 0; i < charArray.length; i++) {

			// Padded to two digits: char 0x0A gives "0a", so the checksum pairs stay aligned.
			sb.append(String.format("%02x", (int) charArray[i]));

		}

		return sb.toString();
	}
	
	/**
	 * Expects an even number of hex digits; an odd length makes the last substring run past the
	 * end and throw.
	 */
	public static String makeChecksum(String data) {
		if (data == null || data.equals("")) {
			return "";
		}
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			// Prints each byte pair to standard output as it is summed.
			System.out.println(s);
			total += Integer.parseInt(s, 16);
			num = num + 2;
		}
		/**
		 * 用256求余最大是255，即16进制的FF
		 */
		int mod = total % 256;
		String hex = Integer.toHexString(mod);
		len = hex.length();
		// 如果不够校验位的长度，补0,这里用的是两位校验
		if (len < 2) {
			hex = "0" + hex;
		}
		return hex;
	}
}
