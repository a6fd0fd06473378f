/*
 * Interface that answers whether a number is known.
 */
package app.config.flags;

public interface ValueVerifier {
    boolean isKnown(int number);
}
