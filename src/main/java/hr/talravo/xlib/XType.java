/*
 * Converts between primitive numbers, strings and little-endian byte arrays, and parses strings to
 * numbers with defaults. Numbers are stored low byte first. Strings are written as UTF-8 either
 * into a fixed zero-padded field or as a length-prefixed short string of at most 255 bytes. Each
 * encoder has a matching decoder, and stringToMarker packs the first four bytes of a string into
 * an int. readTag pulls out the text between one pair of tags.
 */
package hr.talravo.xlib;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A tool for simple multi byte value conversions
 *
 */
public class XType {

    public static final String UTF8 = "UTF-8";
    /**
     * Resolved once and reused by every string conversion below.
     */
    public static final Charset UTF8Charset = Charset.forName(UTF8);

    /**
     * Little-endian: 0x1234 gives {0x34, 0x12}. The unsigned shift plus the byte cast keeps only
     * the wanted eight bits.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[] {
                (byte) (value & 0xff),
                (byte) (value  >>> 8)
        };
    }

    /**
     * Writes into the first two slots of the caller's array, which must hold at least two bytes.
     */
    public static void shortToBytes(short value, byte[] bytes) {
        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) (value  >>> 8);
    }

    public static short bytesToShort(byte[] bytes) {
        // Masking each byte with 0xff stops sign extension, and since the shifted bytes share no
        // bits, XOR acts as OR here. Round trip: {0x34, 0x12} gives 0x1234.
        return (short) (((bytes[0] & 0xff)) ^ (((bytes[1] & 0xff)) << 8 ));
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {
                (byte) (value & 0xff),
                (byte) (value  >>> 8),
                (byte) (value  >>> 16),
                (byte) (value  >>> 24)
        };
    }

    public static void intToBytes(int value, byte[] bytes) {
        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) (value  >>> 8);
        bytes[2] = (byte) (value  >>> 16);
        bytes[3] = (byte) (value  >>> 24);
    }

    /**
     * Inverse of intToBytes. The top byte shifted by 24 sets the sign, so {0, 0, 0, 0x80} gives
     * Integer.MIN_VALUE.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff))
                ^ (((bytes[1] & 0xff)) << 8 )
                ^ (((bytes[2] & 0xff)) << 16 )
                ^ (((bytes[3] & 0xff)) << 24 )
        ;
    }

    public static byte[] longToBytes(long value) {
        return new byte[] {
                (byte) (value),
                (byte) (value  >>> 8),
                (byte) (value  >>> 16),
                (byte) (value  >>> 24),
                (byte) (value  >>> 32),
                (byte) (value  >>> 40),
                (byte) (value  >>> 48),
                (byte) (value  >>> 56)
        };
    }

    /**
     * The caller's array must hold at least eight bytes.
     */
    public static void longToBytes(long value, byte[] bytes) {
        bytes[0] = (byte) (value);
        bytes[1] = (byte) (value  >>> 8);
        bytes[2] = (byte) (value  >>> 16);
        bytes[3] = (byte) (value  >>> 24);
        bytes[4] = (byte) (value  >>> 32);
        bytes[5] = (byte) (value  >>> 40);
        bytes[6] = (byte) (value  >>> 48);
        bytes[7] = (byte) (value  >>> 56);
    }

    /**
     * The first term is an int but widens to long through XOR. The last byte needs no mask,
     * because shifting a sign-extended long left by 56 drops all the extended bits.
     */
    public static long bytesToLong(byte[] bytes) {
        return (bytes[0] & 0xff)
                ^ (((long)(bytes[1] & 0xff)) << 8)
                ^ (((long)(bytes[2] & 0xff)) << 16)
                ^ (((long)(bytes[3] & 0xff)) << 24)
                ^ (((long)(bytes[4] & 0xff)) << 32)
                ^ (((long)(bytes[5] & 0xff)) << 40)
                ^ (((long)(bytes[6] & 0xff)) << 48)
                ^ (((long)bytes[7]) << 56)
        ;
    }

    /**
     * Fills a fixed-width field: the array is zeroed, then the UTF-8 bytes are copied in, cut at
     * the field length. "AB" into four bytes gives {0x41, 0x42, 0, 0}. An empty array is left
     * untouched.
     */
    public static void stringToBytes(String value, byte[] bytes) {
        int bytesLength = bytes.length;
        if (bytesLength < 1) {
            return;
        }
        byte[] source = value.getBytes(UTF8Charset);
        int aLength = source.length;
        if (aLength > bytesLength) {
            aLength = bytesLength;
        }

        // Zeroing first clears anything left over from an earlier, longer value.
        Arrays.fill(bytes, (byte)0);
        System.arraycopy(source, 0, bytes, 0, aLength);
    }

    public static String bytesToString(byte[] bytes) {
        // trim removes the zero padding, since it strips leading and trailing characters up to
        // U+0020, and U+0000 is among them. Real leading or trailing spaces are removed too.
        return new String(bytes, UTF8Charset).trim();
    }

    /**
     * Packs up to four UTF-8 bytes into an int: "AB" gives bytes {0x41, 0x42, 0, 0} and so 0x4241.
     */
    public static int stringToMarker(String value) {
        byte[] bytes = new byte[4];
        stringToBytes(value, bytes);
        return bytesToInt(bytes);
    }


    /**
     * Builds a length-prefixed string: byte 0 holds the used length, followed by the UTF-8 bytes,
     * then zero fill up to maxLength + 1 bytes in all. "hi" with maxLength 4 gives {2, 'h', 'i',
     * 0, 0}.
     */
    public static byte[] stringToShortString(String value, int maxLength) {

        // 255 is the largest length a single prefix byte can hold.
        if (maxLength > 255) {
            maxLength = 255;
        }

        byte[] result = new byte[maxLength + 1];

        byte[] source = value.getBytes(UTF8Charset);
        int aLength = source.length;
        if (aLength > maxLength) {
            aLength = maxLength;
        }

        result[0] = (byte)(aLength & 0xff);
        System.arraycopy(source, 0, result, 1, aLength);

        return result;
    }

    /**
     * In-place variant. The prefix takes one byte, so an array shorter than two bytes is left
     * untouched, and the payload is cut to length - 1 bytes.
     */
    public static void stringToShortString(String value, byte[] bytes) {
        int bytesLength = bytes.length - 1;
        if (bytesLength < 1) {
            return;
        }

        byte[] source = value.getBytes(UTF8Charset);
        int aLength = source.length;
        if (aLength > bytesLength) {
            aLength = bytesLength;
        }

        Arrays.fill(bytes, (byte)0);
        bytes[0] = (byte)(aLength & 0xff);
        System.arraycopy(source, 0, bytes, 1, aLength);
    }

    public static String shortStringToString(byte[] bytes) {
        int len = bytes.length;
        if (len == 0) {
            return "";
        }
        // length prefix is stored as an unsigned byte (0..255)
        int slen = bytes[0] & 0xff;
        byte[] value = new byte[slen];
        // The array must hold at least the prefixed count of bytes after the prefix; any padding
        // beyond that count is ignored.
        System.arraycopy(bytes, 1, value, 0, slen);
        return new String(value, UTF8Charset);
    }


    /**
     * Maps null to the empty string; any other value is returned unchanged.
     */
    public static String stringToString(String resourceString) {
        return resourceString == null ? "" : resourceString;
    }

    public static int stringToInt(String resourceString) {
        return stringToInt(resourceString, 0);
    }

    public static int stringToInt(String resourceString, int defaultValue) {
        return stringToInt(resourceString, defaultValue, 10);
    }

    /**
     * Null or unparsable text yields defaultValue. "ff" with radix 16 gives 255, while "12a" in
     * radix 10 gives the default.
     */
    public static int stringToInt(String resourceString, int defaultValue, int radix) {
        int result = defaultValue;
        if (resourceString != null) {
            try {
                result = Integer.parseInt(resourceString, radix);
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    public static long stringToLong(String resourceString) {
        return stringToLong(resourceString, 0);
    }

    public static long stringToLong(String resourceString, long defaultValue) {
        return stringToLong(resourceString, defaultValue, 10);
    }

    /**
     * Follows the same default-on-failure rule as stringToInt, for longs.
     */
    public static long stringToLong(String resourceString, long defaultValue, int radix) {
        long result = defaultValue;
        if (resourceString != null) {
            try {
                result = Long.parseLong(resourceString, radix);
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    public static float stringToFloat(String resourceString) {
        return stringToFloat(resourceString, 0);
    }

    /**
     * Float.parseFloat accepts surrounding whitespace; any text it rejects yields defaultValue.
     */
    public static float stringToFloat(String resourceString, float defaultValue) {
        float result = defaultValue;
        if (resourceString != null) {
            try {
                result = Float.parseFloat(resourceString);
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    public static double stringToDouble(String resourceString) {
        return stringToDouble(resourceString, 0);
    }

    /**
     * The default is a float widened to double, so a default like 0.1f arrives as an inexact
     * double near 0.1.
     */
    public static double stringToDouble(String resourceString, float defaultValue) {
        double result = defaultValue;
        if (resourceString != null) {
            try {
                result = Double.parseDouble(resourceString);
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    /**
     * Finds the first opening tag and the first closing tag and returns the text between them, or
     * "" when either is absent. For "<a>x</a>" and "a", startPos moves from 0 past "<a>" to 3 and
     * endPos is 4, giving "x". Only the bare "<name>" form is matched, so tags with attributes are
     * not found.
     */
    public static String readTag(String text, String tagName) {
        int startPos = text.indexOf("<" + tagName + ">");
        int endPos = text.indexOf("</" + tagName + ">");
        String result = "";

        if (startPos != -1 && endPos != -1) {
            startPos += tagName.length() + 2;
            result = text.substring(startPos, endPos);
        }

        return result;

    }
}
