/*
 * Stand-in for the maker's serial-port library (a native class, served by no registry). Plain
 * Java: it sets the line with stty and reads and writes the device file.
 */
package android_ttceserialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite())
            throw new SecurityException("Cannot read and write " + device);
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate), "raw", "-echo")
                .redirectErrorStream(true).start();
        String output = new String(stty.getInputStream().readAllBytes());
        try {
            if (stty.waitFor() != 0)
                throw new IOException("Cannot set " + device + " to " + baudrate + " baud: " + output.trim());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
