/*
 * Empty tag type taken by the builder constructors, which ignore it; the shown callers pass null.
 */
package app.config.flags;

public final class BuilderTag {
}
