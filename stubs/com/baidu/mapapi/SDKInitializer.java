// Stand-in for Baidu map SDK's SDKInitializer: the real one loads the native renderer; the
// stand-ins need nothing, so initialize is a no-op.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
