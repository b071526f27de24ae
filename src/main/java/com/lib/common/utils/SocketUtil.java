/*
 * Sends one request over a fresh TCP connection and returns what the peer has sent back once the
 * first reply byte arrives, or only checks that a connection can be opened. Each call connects
 * with a 20-second timeout, closes its socket in finally, and logs any failure instead of throwing
 * it.
 */
package com.lib.common.utils;

import android.util.Log;

import com.lib.common.util.log.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket工具
 */
public class SocketUtil {
    /**
     * 发送Socket请求
     */
    public static byte[] socketRequest(String host, int port, byte[] msg) {
        // Stays null when connecting or writing fails, so callers must handle null as well as an
        // empty array.
        byte[] reply = null;
        Socket socket = null;
        OutputStream outputStream = null;
        try {
            reply = null;
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 20 * 1000);
            outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();
            outputStream.write(msg);
            outputStream.flush();
            // Block until the reply starts arriving, then take the bytes buffered by then.
            int first = inputStream.read();
            // If the stream ends before any byte arrives, the reply has zero length. Otherwise its
            // size is that first byte plus what is already buffered, so 9 more buffered bytes give
            // 10.
            int availableCount = first == -1 ? 0 : inputStream.available() + 1;
            reply = new byte[availableCount];
            int offset = 0;
            if (first != -1) {
                reply[offset++] = (byte) first;
            }
            // Only the connect step has a timeout. These reads block until the counted bytes come
            // or the stream ends, and an early end leaves trailing zeros.
            while (offset < availableCount) {
                int count = inputStream.read(reply, offset, availableCount - offset);
                if (count == -1) {
                    break;
                }
                offset += count;
            }
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        }

        return reply;
    }

    /**
     * 测试Socket服务器连接是否成功
     */
    public static boolean socketTest(String host, int port) {
        boolean isConnect = true;
        Socket socket = null;
        try {
            socket = new Socket();
            // The connection is closed straight away, so only reaching the port within 20 s is
            // tested.
            socket.connect(new InetSocketAddress(host, port), 20 * 1000);
        } catch (Exception e) {
            isConnect = false;
            KLog.e(Log.getStackTraceString(e));
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    KLog.e(Log.getStackTraceString(e));
                }
            }
        }
        return isConnect;
    }
}
