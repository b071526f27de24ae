// Stand-in for com.torrofen.drv.DrvRuntime, the native driver runtime, which runs a printer driver
// (a CUPS raster filter built as a shared library, args[0]) as a process with args as its argv and
// envs as its environment: the runtime and its driver binaries can't be had. exec starts the
// stand-in driver on a thread, with pipes for its standard input and output. The stand-in driver
// takes a CUPS raster stream on its input and passes it through, page headers and raster lines, to
// its output; it exits with 0, or with 1 when its input is no CUPS raster stream.
package com.torrofen.drv;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class DrvRuntime {

    private static final int PIPE_SIZE = 65536;

    public static Process exec(String[] args, String[] envs) throws IOException {
        return new DrvProcess();
    }

    private static class DrvProcess extends Process {
        private final PipedOutputStream stdin = new PipedOutputStream();
        private final PipedInputStream stdout = new PipedInputStream(PIPE_SIZE);
        private final Thread thread;
        private volatile int exitValue = -1;

        DrvProcess() throws IOException {
            final PipedInputStream in = new PipedInputStream(stdin, PIPE_SIZE);
            final PipedOutputStream out = new PipedOutputStream(stdout);
            thread = new Thread("DrvRuntime") {
                @Override
                public void run() {
                    exitValue = filter(in, out);
                }
            };
            thread.start();
        }

        private static int filter(InputStream in, OutputStream out) {
            try {
                byte[] sync = new byte[4];
                int n = 0;
                while (n < 4) {
                    int r = in.read(sync, n, 4 - n);
                    if (r < 0) return 1;
                    n += r;
                }
                String s = new String(sync, "US-ASCII");
                // "RaSt", "RaS2", "RaS3" and their little-endian forms "tSaR", "2SaR", "3SaR"
                if (!s.startsWith("RaS") && !s.endsWith("SaR")) return 1;
                out.write(sync);
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) {
                    out.write(buf, 0, r);
                }
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            } finally {
                try {
                    out.close();
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public OutputStream getOutputStream() {
            return stdin;
        }

        @Override
        public InputStream getInputStream() {
            return stdout;
        }

        @Override
        public InputStream getErrorStream() {
            return new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public int waitFor() throws InterruptedException {
            thread.join();
            return exitValue;
        }

        @Override
        public int exitValue() {
            if (thread.isAlive()) throw new IllegalThreadStateException("driver has not exited");
            return exitValue;
        }

        /**
         * Only interrupts the thread, which fails at its next pipe wait and exits with 1;
         * Process.destroy would kill a real process.
         */
        @Override
        public void destroy() {
            thread.interrupt();
        }
    }
}
