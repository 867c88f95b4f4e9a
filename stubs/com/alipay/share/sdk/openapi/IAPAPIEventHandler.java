package com.alipay.share.sdk.openapi;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): what Alipay's answers are handed to. */
public interface IAPAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
