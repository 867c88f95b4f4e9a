package com.alipay.share.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): shared text. */
public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("text", text);
    }
}
