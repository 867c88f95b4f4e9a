package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): the shared message and its thumbnail. */
public class APMediaMessage {
    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public String thumbUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            thumbData = output.toByteArray();
        }
    }
}
