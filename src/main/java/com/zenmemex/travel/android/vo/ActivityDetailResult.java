/*
 * Holds the detail reply of one activity: descriptive texts and image URLs, plus an ordered list
 * of modules, each with its own products. A flash-sale module also carries a server time and the
 * next sale window. There are no setters or constructors, so the fields can only be filled by
 * reflection on these snake_case names, and renaming a field stops it from being filled.
 */
package com.zenmemex.travel.android.vo;

import java.util.Date;
import java.util.List;

/**
 * An activity with its product modules (emall.activity.get).
 */
public class ActivityDetailResult {

    private String name;
    private String intro;
    private String slogan;
    private String tag_name;
    private String play_time;
    private String regulation;
    private String logo_rsurl;
    private String banner_rsurl;
    private String review;
    private String content;
    /**
     * Stays null when the reply has no modules; the modules keep the order in which they were
     * received.
     */
    private List<ActivityModule> modules;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getPlay_time() {
        return play_time;
    }

    public String getRegulation() {
        return regulation;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getReview() {
        return review;
    }

    public String getContent() {
        return content;
    }

    public List<ActivityModule> getModules() {
        return modules;
    }

    /**
     * A block of products of the activity; type tells how it is shown. The seckill times are set
     * for flash-sale modules only.
     */
    public static class ActivityModule {

        /**
         * This is a plain int, so a reply without a type reads as 0.
         */
        private int type;
        private String title;
        private String subtitle;
        /**
         * The block's products in reply order; null when the reply leaves the list out.
         */
        private List<ActivityProductResult> products;
        /**
         * Server time sent with the module, a common reference for the two seckill times below, so
         * a countdown does not have to depend on the device clock.
         */
        private Date current_system_time;
        private Date next_seckill_start_time;
        private Date next_seckill_end_time;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public List<ActivityProductResult> getProducts() {
            return products;
        }

        public Date getCurrent_system_time() {
            return current_system_time;
        }

        public Date getNext_seckill_start_time() {
            return next_seckill_start_time;
        }

        public Date getNext_seckill_end_time() {
            return next_seckill_end_time;
        }
    }
}
