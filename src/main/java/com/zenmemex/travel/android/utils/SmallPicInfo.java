/*
 * A Serializable holder, so it can be put into an Intent extra.
 */
package com.zenmemex.travel.android.utils;

import java.io.Serializable;

/**
 * A thumbnail handed to PictureDetailActivity: its image url and its place and size on screen (px).
 */
public class SmallPicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public int left;
    public int top;
    public int width;
    public int height;
}
