/*
 * Holds one travel note as listed, with its author name, creation time, numeric state, content and
 * images, each Image giving an uploaded resource's id, url and caption. Unlike the itinerary
 * classes, these types are not Serializable, so they cannot go into a serialized object graph.
 */
package com.zenmemex.travel.android.vo;

import java.util.Date;
import java.util.List;

/**
 * A travel note; state -25 draft, 0 pending, 10 rejected, 50 published.
 */
public class TravelNoteListResult {

    private Long id;
    private String title;
    private String logo_rsurl;
    private String intro3;
    private String user_name;
    private Date create_time;
    /**
     * A primitive int, so a note whose state was never set reads 0, the same value the class
     * comment gives for pending.
     */
    private int state;
    private String content;
    private List<Image> images;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getIntro3() {
        return intro3;
    }

    public String getUser_name() {
        return user_name;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public int getState() {
        return state;
    }

    public String getContent() {
        return content;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * An image of the note: the uploaded resource's id and url, with its caption.
     */
    public static class Image {
        /**
         * Primitive, so it reads 0 when not set.
         */
        private long id;
        private String url;
        private String describe;

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
