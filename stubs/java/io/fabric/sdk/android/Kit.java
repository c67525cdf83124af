// Stand-in for Fabric's Kit: a module that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called by each Fabric.with that is given this kit. */
    protected void onStart(Context context) {}
}
