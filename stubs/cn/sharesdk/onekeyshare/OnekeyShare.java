// Stand-in for ShareSDK's OnekeyShare (the share dialog): show() records the share in
// Platform.SHARED like a platform share; title, site and the dialog options are only shown, so
// they are accepted and not kept.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
        params.titleUrl = titleUrl;
    }

    public void setText(String text) {
        params.text = text;
    }

    public void setImageUrl(String imageUrl) {
        params.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        params.url = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
        Platform.SHARED.add(params);
    }
}
