// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib.Utils): converts an activity to translucent.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class b {
    /** Only API 30+ offers this publicly; older platforms keep the activity opaque. */
    public static void a(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
    }
}
