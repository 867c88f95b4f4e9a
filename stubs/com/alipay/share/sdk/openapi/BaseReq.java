package com.alipay.share.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): a request, written into the intent sent to Alipay. */
public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
