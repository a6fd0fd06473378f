/*
 * Service task that captures a user property's origin, name, value and internal flag, then on
 * execute passes them with the inherited timestamp to the owner's MeasurementService.
 */
package app.config.flags;

import app.wrapper.ValueWrapper;
import java.util.Objects;

public final class UserPropertySetTask extends ServiceTask {
    public final ServiceHost owner;
    public final String origin;
    public final String name;
    public final Object value;
    public final boolean internal;

    public UserPropertySetTask(ServiceHost owner, String origin, String name, Object value, boolean internal) {
        super(owner, true);
        this.owner = owner;
        this.origin = origin;
        this.name = name;
        this.value = value;
        this.internal = internal;
    }

    @Override
    public final void execute() {
        MeasurementService service = this.owner.service;
        // The service is read when the task runs, not when it is built; a null one throws
        // NullPointerException with the message null reference.
        Objects.requireNonNull(service, "null reference");
        service.setUserProperty(this.origin, this.name, new ValueWrapper<>(this.value), this.internal, this.timestamp);
    }
}
