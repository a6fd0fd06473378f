/*
 * Memberless interface implemented by the message and builder classes.
 */
package app.config.flags;

public interface ProtoMessageView {
}
