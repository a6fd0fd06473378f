/*
 * Holds one value of any type, null included, fixed at construction.
 */
package app.wrapper;

public final class ValueWrapper<T> {
    public final T value;

    public ValueWrapper(T value) {
        this.value = value;
    }
}
