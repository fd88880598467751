// Stand-in for the UMeng share SDK's image content (not served).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /** The image is not kept: no share client runs in this stand-in. */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
