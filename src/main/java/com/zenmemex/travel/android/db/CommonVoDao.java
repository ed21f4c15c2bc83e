/*
 * Builds column maps for CommonVo rows and passes them to BaseDao's insert and delete. Each page
 * of a screen is stored as one row holding the reply as a string. Rows are removed by screen, by
 * screen and page, or by screen, page and data type.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.CommonVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of raw server replies (CommonVo rows), keyed by aty (the screen), data_type, data_page_no,
 * data_id and refrence_id as the callers choose.
 */
public class CommonVoDao extends BaseDao<CommonVo, Long> {

    public CommonVoDao(Context context) {
        super(context, CommonVo.class);
    }

    /**
     * Key of one cached page of a screen.
     */
    public Map<String, Object> queryColumns(int pageNo, String aty) {
        // A mutable HashMap, so deleteByPage can add a column before deleting.
        Map<String, Object> columns = new HashMap<String, Object>();
        columns.put(CommonVo.ATY, aty);
        columns.put(CommonVo.DATA_PAGE_NO, pageNo);
        return columns;
    }

    public void savePage(int pageNo, String aty, String data) {
        CommonVo vo = new CommonVo();
        vo.setAty(aty);
        vo.setData_page_no(pageNo);
        vo.setData(data);
        // Always inserts a new row; an earlier row for the same page stays unless deletePage
        // removed it first.
        save(vo);
    }

    public void deletePage(int pageNo, String aty) {
        deleteByColumns(queryColumns(pageNo, aty));
    }

    public void deleteByPage(int pageNo, String aty, String dataType) {
        Map<String, Object> columns = queryColumns(pageNo, aty);
        columns.put(CommonVo.DATA_TYPE, dataType);
        deleteByColumns(columns);
    }

    /**
     * Removes every row cached for a screen.
     */
    public void deleteByAty(String aty) {
        // A null aty deletes the rows whose aty is NULL, because BaseDao matches null with IS
        // NULL.
        deleteByColumns(Collections.singletonMap(CommonVo.ATY, aty));
    }
}
