/*
 * A read-only pair filled from the captcha reply; the two values belong together, because the sign
 * refers to that one image.
 */
package com.zenmemex.travel.android.vo;

/**
 * A captcha image (base64 PNG) and the sign to send back with the typed code.
 */
public class ImageResult {

    private String image;
    private String sign_value;

    public String getImage() {
        return image;
    }

    public String getSign_value() {
        return sign_value;
    }
}
