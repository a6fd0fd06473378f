/*
 * Value type with final fields that dynamicMethod returns for id 3: a default instance, an info
 * string and an objects array that may be null.
 */
package app.config.flags;

public final class SchemaInfo {
    public final Object defaultInstance;
    public final String info;
    public final Object[] objects;

    public SchemaInfo(Object defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
