/*
 * Builder for OtherMessage that starts from the fresh instance the default instance returns for id
 * 4.
 */
package app.config.flags;

public final class OtherMessageBuilder extends ProtoMessageBuilder<OtherMessage, OtherMessageBuilder> implements ProtoMessageView {
    public OtherMessageBuilder(BuilderTag tag) {
        super(OtherMessage.getDefaultInstance());
    }
}
