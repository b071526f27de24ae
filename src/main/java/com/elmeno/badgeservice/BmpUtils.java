/*
 * Turns packed RGB byte arrays into opaque ARGB bitmaps at three bytes per pixel. It also builds
 * the text for a Data Matrix setup code from the Bluetooth MAC, or a fixed fallback, followed by
 * four random characters.
 */
package com.elmeno.badgeservice;

import android.graphics.Bitmap;

import com.elmeno.ble.util.NBluetoothUtil;

import java.util.Random;

public class BmpUtils {

    public static Bitmap rgb2Bitmap(byte[] data, int w, int h) {
        int[] colors = convertByteToColor(data);    //取RGB值转换为int数组
        if(colors == null){
            return null;
        }

        // createBitmap reads w*h colors with stride w, so the byte array must hold at least 3*w*h
        // bytes.
        Bitmap bmp = Bitmap.createBitmap(colors, 0, w, w, h, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    private static int[] convertByteToColor(byte[] data){
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 每三位字节数组对应一个像素数组
        boolean lost = (size % 3 != 0);
        // One pixel for each full byte triple, plus one more when bytes are left over. For
        // example, 10 bytes give 3 full pixels plus 1, so 4.
        int[] color =  new int[(lost ? 1 : 0 ) + size /3];
        int alpha = 0xFF << 24; // 默认完全不透明

        // The loop stops before the last pixel, which is set after it. When bytes are left over,
        // those bytes are ignored and the last pixel becomes opaque black.
        for(int i = 0 , j = 0, length = color.length - 1; i < length; i++, j = 3 * i) {
            color[i] = alpha;
            color[i] |= ( convertByteToInt(data[j]) << 16 );
            color[i] |= ( convertByteToInt(data[j + 1]) << 8);
            color[i] |= convertByteToInt(data[j + 2]);
        }
        if(lost){
            color[color.length -1] = 0xFF000000;
        }else{
            int i = color.length -1;
            int j = 3 * i;
            color[i] = alpha;
            color[i] |= ( convertByteToInt(data[j]) << 16 );
            color[i] |= ( convertByteToInt(data[j + 1]) << 8);
            color[i] |= convertByteToInt(data[j + 2]);
        }
        return color;
    }

    public static String getDmCodeContent()
    {
        String mac = NBluetoothUtil.getMac();
        if(mac == null){
            mac = "C4823F";
        }
        return String.format(DmCodeContentFormat, mac, getRandomString(4));
    }

    /**
     * Rebuilds the unsigned value of a byte from its two nibbles, so (byte)0xC8 gives 12*16+8 =
     * 200 rather than -56.
     */
    private static int convertByteToInt(byte data){
        int heightBit = (int) ((data >> 4) & 0x0F);
        int lowBit = (int) (0x0F & data);
       return heightBit * 16 + lowBit;
    }

    /**
     * Picks each character from base independently, so characters may repeat.
     */
    private static String getRandomString(int length) //length表示生成字符串的长度
    {
        String base = "zxMcbnYm6lkjhg4Kdsaq9we1rty0uiopQWERTB8UI7OPAS5DFvfGHJLZ2XCVN3";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    private static final String DmCodeContentFormat = "@SETUPE1;WLSSTPBG"+"%s"+"%s;SETUPE0;";
}
