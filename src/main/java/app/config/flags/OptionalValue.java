/*
 * Abstract holder that may or may not contain a value; what get does when isPresent is false is
 * left to subclasses.
 */
package app.config.flags;

public abstract class OptionalValue<T> {
    public abstract boolean isPresent();

    public abstract T get();
}
