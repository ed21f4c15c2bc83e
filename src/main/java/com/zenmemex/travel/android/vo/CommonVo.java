/*
 * Stores cached reply texts as ORMLite rows, each under a screen name and optional narrowing keys.
 * The string constants give the column names, so queries can filter on them without spelling the
 * names out.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached raw server reply. aty names the screen; data_type, data_page_no, data_id and
 * refrence_id narrow it down; data holds the reply text.
 */
@DatabaseTable(tableName = "common_vo")
public class CommonVo extends BaseVo {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant must equal its field name, because ORMLite names columns after fields by
     * default, so renaming a field without its constant breaks queries built with it.
     */
    public static final String ATY = "aty";
    public static final String DATA = "data";
    public static final String DATA_TYPE = "data_type";
    public static final String DATA_PAGE_NO = "data_page_no";

    /**
     * A row key generated by the database, not an id from any reply.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String aty;

    @DatabaseField
    private String data_type;

    @DatabaseField
    private String data;

    /**
     * data_id and refrence_id have setters but no name constants, so queries on them need the
     * literal column names.
     */
    @DatabaseField
    private long data_id;

    @DatabaseField
    private long refrence_id;

    /**
     * When no page number is set this stays 0, so rows saved without one all share page 0.
     */
    @DatabaseField
    private long data_page_no;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAty() {
        return aty;
    }

    public void setAty(String aty) {
        this.aty = aty;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setData_id(long data_id) {
        this.data_id = data_id;
    }

    public void setRefrence_id(long refrence_id) {
        this.refrence_id = refrence_id;
    }

    public void setData_page_no(long data_page_no) {
        this.data_page_no = data_page_no;
    }
}
