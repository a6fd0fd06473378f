/*
 * Interface for recording a user property with its origin, name, wrapped value, internal flag and
 * timestamp.
 */
package app.config.flags;

import app.wrapper.ValueWrapper;

public interface MeasurementService {
    void setUserProperty(String origin, String name, ValueWrapper<?> value, boolean internal, long timestamp);
}
