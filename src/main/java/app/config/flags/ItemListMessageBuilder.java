/*
 * Builder whose starting message is the fresh instance that ItemListMessage's default instance
 * returns for id 4.
 */
package app.config.flags;

public final class ItemListMessageBuilder extends ProtoMessageBuilder<ItemListMessage, ItemListMessageBuilder> implements ProtoMessageView {
    public ItemListMessageBuilder(BuilderTag tag) {
        super(ItemListMessage.getDefaultInstance());
    }
}
