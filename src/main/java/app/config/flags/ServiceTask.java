/*
 * Unit of work bound to a ServiceHost. The timestamp is read once in the constructor, in
 * milliseconds since the epoch, so it records when the task was created, not when execute runs.
 */
package app.config.flags;

public abstract class ServiceTask {
    public final ServiceHost host;
    public final boolean reportFailure;
    public final long timestamp;

    public ServiceTask(ServiceHost host, boolean reportFailure) {
        this.host = host;
        this.reportFailure = reportFailure;
        this.timestamp = System.currentTimeMillis();
    }

    public abstract void execute();
}
