/*
 * Stores each activity of the list as an ORMLite row. The page it came from is set through
 * setPage_no before saving, so a cached page can later be selected or replaced by that column.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An activity of the activity list; rows are cached per page_no.
 */
@DatabaseTable(tableName = "activity_result")
public class ActivityResult {

    /**
     * A local key generated by the database, not an activity id from the reply, so saving the same
     * activity twice makes two rows.
     */
    @DatabaseField(generatedId = true)
    private long no;

    @DatabaseField
    private String name;

    @DatabaseField
    private String intro;

    @DatabaseField
    private String banner_rsurl;

    @DatabaseField
    private String index_url;

    @DatabaseField
    private String initiator;

    @DatabaseField
    private Date start_time;

    @DatabaseField
    private Date end_time;

    /**
     * Not part of the reply; it stays 0 unless setPage_no is called before the row is stored.
     */
    @DatabaseField
    private int page_no;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getIndex_url() {
        return index_url;
    }

    public String getInitiator() {
        return initiator;
    }

    public Date getStart_time() {
        return start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }
}
