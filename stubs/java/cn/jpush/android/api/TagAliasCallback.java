// Stand-in for the JPush Android SDK's alias and tags callback (not served).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
