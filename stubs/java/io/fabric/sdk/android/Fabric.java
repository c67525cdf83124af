// Stand-in for Fabric: with() keeps the kits it is given and starts each of them.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Kit[] kits = new Kit[0];

    private Fabric() {}

    public static synchronized Fabric with(Context context, Kit... given) {
        // Each call replaces the kits, unlike Fabric, where only the first with() takes effect.
        kits = given.clone();
        for (Kit kit : kits) kit.onStart(context.getApplicationContext());
        return new Fabric();
    }

    /** The kit of this class given to the last with(), or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
