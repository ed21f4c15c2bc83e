/*
 * Reads and writes ActivityResult rows through BaseDao and stamps each saved row with its page, so
 * that pages can later be told apart.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.ActivityResult;

import java.sql.SQLException;
import java.util.List;

/**
 * Cached activity list rows, keyed by page_no.
 */
public class ActivityDao extends BaseDao<ActivityResult, Long> {

    public ActivityDao(Context context) {
        super(context, ActivityResult.class);
    }

    public void deleteAll() {
        try {
            // Clears the whole table; a failure is only printed, so callers can't tell it
            // happened.
            deleteAll(ActivityResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets page_no on each passed object, then inserts it with create rather than createOrUpdate.
     */
    public void saveActivities(List<ActivityResult> activities, int pageNo) {
        for (ActivityResult activity : activities) {
            activity.setPage_no(pageNo);
            save(activity);
        }
    }
}
