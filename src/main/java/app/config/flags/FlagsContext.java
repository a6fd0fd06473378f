/*
 * Holds an Android Context and a provider of optional file overrides as an immutable value, with
 * equality, hashing and text built from both fields. Equality accepts any AbstractFlagsContext and
 * compares through its getters, so another subclass holding the same two values compares equal.
 */
package app.config.flags;

import android.content.Context;

public final class FlagsContext extends AbstractFlagsContext {
    public final Context context;
    public final ValueProvider<OptionalValue<FileOverrides>> hermeticFileOverrides;

    public FlagsContext(Context context, ValueProvider<OptionalValue<FileOverrides>> hermeticFileOverrides) {
        this.context = context;
        this.hermeticFileOverrides = hermeticFileOverrides;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final ValueProvider<OptionalValue<FileOverrides>> getHermeticFileOverrides() {
        return this.hermeticFileOverrides;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractFlagsContext) {
            AbstractFlagsContext flagsContext = (AbstractFlagsContext) obj;
            // Expects a non-null context here; only the overrides provider gets a null-safe
            // comparison, in which two nulls count as equal.
            if (this.context.equals(flagsContext.getContext())) {
                ValueProvider<OptionalValue<FileOverrides>> provider = this.hermeticFileOverrides;
                if (provider == null ? flagsContext.getHermeticFileOverrides() == null : provider.equals(flagsContext.getHermeticFileOverrides())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The context hash is XORed with 1000003 and multiplied by it, then XORed with the
        // provider hash or 0; for context hash 0 and a null provider, 1000003 * 1000003 wraps in
        // int arithmetic to -721379959.
        int hash = (this.context.hashCode() ^ 1000003) * 1000003;
        ValueProvider<OptionalValue<FileOverrides>> provider = this.hermeticFileOverrides;
        return hash ^ (provider == null ? 0 : provider.hashCode());
    }

    @Override
    public final String toString() {
        String contextStr = String.valueOf(this.context);
        String overridesStr = String.valueOf(this.hermeticFileOverrides);
        int len = contextStr.length();
        int overridesLen = overridesStr.length();
        // Sizes the buffer as the two value strings plus 46, the 21 + 24 + 1 characters of the
        // fixed text appended below.
        StringBuilder builder = new StringBuilder(len + 46 + overridesLen);
        builder.append("FlagsContext{context=");
        builder.append(contextStr);
        builder.append(", hermeticFileOverrides=");
        builder.append(overridesStr);
        builder.append("}");
        return builder.toString();
    }
}
