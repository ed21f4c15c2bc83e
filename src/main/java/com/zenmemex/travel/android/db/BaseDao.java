/*
 * Wraps one ORMLite Dao obtained from the shared DatabaseHelper and turns column maps into WHERE
 * clauses for queries and deletes. findByColumn, findByColumns and findFromOffsetByLimit all go
 * through findFromOffsetWithLimitByColumns, which shares the private where builder with
 * deleteByColumns. Subclasses use the dao field directly for calls this class doesn't wrap.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Generic data access for one ORMLite table. Column maps are ANDed, every value is bound as a
 * query argument and a null value matches NULL. Apart from deleteAll, a SQLException is printed
 * and the call returns an empty list or 0.
 */
public class BaseDao<T, ID> {

    /**
     * Set once by the constructor; subclasses use it directly, for example for queryForId.
     */
    protected Dao<T, ID> dao;

    public BaseDao(Context context, Class<T> clazz) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(clazz);
        } catch (SQLException e) {
            // Unlike the other methods, a failure to get the Dao isn't swallowed, so construction
            // itself fails.
            throw new RuntimeException(e);
        }
    }

    public List<T> findAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public List<T> findByColumn(String column, Object value) {
        // A negative offset and limit mean no paging and no ordering; a null value finds rows
        // whose column is NULL.
        return findFromOffsetWithLimitByColumns(Collections.singletonMap(column, value), -1, -1, null, true);
    }

    public List<T> findByColumns(Map<String, ?> columns) {
        return findFromOffsetWithLimitByColumns(columns, -1, -1, null, true);
    }

    public List<T> findFromOffsetByLimit(long offset, long limit, String orderBy, boolean ascending) {
        return findFromOffsetWithLimitByColumns(null, offset, limit, orderBy, ascending);
    }

    /**
     * Rows matching all columns, ordered by orderBy when given, from offset (0-based) and at most
     * limit rows; a negative offset or limit means no bound.
     */
    public List<T> findFromOffsetWithLimitByColumns(Map<String, ?> columns, long offset, long limit,
                                                    String orderBy, boolean ascending) {
        try {
            QueryBuilder<T, ID> query = dao.queryBuilder();
            where(query, columns);
            if (orderBy != null) {
                query.orderBy(orderBy, ascending);
            }
            // The offset applies only together with a limit, so findFromOffsetByLimit(20, -1, ...)
            // starts from the first row. Offset 20 with limit 10 gives rows 21 to 30; offset 0
            // adds no OFFSET clause.
            if (limit >= 0) {
                query.limit(limit);
                if (offset > 0) {
                    query.offset(offset);
                }
            }
            return query.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    public void save(T t) {
        try {
            // Only inserts; saveOrUpdate is the path that replaces a row with the same id.
            dao.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(T t) {
        try {
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(T t) {
        try {
            dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int deleteByColumns(Map<String, ?> columns) {
        try {
            DeleteBuilder<T, ID> delete = dao.deleteBuilder();
            where(delete, columns);
            // Returns the number of rows deleted; an empty or null map leaves the delete
            // unrestricted, so it removes every row of the table.
            return delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void deleteList(List<T> list) {
        // Null and empty lists return before touching the database.
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            dao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every row of the table; unlike the other methods, the SQLException goes to the
     * caller.
     */
    public void deleteAll(Class<T> clazz) throws SQLException {
        TableUtils.clearTable(dao.getConnectionSource(), clazz);
    }

    /**
     * ANDs one equality per column onto the statement; an empty or null map leaves it unrestricted.
     */
    private void where(StatementBuilder<T, ID> statement, Map<String, ?> columns) throws SQLException {
        if (columns == null || columns.isEmpty()) {
            return;
        }
        // Each entry adds one clause, and the final and(n) joins those n clauses, so two columns
        // give a = ? AND b IS NULL.
        Where<T, ID> where = statement.where();
        for (Map.Entry<String, ?> column : columns.entrySet()) {
            // In SQL, an equality with NULL never matches, so null values become IS NULL tests
            // instead of bound arguments.
            if (column.getValue() == null) {
                where.isNull(column.getKey());
            } else {
                where.eq(column.getKey(), new SelectArg(column.getValue()));
            }
        }
        where.and(columns.size());
    }
}
