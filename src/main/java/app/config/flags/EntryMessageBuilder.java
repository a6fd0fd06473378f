/*
 * Builder for EntryMessage; it starts from the fresh instance that the default instance returns
 * for id 4.
 */
package app.config.flags;

public final class EntryMessageBuilder extends ProtoMessageBuilder<EntryMessage, EntryMessageBuilder> implements ProtoMessageView {
    public EntryMessageBuilder(BuilderTag tag) {
        super(EntryMessage.getDefaultInstance());
    }
}
