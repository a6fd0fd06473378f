/*
 * Marker interface with no members; FeatureFlagsImpl implements it.
 */
package app.config.flags;

public interface FeatureFlags {
}
