/*
 * Exposes one shared provider that wraps a new FeatureFlagsImpl through ProviderUtils.wrap; get
 * forwards each call to it.
 */
package app.config.flags;

import app.common.util.ProviderUtils;

public final class DefaultProvider implements ValueProvider {
    public static final DefaultProvider INSTANCE = new DefaultProvider();

    public final ValueProvider<FeatureFlags> provider;

    public DefaultProvider() {
        this.provider = ProviderUtils.wrap(new InstanceProvider(new FeatureFlagsImpl()));
    }

    /**
     * The raw ValueProvider interface makes the result type Object.
     */
    @Override
    public final Object get() {
        return provider.get();
    }
}
