/*
 * Member-less implementation of the FeatureFlags marker interface.
 */
package app.config.flags;

public final class FeatureFlagsImpl implements FeatureFlags {
}
