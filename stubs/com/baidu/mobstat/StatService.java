// Stand-in for Baidu mobstat's StatService (usage analytics): no-ops.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
