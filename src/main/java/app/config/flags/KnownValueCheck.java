/*
 * Accepts a number only when ValueKind.fromNumber maps it to a non-null value.
 */
package app.config.flags;

public final class KnownValueCheck implements ValueVerifier {
    public static final ValueVerifier INSTANCE = new KnownValueCheck();

    @Override
    public final boolean isKnown(int number) {
        return ValueKind.fromNumber(number) != null;
    }
}
