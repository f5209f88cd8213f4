package norvavan.android.Data.Utilities;

/**
 * The 4-byte length prefixes of the sync frames and of the gzip blobs, little-endian like .NET's
 * BitConverter on the server side.
 */
public class BitConverter {

    public static byte[] getLengthBytes(int length)
    {
        return new byte[] { (byte) length, (byte) (length >>> 8), (byte) (length >>> 16), (byte) (length >>> 24) };
    }

    /**
     * Reads the length from the first 4 bytes of the buffer.
     */
    public static int getLenghtBytes(byte[] buffer)
    {
        return (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8) | ((buffer[2] & 0xFF) << 16) | ((buffer[3] & 0xFF) << 24);
    }
}
