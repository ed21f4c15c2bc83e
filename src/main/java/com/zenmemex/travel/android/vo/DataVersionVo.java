/*
 * Stores one row per data set, keyed by key. Since key is the primary key, saving a row for a key
 * that already exists targets that row, so a newer version overwrites the old one instead of
 * adding a duplicate.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Version of one server data set (key, version) as sent at sign-in. read_version is local: the
 * version the member has already looked at, so a differing version shows a red point.
 */
@DatabaseTable(tableName = "data_version")
public class DataVersionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes the key itself the primary key: it is not generated, so it must be set and
     * unique.
     */
    @DatabaseField(id = true)
    private String key;

    @DatabaseField
    private String version;

    /**
     * The only writable field. It stays null until it is set locally, so a null differs from every
     * version string.
     */
    @DatabaseField
    private String read_version;

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public String getRead_version() {
        return read_version;
    }

    public void setRead_version(String read_version) {
        this.read_version = read_version;
    }
}
