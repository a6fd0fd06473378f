/*
 * Protocol list type fixed to Long elements, adding nothing to ProtoList.
 */
package app.config.flags;

public interface LongList extends ProtoList<Long> {
}
