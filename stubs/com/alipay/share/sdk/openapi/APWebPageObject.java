package com.alipay.share.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): a shared web page. */
public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("webpageUrl", webpageUrl);
    }
}
