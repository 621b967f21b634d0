package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for Okio's Buffer (the app's name for it): bytes written at the end and read from the
 * front; size is the count of bytes held.
 */
public class WriteBuffer {
    private byte[] data = new byte[0];
    public long size;

    public WriteBuffer writeByte(int b) {
        return write(new byte[] {(byte) b});
    }

    public WriteBuffer writeUtf8(String string) {
        return write(string.getBytes(StandardCharsets.UTF_8));
    }

    /** Removes and returns the first byteCount bytes. */
    public byte[] readByteArray(long byteCount) throws java.io.EOFException {
        if (byteCount > size) {
            throw new java.io.EOFException();
        }
        byte[] read = Arrays.copyOf(data, (int) byteCount);
        data = Arrays.copyOfRange(data, (int) byteCount, data.length);
        size = data.length;
        return read;
    }

    private WriteBuffer write(byte[] bytes) {
        byte[] grown = Arrays.copyOf(data, data.length + bytes.length);
        System.arraycopy(bytes, 0, grown, data.length, bytes.length);
        data = grown;
        size = data.length;
        return this;
    }
}
