package com.alipay.share.sdk.openapi;

import android.content.Intent;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): the app's handle on Alipay. */
public interface IAPApi {
    boolean isZFBAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IAPAPIEventHandler handler);
}
