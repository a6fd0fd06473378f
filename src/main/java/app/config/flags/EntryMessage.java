/*
 * Message type with no fields of its own. The static block creates the single default instance
 * when the class initializes and registers it with ProtoMessage under EntryMessage.class.
 * dynamicMethod maps ids to results: 1 gives the byte 1, 3 a SchemaInfo with empty info and no
 * objects, 4 a new message, 5 a new builder and 6 the default. Any other id gives null.
 */
package app.config.flags;

public final class EntryMessage extends ProtoMessage<EntryMessage, EntryMessageBuilder> implements ProtoMessageView {
    private static final EntryMessage DEFAULT_INSTANCE;

    static {
        EntryMessage message = new EntryMessage();
        DEFAULT_INSTANCE = message;
        ProtoMessage.registerDefaultInstance(EntryMessage.class, message);
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            return new SchemaInfo(DEFAULT_INSTANCE, "", null);
        }
        if (i2 == 3) {
            return new EntryMessage();
        }
        if (i2 == 4) {
            return new EntryMessageBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public static EntryMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
