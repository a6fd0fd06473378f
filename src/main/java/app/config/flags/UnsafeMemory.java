/*
 * Static helpers that read and write single bytes and booleans through sun.misc.Unsafe by shifting
 * and masking. Callers pick the big- or little-endian variant, and isBigEndian reports the
 * platform's native order.
 */
package app.config.flags;

import java.lang.reflect.Field;
import java.nio.ByteOrder;
import sun.misc.Unsafe;

// Byte access through the int word that holds the byte, for either byte order.
public final class UnsafeMemory {
    public static final boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = loadUnsafe();

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // On failure UNSAFE is null, and every helper below then throws NullPointerException
            // when called.
            return null;
        }
    }

    private static byte getByteBigEndian(Object target, long offset) {
        // offset & -4 rounds the offset down to the containing word, and the shift picks the byte
        // within it. For offset 6 the word is at 4 and the byte index is 2; the big-endian shift
        // is ((~6)&3)*8 = 8, and the little-endian shift is (6&3)*8 = 16.
        return (byte) ((UNSAFE.getInt(target, offset & -4L) >>> ((int) (((~offset) & 3) << 3))) & 255);
    }

    private static byte getByteLittleEndian(Object target, long offset) {
        return (byte) ((UNSAFE.getInt(target, offset & -4L) >>> ((int) ((offset & 3) << 3))) & 255);
    }

    public static void putByteBigEndian(Object target, long offset, byte value) {
        long wordOffset = offset & -4L;
        int word = UNSAFE.getInt(target, wordOffset);
        int shift = ((~((int) offset)) & 3) << 3;
        // The mask clears the target byte and keeps the other three. value & 255 stops a negative
        // byte from sign-extending, so -1 contributes 255 rather than all ones.
        UNSAFE.putInt(target, wordOffset, ((255 << shift) ^ -1) & word | ((value & 255) << shift));
    }

    public static void putByteLittleEndian(Object target, long offset, byte value) {
        long wordOffset = offset & -4L;
        int word = UNSAFE.getInt(target, wordOffset);
        int shift = (((int) offset) & 3) << 3;
        UNSAFE.putInt(target, wordOffset, ((255 << shift) ^ -1) & word | ((value & 255) << shift));
    }

    public static boolean getBooleanBigEndian(Object target, long offset) {
        // Any nonzero byte reads as true.
        return getByteBigEndian(target, offset) != 0;
    }

    public static boolean getBooleanLittleEndian(Object target, long offset) {
        return getByteLittleEndian(target, offset) != 0;
    }
}
