/*
 * Read-only contract for a score, label, duration, timestamp and enabled flag.
 */
package app.config.flags;

public interface Measurement {
    public abstract double getScore();
    public abstract String getLabel();
    public abstract long getDuration();
    public abstract long getTimestamp();
    public abstract boolean isEnabled();
}
