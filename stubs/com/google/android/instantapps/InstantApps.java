// Stand-in for com.google.android.instantapps:instantapps, which no registry here serves: answers
// from the platform's PackageManager.isInstantApp().
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
