/*
 * Keeps one DataVersionVo row per key, its id, holding the latest version from the server and the
 * version last read. saveVersions refreshes the versions while carrying over the read one,
 * hasNewVersion compares the two, and markViewed copies the version into the read version.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.DataVersionVo;

import java.sql.SQLException;
import java.util.List;

/**
 * Data versions from sign-in and the versions already seen, which drive the red points.
 */
public class DataVersionDao extends BaseDao<DataVersionVo, String> {

    public DataVersionDao(Context context) {
        super(context, DataVersionVo.class);
    }

    /**
     * Stores the new versions and keeps what was already read of each key.
     */
    public void saveVersions(List<DataVersionVo> versions) {
        for (DataVersionVo version : versions) {
            DataVersionVo stored = find(version.getKey());
            if (stored != null) {
                // Without this, the incoming object's read version would overwrite the stored one.
                // For example, stored version 3 read 3 plus incoming version 4 keeps read 3, so
                // hasNewVersion stays true until markViewed.
                version.setRead_version(stored.getRead_version());
            }
            saveOrUpdate(version);
        }
    }

    /**
     * True when the key has a version the member has not looked at yet.
     */
    public boolean hasNewVersion(String key) {
        DataVersionVo stored = find(key);
        // A missing row or a null version means nothing new; a set version with a null read
        // version counts as new.
        return stored != null && stored.getVersion() != null && !stored.getVersion().equals(stored.getRead_version());
    }

    /**
     * Marks the key's current version as seen.
     */
    public void markViewed(String key) {
        DataVersionVo stored = find(key);
        if (stored != null) {
            stored.setRead_version(stored.getVersion());
            update(stored);
        }
    }

    private DataVersionVo find(String key) {
        try {
            // Returns null both when the key has no row and when the query fails.
            return dao.queryForId(key);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
