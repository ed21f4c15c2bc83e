// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.ImageObject): a picture.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toJpeg(bitmap);
    }
}
