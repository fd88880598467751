// Stand-in for the UMeng share SDK's settings (not served).
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    /** Progress dialog the SDK would show while a share client runs; no client runs in this stand-in. */
    public static Dialog dialog;
}
