/*
 * Maps one saved search to the ORMLite table history_search. Each row is keyed by a generated id
 * and holds a phone number, the search string, two result strings and the save date. The constants
 * name columns for queries.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "history_search")
public class HistorySearchMode implements Serializable {

    /**
     * This equals the table name, not a column.
     */
    public static final String HISTORY_SEARCH_ID = "history_search";
    public static final String ID = "id";
    public static final String PHONE = "phone";
    public static final String CONTENT1 = "content1";
    /**
     * ORMLite names columns after fields by default, so CONTENT1 and SAVEDATE match the fields
     * content1 and saveDate. searchStr and content2 have no constant.
     */
    public static final String SAVEDATE = "saveDate";
    private static final long serialVersionUID = 7257659304455041276L;
    /**
     * The database assigns id when a row is created, and ORMLite writes it back into this field.
     */
    @DatabaseField(generatedId = true, unique = true)
    private long id;
    @DatabaseField
    private String phone;// 手机号码
    @DatabaseField
    private String searchStr;// 用户搜索匹配字符串
    @DatabaseField
    private String content1;// 查询结果json串
    @DatabaseField
    private String content2;// 查询结果json串
    @DatabaseField
    private Date saveDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }


}
