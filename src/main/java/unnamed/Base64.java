/*
 * Encodes a byte array to Base64 bytes through a shared Base64Encoder into a buffer presized to
 * the encoded length. An IOException is rethrown unchecked.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64
{
    private static final Base64Encoder encoder = new Base64Encoder();

    public static byte[] encode(byte[] data)
    {
        // Four output bytes per three input bytes, rounded up: 10 bytes give (12/3)*4 = 16.
        int estimatedLength = ((data.length + 2) / 3) * 4;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(estimatedLength);
        try
        {
            encoder.encodeTo(data, 0, data.length, bos);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return bos.toByteArray();
    }
}
