/*
 * ValueProvider that returns the instance given at construction on every call, null included.
 */
package app.config.flags;

public final class InstanceProvider<T> implements ValueProvider<T> {
    private final T instance;

    public InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public final T get() {
        return this.instance;
    }
}
