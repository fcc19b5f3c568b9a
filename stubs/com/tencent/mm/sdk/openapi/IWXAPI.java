// Stand-in for WeChat SDK's IWXAPI: the app only registers itself with WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
