/*
 * Protocol message wrapping a list of ItemMessage entries; a single default instance, registered
 * when the class loads, backs newBuilder and getDefaultInstance. The static addItem changes a
 * message's list in place.
 */
package app.config.flags;

import java.util.List;

public final class ItemListMessage extends ProtoMessage<ItemListMessage, ItemListMessageBuilder> implements ProtoMessageView {
    private static final ItemListMessage DEFAULT_INSTANCE;
    private ProtoList<ItemMessage> items = (ProtoList<ItemMessage>) (ProtoList) ArrayProtoList.EMPTY;

    static {
        ItemListMessage itemListMessage = new ItemListMessage();
        DEFAULT_INSTANCE = itemListMessage;
        ProtoMessage.registerDefaultInstance(ItemListMessage.class, itemListMessage);
    }

    public static ItemListMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static void addItem(ItemListMessage itemListMessage, ItemMessage item) {
        ProtoList<ItemMessage> currentItems = itemListMessage.items;
        // On the first add the shared EMPTY list is not modifiable, so it is swapped for a mutable
        // copy; later adds reuse that copy.
        if (!currentItems.isModifiable()) {
            itemListMessage.items = ProtoMessage.mutableCopy(currentItems);
        }
        itemListMessage.items.add(item);
    }

    // Dispatches on the zero-based operation index (method id minus one).
    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        // Id 1 yields byte 1, id 3 schema info built around the default instance, ids 4, 5 and 6 a
        // new message, a new builder and the default instance; any other id, including 2, yields
        // null.
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", ItemMessage.class});
        }
        if (i2 == 3) {
            return new ItemListMessage();
        }
        if (i2 == 4) {
            return new ItemListMessageBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public final ItemMessage getFirstItem() {
        // Reads index 0 directly, so it expects at least one item to have been added.
        return this.items.get(0);
    }

    public static ItemListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final List<ItemMessage> getItemsList() {
        return this.items;
    }
}
