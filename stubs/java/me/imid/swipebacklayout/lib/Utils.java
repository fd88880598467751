// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib.Utils): converts an activity to translucent.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {
    /** Only API 30+ offers this publicly; older platforms keep the activity opaque. */
    public static void convertActivityToTranslucent(Activity activity) {
        // The library calls the hidden convertToTranslucent by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
