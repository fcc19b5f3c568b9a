// Stand-in for ShareSDK's Platform (a sharing service): share() records the params in SHARED, in
// order, for tests to read, and tells the listener, later on the main looper, that it is done.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static class ShareParams {
        public String text;
        public String url;
        public String imageUrl;
        public String titleUrl;
        public int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    public static final List<ShareParams> SHARED = new ArrayList<ShareParams>();
    private static final int ACTION_SHARE = 9;
    private PlatformActionListener listener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        SHARED.add(params);
        final PlatformActionListener done = listener;
        if (done == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }
}
