// Stand-in for the JPush Android SDK's entry point (not served): no push service runs; alias and tags are accepted locally.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    /** There is no push service to start. */
    public static void init(Context context) {
    }

    /** Answers on the main thread with code 0 (success) and the alias and tags given. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
