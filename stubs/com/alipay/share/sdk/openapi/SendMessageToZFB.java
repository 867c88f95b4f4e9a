package com.alipay.share.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): the share request. */
public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("scene", scene);
            bundle.putString("title", message.title);
            bundle.putString("description", message.description);
            bundle.putString("thumbUrl", message.thumbUrl);
            bundle.putByteArray("thumbData", message.thumbData);
            message.mediaObject.serialize(bundle);
        }
    }
}
