/*
 * Holds a mutable MeasurementService reference that ServiceTask instances reach through their
 * host.
 */
package app.config.flags;

public class ServiceHost {
    public MeasurementService service;
}
