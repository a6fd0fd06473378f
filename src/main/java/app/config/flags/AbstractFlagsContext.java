/*
 * Base for a flags context that supplies an Android Context and a provider of optional file
 * overrides.
 */
package app.config.flags;

import android.content.Context;

public abstract class AbstractFlagsContext {
    public abstract Context getContext();

    public abstract ValueProvider<OptionalValue<FileOverrides>> getHermeticFileOverrides();
}
