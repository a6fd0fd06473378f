/*
 * Present case of OptionalValue: isPresent is always true and get returns the value given at
 * construction, with equality, hash and text derived from it.
 */
package app.config.flags;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class PresentOptional<T> extends OptionalValue<T> {
    public final T value;

    public PresentOptional(T value) {
        this.value = value;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public T get() {
        return this.value;
    }

    @Override
    public boolean equals(@NullableDecl Object obj) {
        // Expects a non-null value, since equals and hashCode call methods on it directly.
        if (obj instanceof PresentOptional) {
            PresentOptional<T> presentOptional = (PresentOptional<T>) obj;
            return this.value.equals(presentOptional.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode() + 1502476572;
    }

    @Override
    public String toString() {
        String valueStr = String.valueOf(this.value);
        int valueLength = valueStr.length();
        // 13 covers the 12 characters of "Optional.of(" plus the closing parenthesis.
        StringBuilder builder = new StringBuilder(valueLength + 13);
        builder.append("Optional.of(");
        builder.append(valueStr);
        builder.append(")");
        return builder.toString();
    }
}
