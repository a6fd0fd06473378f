/*
 * Memory accessor over sun.misc.Unsafe that sends byte and boolean access to UnsafeMemory's big-
 * or little-endian helpers, chosen on each call by UnsafeMemory.isBigEndian. Floats and doubles
 * are stored as their raw int or long bit patterns through getInt/putInt and getLong/putLong, so
 * they share those methods' offsets and byte order.
 */
package app.config.flags;

import sun.misc.Unsafe;

public final class MemoryAccessor extends UnsafeMemoryAccessor {
    public MemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final void putByte(Object target, long offset, byte value) {
        if (UnsafeMemory.isBigEndian) {
            UnsafeMemory.putByteBigEndian(target, offset, value);
        } else {
            UnsafeMemory.putByteLittleEndian(target, offset, value);
        }
    }

    @Override
    public final boolean getBoolean(Object target, long offset) {
        return UnsafeMemory.isBigEndian ? UnsafeMemory.getBooleanBigEndian(target, offset) : UnsafeMemory.getBooleanLittleEndian(target, offset);
    }

    @Override
    public final void putBoolean(Object target, long offset, boolean value) {
        if (UnsafeMemory.isBigEndian) {
            // Booleans are written as one byte, 1 for true and 0 for false, through the same byte
            // helpers as putByte.
            UnsafeMemory.putByteBigEndian(target, offset, value ? (byte) 1 : (byte) 0);
        } else {
            UnsafeMemory.putByteLittleEndian(target, offset, value ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public final float getFloat(Object target, long offset) {
        // Reinterprets the 32 bits, so int 0x3F800000 reads back as 1.0f.
        return Float.intBitsToFloat(getInt(target, offset));
    }

    @Override
    public final void putFloat(Object target, long offset, float value) {
        putInt(target, offset, Float.floatToIntBits(value));
    }

    @Override
    public final double getDouble(Object target, long offset) {
        return Double.longBitsToDouble(getLong(target, offset));
    }

    @Override
    public final void putDouble(Object target, long offset, double value) {
        putLong(target, offset, Double.doubleToLongBits(value));
    }
}
