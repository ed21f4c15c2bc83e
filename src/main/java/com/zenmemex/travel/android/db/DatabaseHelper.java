/*
 * Opens one SQLite file through ORMLite and creates every table in TABLES on first open. getHelper
 * hands out a single instance bound to the application context, and every BaseDao uses it to get
 * its Dao. Raising DATABASE_VERSION makes the platform call onUpgrade on the next open, which
 * drops every listed table and recreates them empty.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenmemex.travel.android.old_order.TradeOldResult;
import com.zenmemex.travel.android.vo.ActivityResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.DataVersionVo;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TradeResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.sql.SQLException;

/**
 * Local database of the app: the member, search history, url mappings, data versions and the
 * cached server replies. One helper is shared per application.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "zenmemex.db";
    /**
     * Changing this number wipes every table in TABLES on devices that already have the file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A class gets a table only if it is listed here; onCreate and onUpgrade both walk this array
     * in order.
     */
    private static final Class<?>[] TABLES = {MemberInfoMode.class, HistorySearchMode.class, UrlMappingVo.class,
            DataVersionVo.class, CommonVo.class, ContentVo.class, ProductsResult.class, FavoritesVo.class,
            TradeResult.class, TradeOldResult.class, ActivityResult.class};

    private static DatabaseHelper helper;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new helper is made only when the application context differs from the cached one;
        // synchronized keeps two threads from creating two helpers.
        if (helper == null || helper.context != app) {
            helper = new DatabaseHelper(app);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists lets this also run after onUpgrade without failing on a
                // table that survived the drop.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every table only caches server data, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a missing table doesn't stop the drop loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
