// Stand-in for Baidu location SDK's GeofenceClient: the app only creates one; it has no fences.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
