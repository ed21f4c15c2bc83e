/*
 * Holds one advert's image URL, click URL and two texts. Every field has a setter, so an advert
 * can be built or changed in code as well as parsed.
 */
package com.zenmemex.travel.android.vo;

/**
 * An advert of a carousel or banner position.
 */
public class AdvertResult {

    private String file_rsurl;
    /**
     * The target behind the advert; null when the reply leaves it out.
     */
    private String click_url;
    private String content;
    private String describe;

    public String getFile_rsurl() {
        return file_rsurl;
    }

    public void setFile_rsurl(String file_rsurl) {
        this.file_rsurl = file_rsurl;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
