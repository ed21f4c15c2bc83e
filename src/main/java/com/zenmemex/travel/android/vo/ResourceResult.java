/*
 * Holds one stored file's id, URL, name and description. Every field is writable, so a result can
 * also be put together locally.
 */
package com.zenmemex.travel.android.vo;

/**
 * An uploaded file (emall.upload.save): id and url of the stored resource.
 */
public class ResourceResult {

    /**
     * Primitive, so it reads 0 when the reply leaves it out.
     */
    private long id;
    private String url;
    private String name;
    /**
     * Has a setter only; nothing in this class reads it.
     */
    private String describe;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
