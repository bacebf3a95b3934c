/*
 * Converts bytes to and from standard Base64 text using the '+' and '/' alphabet and '=' padding,
 * with no line breaks in the output.
 */
package com.cydator.sdk;

public class Base64Util {

    private static final String base64chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Packs each group of up to three bytes into the top of a 24-bit int and emits 6-bit slices
     * from bit 18 downward. Only the final group can be short, so paddingCount grows only there.
     * Example: the single byte 0x4D gives 0x4D0000, which emits slices 19 and 16, so the output is
     * "TQ" plus "==".
     */
    public static String encode(byte[] bs) {
        StringBuilder builder = new StringBuilder();

        int i, index, paddingCount = 0;
        for (i = 0; i < bs.length; i += 3) {
            int b = (bs[i] & 0xFF) << 16;
            if (i + 1 < bs.length) {
                b |= (bs[i + 1] & 0xFF) << 8;
            } else {
                paddingCount++;
            }
            if (i + 2 < bs.length) {
                b |= (bs[i + 2] & 0xFF);
            } else {
                paddingCount++;
            }
            for (int j = 0; j < 4 - paddingCount; j++) {
                index = (b & (63 << 18)) >> 18;
                builder.append(base64chars.charAt(index));
                b = b << 6;
            }
        }
        for (i = 0; i < paddingCount; i++) {
            builder.append("=");
        }
        return builder.toString();
    }

    /**
     * Characters are taken through the platform default charset, which maps the ASCII alphabet one
     * to one. Each group is rebuilt as 24 bits in b, and its bytes are read from bit 16 while b
     * shifts left by 8.
     */
    public static byte[] decode(String s) {
        java.io.ByteArrayOutputStream builder = new java.io.ByteArrayOutputStream();
        byte[] bytes = s.getBytes();
        int i = 0;
        int index = 0;
        // Reads groups of up to four characters and stops at the first '='. A '=' adds no bits,
        // and the byte that character k + 1 of the group completes exists only when it is there.
        while (i < bytes.length && bytes[i] != '=') {
            int b = 0;
            int start = i;
            for (index = 0; index < 4 && i < bytes.length; index++, i++) {
                if (bytes[i] != '=') b |= base64chars.indexOf(bytes[i]) << (18 - index * 6);
            }
            for (index = 0; index < 3; index++) {
                if (start + index + 1 < bytes.length && bytes[start + index + 1] != '=') {
                    builder.write((b >> 16) & 0xff);
                }
                b = b << 8;
            }
        }
        return builder.toByteArray();
    }
}
