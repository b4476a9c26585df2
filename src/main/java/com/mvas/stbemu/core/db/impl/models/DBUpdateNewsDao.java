/*
 * Maps DbUpdateNews to the DB_UPDATE_NEWS table: id, update id, language and text, all nullable
 * apart from the generated key. Besides the usual position-based binding and reading,
 * _queryDbUpdate_News lists the rows whose UPDATE_ID equals a given value. It uses one query that
 * is built on first use, cached in a field and copied for each calling thread.
 */
package com.mvas.stbemu.core.db.impl.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import unnamed.DbUpdateNews;

public class DBUpdateNewsDao extends AbstractDao<DbUpdateNews, Long> {

    public static final String TABLENAME = "DB_UPDATE_NEWS";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UpdateId = new Property(1, Long.class, "updateId", false, "UPDATE_ID");
        public final static Property Language = new Property(2, String.class, "language", false, "LANGUAGE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
    }

    /**
     * Null until the first _queryDbUpdate_News call builds it; after that, every call reuses it.
     */
    private Query<DbUpdateNews> dbUpdate_NewsQuery;

    public DBUpdateNewsDao(DaoConfig config) {
        super(config);
    }

    public DBUpdateNewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column apart from the key is NOT NULL, and UPDATE_ID carries no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_UPDATE_NEWS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"UPDATE_ID\" INTEGER," +
                "\"LANGUAGE\" TEXT," +
                "\"TEXT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_UPDATE_NEWS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbUpdateNews entity) {
        // Cleared first because every field below is skipped when null, and a reused statement
        // would otherwise keep the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long updateId = entity.getUpdateId();
        if (updateId != null) {
            stmt.bindLong(2, updateId);
        }
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(3, language);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbUpdateNews entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DbUpdateNews readEntity(Cursor cursor, int offset) {
        DbUpdateNews entity = new DbUpdateNews();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbUpdateNews entity, int offset) {
        // With offset 0: _id is column 0, UPDATE_ID 1, LANGUAGE 2 and TEXT 3.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUpdateId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLanguage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DbUpdateNews entity, long rowId) {
        // Copies SQLite's new row id into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbUpdateNews entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DbUpdateNews entity) {
        // No null check here, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public List<DbUpdateNews> _queryDbUpdate_News(Long updateId) {
        // The lock on the DAO keeps two threads from building the shared query at the same time;
        // only the building is locked.
        synchronized (this) {
            if (dbUpdate_NewsQuery == null) {
                QueryBuilder<DbUpdateNews> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which every call fills with its own
                // updateId.
                queryBuilder.where(Properties.UpdateId.eq(null));
                dbUpdate_NewsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting its parameter
        // cannot change a list another thread is running.
        Query<DbUpdateNews> query = dbUpdate_NewsQuery.forCurrentThread();
        query.setParameter(0, updateId);
        // For example, updateId 3 lists every news row stored with UPDATE_ID 3, in whatever order
        // SQLite returns them, since no ordering is set.
        return query.list();
    }
}
