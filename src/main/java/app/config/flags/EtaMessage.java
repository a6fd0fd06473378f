/*
 * Field-less element type of ItemMessage's eta list, and it is named in that message's schema.
 */
package app.config.flags;

public final class EtaMessage implements ProtoMessageView {
}
