/*
 * Supplies a value of type T on each call to get.
 */
package app.config.flags;

public interface ValueProvider<T> {
    T get();
}
