/*
 * Stores ContentVo rows tagged with a data type and replaces all rows of that type on each save.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.ContentVo;

import java.util.Collections;
import java.util.List;

/**
 * Cached content rows (for example the city list), queried by column_id.
 */
public class ContentDao extends BaseDao<ContentVo, Long> {

    public ContentDao(Context context) {
        super(context, ContentVo.class);
    }

    /**
     * Replaces the rows saved earlier under the same data type with these contents.
     */
    public void saveContents(List<ContentVo> contents, String dataType) {
        // The delete runs before the inserts, so a type saved with an empty list ends up with no
        // rows.
        deleteByColumns(Collections.singletonMap(ContentVo.DATA_TYPE, dataType));
        for (ContentVo content : contents) {
            // Tags the passed objects themselves before inserting them.
            content.setData_type(dataType);
            save(content);
        }
    }
}
