// Stand-in for the UMeng share SDK's share board entry (not served).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
