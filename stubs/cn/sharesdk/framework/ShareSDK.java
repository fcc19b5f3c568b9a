// Stand-in for ShareSDK's entry point: needs no set-up and hands out a Platform for any name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
