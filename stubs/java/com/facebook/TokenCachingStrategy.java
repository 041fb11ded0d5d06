// Stand-in for the Facebook SDK 3.x (sign-in service): where a Session keeps its token between runs.
package com.facebook;

import android.os.Bundle;

/**
 * Lacks the SDK class's token key constants and static Bundle helpers.
 */
public abstract class TokenCachingStrategy {
    public abstract Bundle load();

    public abstract void save(Bundle bundle);

    public abstract void clear();
}
