/*
 * Field-less message used as the element type of ItemMessage's other list. Loading the class
 * builds its default instance and registers it with ProtoMessage. dynamicMethod subtracts one from
 * the id. For ids 1, 3, 4, 5 and 6 it returns, in turn, the byte 1, a schema with empty info and
 * null objects, a new message, a new builder and the default; any other id gives null.
 */
package app.config.flags;

public final class OtherMessage extends ProtoMessage<OtherMessage, OtherMessageBuilder> implements ProtoMessageView {
    private static final OtherMessage DEFAULT_INSTANCE;

    static {
        OtherMessage message = new OtherMessage();
        DEFAULT_INSTANCE = message;
        ProtoMessage.registerDefaultInstance(OtherMessage.class, message);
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
            return new OtherMessage();
        }
        if (i2 == 4) {
            return new OtherMessageBuilder(null);
        }
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public static OtherMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
