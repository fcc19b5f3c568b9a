// Stand-in for WeChat SDK's WXAPIFactory: hands out an IWXAPI whose registration always succeeds
// (nothing is sent to WeChat through it).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }
        };
    }
}
