package com.alipay.share.sdk.openapi;

import android.os.Bundle;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): a shared image, by path or by URL. */
public class APImageObject implements APMediaMessage.IMediaObject {
    public String imageUrl;
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("imagePath", imagePath);
    }
}
