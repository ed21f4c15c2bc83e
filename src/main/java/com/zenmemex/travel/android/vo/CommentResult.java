/*
 * Represents a comment tree. Each comment carries its author, text, time, images and praise count,
 * and its replies are CommentResult objects in children, so replies can nest deeper than one
 * level.
 */
package com.zenmemex.travel.android.vo;

import java.util.Date;
import java.util.List;

/**
 * A comment with its replies in children; user_id 0 is an official reply.
 */
public class CommentResult {

    /**
     * This is primitive, so a reply that leaves out user_id also reads as 0, the value that marks
     * an official reply.
     */
    private long user_id;
    private String user_name;
    private String logo_rsurl;
    private String content;
    private Date create_time;
    /**
     * Image URLs; null rather than an empty array when the reply leaves them out.
     */
    private String[] images;
    private int praise_num;
    private List<CommentResult> children;

    public long getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getContent() {
        return content;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String[] getImages() {
        return images;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public List<CommentResult> getChildren() {
        return children;
    }
}
