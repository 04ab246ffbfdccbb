package com.linuxense.javadbf;

import java.io.DataInput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Kept only so older callers still compile. Every method delegates to DBFUtils, directly or
 * through another overload here.
 */
@Deprecated
public final class Utils {
    /**
     * Only the int-based textPadding overloads read this value, and any value other than
     * ALIGN_LEFT (10) is treated as right alignment.
     */
    @Deprecated
    public static final int ALIGN_RIGHT = 12;
    @Deprecated
    public static final int ALIGN_LEFT = 10;

    /**
     * Throwing here also blocks instantiation through reflection, not just through ordinary code.
     */
    private Utils() {
        throw new AssertionError("No instances of this class are allowed");
    }

    @Deprecated
    public static int readLittleEndianInt(DataInput dataInput) throws IOException {
        return DBFUtils.readLittleEndianInt(dataInput);
    }

    @Deprecated
    public static short readLittleEndianShort(DataInput dataInput) throws IOException {
        return DBFUtils.readLittleEndianShort(dataInput);
    }

    @Deprecated
    public static byte[] removeSpaces(byte[] bytes) {
        return DBFUtils.removeSpaces(bytes);
    }

    @Deprecated
    public static short littleEndian(short value) {
        return DBFUtils.littleEndian(value);
    }

    @Deprecated
    public static int littleEndian(int value) {
        return DBFUtils.littleEndian(value);
    }

    @Deprecated
    public static byte[] textPadding(String aText, Charset charset, int aLength) {
        return DBFUtils.textPadding(aText, charset, aLength, DBFAlignment.LEFT, (byte) ' ');
    }

    @Deprecated
    public static byte[] textPadding(String aText, Charset charset, int aLength, DBFAlignment fieldNameAlignment) {
        return DBFUtils.textPadding(aText, charset, aLength, fieldNameAlignment, (byte) ' ');
    }

    @Deprecated
    public static byte[] textPadding(String aText, Charset charset, int aLength, DBFAlignment fieldNameAlignment, byte paddingByte) {
        return DBFUtils.textPadding(aText, charset, aLength, fieldNameAlignment, paddingByte);
    }

    @Deprecated
    public static byte[] doubleFormating(Number number, Charset charset, int fieldLength, int decimalCount) {
        // Unboxing goes through doubleValue(), so a null Number throws NullPointerException before
        // DBFUtils is reached.
        return DBFUtils.doubleFormating(number.doubleValue(), charset, fieldLength, decimalCount);
    }

    @Deprecated
    public static byte[] doubleFormating(Double aDouble, Charset charset, int fieldLength, int decimalCount) {
        return DBFUtils.doubleFormating(aDouble, charset, fieldLength, decimalCount);
    }

    @Deprecated
    public static boolean contains(byte[] array, byte item) {
        return DBFUtils.contains(array, item);
    }

    @Deprecated
    public static boolean isPureAscii(String text) {
        return DBFUtils.isPureAscii(text);
    }

    @Deprecated
    public static Object toBoolean(byte b) {
        return DBFUtils.toBoolean(b);
    }

    @Deprecated
    public static byte[] trimLeftSpaces(byte[] aByte) {
        // Delegates to removeSpaces, so its result matches removeSpaces exactly.
        return com.linuxense.javadbf.Utils.removeSpaces(aByte);
    }

    @Deprecated
    public static byte[] textPadding(String aText, String aCharSet, int aLength, int aAlign) throws UnsupportedEncodingException {
        // 32 is the ASCII space, the same padding byte the Charset overloads pass as ' '.
        return com.linuxense.javadbf.Utils.textPadding(aText, aCharSet, aLength, aAlign, (byte)32);
    }

    @Deprecated
    public static byte[] textPadding(String aText, String aCharSet, int aLength, int aAlign, byte aPaddingByte) throws UnsupportedEncodingException {
        // Exactly 10 selects LEFT. Every other int, including ALIGN_RIGHT (12) and any unknown
        // value, selects RIGHT.
        DBFAlignment alignment = aAlign == 10 ? DBFAlignment.LEFT : DBFAlignment.RIGHT;
        return com.linuxense.javadbf.Utils.textPadding(aText, aCharSet, aLength, alignment, aPaddingByte);
    }

    @Deprecated
    public static byte[] textPadding(String aText, String aCharSet, int aLength) throws UnsupportedEncodingException {
        return com.linuxense.javadbf.Utils.textPadding(aText, aCharSet, aLength, DBFAlignment.LEFT);
    }

    @Deprecated
    public static byte[] textPadding(String aText, String aCharSet, int aLength, DBFAlignment fieldNameAlignment) throws UnsupportedEncodingException {
        return com.linuxense.javadbf.Utils.textPadding(aText, aCharSet, aLength, fieldNameAlignment, (byte)32);
    }

    @Deprecated
    public static byte[] textPadding(String aText, String aCharSet, int aLength, DBFAlignment fieldNameAlignment, byte paddingByte) throws UnsupportedEncodingException {
        // Charset.forName reports an unknown or malformed name with unchecked exceptions, not the
        // declared UnsupportedEncodingException.
        return com.linuxense.javadbf.Utils.textPadding(aText, Charset.forName(aCharSet), aLength, fieldNameAlignment, paddingByte);
    }

    @Deprecated
    public static byte[] doubleFormating(Number aNumber, String aCharSet, int maxLen, int aDecimals) throws UnsupportedEncodingException {
        return com.linuxense.javadbf.Utils.doubleFormating(aNumber.doubleValue(), aCharSet, maxLen, aDecimals);
    }

    @Deprecated
    public static byte[] doubleFormating(Double aNumber, String aCharSet, int maxLen, int aDecimals) throws UnsupportedEncodingException {
        return com.linuxense.javadbf.Utils.doubleFormating(aNumber, Charset.forName(aCharSet), maxLen, aDecimals);
    }
}
