/*
 * Describes one article both as parsed from the reply and as an ORMLite row. setData_type tags a
 * row with the cache key of its list before saving, and the DATA_TYPE constant names that column
 * for queries. Only title and select can change after parsing.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An article of a content column (emall.content.list). Rows are cached under data_type and read
 * back by column_id; select is the local pick state.
 */
@DatabaseTable(tableName = "content")
public class ContentVo {

    /**
     * Must equal the field name data_type, since ORMLite uses field names as column names by
     * default.
     */
    public static final String DATA_TYPE = "data_type";

    /**
     * A local generated row key; the article's own id is content_id.
     */
    @DatabaseField(generatedId = true)
    private long no;

    @DatabaseField
    private String data_type;

    /**
     * Boxed ids stay null when the reply leaves them out.
     */
    @DatabaseField
    private Long content_id;

    @DatabaseField
    private Long column_id;

    @DatabaseField
    private String column_name;

    @DatabaseField
    private String title;

    @DatabaseField
    private String content;

    @DatabaseField
    private Integer consult_type;

    @DatabaseField
    private Date create_time;

    private String[] images;

    @DatabaseField
    private String intro1;

    @DatabaseField
    private String keywords;

    @DatabaseField
    private String logo_rsurl;

    @DatabaseField
    private String pic_rsurl;

    @DatabaseField
    private String province_code;

    @DatabaseField
    private String url;

    /**
     * Not a column either, so every row read back from the cache starts out not picked.
     */
    private boolean select;

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public Long getContent_id() {
        return content_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public Integer getConsult_type() {
        return consult_type;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String[] getImages() {
        return images;
    }

    public String getIntro1() {
        return intro1;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getPic_rsurl() {
        return pic_rsurl;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
