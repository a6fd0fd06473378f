/*
 * Kinds of value, each with a fixed number.
 */
package app.config.flags;

public enum ValueKind {
    UNSPECIFIED(0),
    STRING(1),
    LONG(2),
    DOUBLE(3),
    BOOLEAN(4);

    private final int number;

    ValueKind(int number) {
        this.number = number;
    }

    /**
     * Scans the constants in order. A number with no constant, such as 5 or -1, yields null rather
     * than an exception.
     */
    public static ValueKind fromNumber(int number) {
        for (ValueKind kind : values()) {
            if (kind.number == number) {
                return kind;
            }
        }
        return null;
    }
}
