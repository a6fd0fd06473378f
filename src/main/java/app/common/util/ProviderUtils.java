/*
 * Holds wrap, which memoizes a ValueProvider so that the provider it wraps is asked for its value
 * at most once.
 */
package app.common.util;

import app.config.flags.ValueProvider;

public final class ProviderUtils {
    private ProviderUtils() {
    }

    // A provider that asks the given one once and then keeps its value.
    public static <T> ValueProvider<T> wrap(final ValueProvider<T> provider) {
        return new ValueProvider<T>() {
            // The done flag is kept apart from value so that a null result is cached too. Because
            // get is synchronized, concurrent first calls still invoke the provider only once.
            private boolean done;
            private T value;

            @Override
            public synchronized T get() {
                if (!done) {
                    value = provider.get();
                    done = true;
                }
                return value;
            }
        };
    }
}
