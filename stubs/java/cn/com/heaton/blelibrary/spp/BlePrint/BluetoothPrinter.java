// Stand-in for cn.com.heaton.blelibrary.spp.BlePrint.BluetoothPrinter (heaton blelibrary, not
// served): a thermal printer on the SPP connection of BtManager. A page goes out as one ESC/POS
// raster image (GS v 0, dark pixels printed). The printer is a device that does not answer here:
// its status is "normal" (0) while a device is connected, else -1.
package cn.com.heaton.blelibrary.spp.BlePrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.com.heaton.blelibrary.spp.BtManager;

public class BluetoothPrinter {

    private static BluetoothPrinter sInstance;

    private int mStatus = -1;

    public static synchronized BluetoothPrinter getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothPrinter();
        }
        return sInstance;
    }

    /** Sends the bitmap as a raster page; false when no printer is connected or writing fails. */
    public boolean Draw_Page_Bitmap_(Bitmap bitmap, int mode, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 'v';
        data[2] = '0';
        data[3] = (byte) mode;
        data[4] = (byte) (widthBytes & 0xff);
        data[5] = (byte) ((widthBytes >> 8) & 0xff);
        data[6] = (byte) (height & 0xff);
        data[7] = (byte) ((height >> 8) & 0xff);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luma < 128) {
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return BtManager.getBtManager().write(data);
    }

    public void printerStatus() {
        mStatus = BtManager.getBtManager().getIsConnected() ? 0 : -1;
    }

    public int GetStatus() {
        return mStatus;
    }
}
