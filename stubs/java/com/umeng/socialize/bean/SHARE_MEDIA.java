// Stand-in for the UMeng share SDK's platform list (not served).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five of the SDK's many platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, MORE
}
