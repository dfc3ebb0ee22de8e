package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 (A-Z, a-z, 0-9, '+', '/') with '=' padding.
 */
public final class Base64Encoder {
    private static final byte[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /**
     * Writes len bytes of data from off as Base64: each 3 bytes become 4 characters, and a last
     * group of 1 or 2 bytes is padded to 4 with '='.
     */
    public void encodeTo(byte[] data, int off, int len, OutputStream out) throws IOException
    {
        int end = off + len;
        int i = off;
        for (; i + 2 < end; i += 3)
        {
            int bits = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            out.write(ALPHABET[(bits >>> 18) & 0x3f]);
            out.write(ALPHABET[(bits >>> 12) & 0x3f]);
            out.write(ALPHABET[(bits >>> 6) & 0x3f]);
            out.write(ALPHABET[bits & 0x3f]);
        }

        int left = end - i;
        if (left == 1)
        {
            int bits = (data[i] & 0xff) << 16;
            out.write(ALPHABET[(bits >>> 18) & 0x3f]);
            out.write(ALPHABET[(bits >>> 12) & 0x3f]);
            out.write('=');
            out.write('=');
        }
        else if (left == 2)
        {
            int bits = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            out.write(ALPHABET[(bits >>> 18) & 0x3f]);
            out.write(ALPHABET[(bits >>> 12) & 0x3f]);
            out.write(ALPHABET[(bits >>> 6) & 0x3f]);
            out.write('=');
        }
    }
}
