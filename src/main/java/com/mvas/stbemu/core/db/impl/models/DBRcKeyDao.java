/*
 * Maps RcKey to the RC_KEY table: an id, a remote control id, a key code, an action string and two
 * flags, long press and default. Binding and reading follow the same column positions as
 * Properties, and an insert writes the new row id back into the key. Unlike the profile DAO, it
 * keeps no DaoSession and attaches none to its entities.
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

import unnamed.RcKey;

public class DBRcKeyDao extends AbstractDao<RcKey, Long> {

    public static final String TABLENAME = "RC_KEY";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A nullable INTEGER. createTable declares no foreign key on it, so no REMOTE_CONTROL row
         * has to exist for a given value.
         */
        public final static Property RemoteControlId = new Property(1, Long.class, "remoteControlId", false, "REMOTE_CONTROL_ID");
        public final static Property KeyCode = new Property(2, int.class, "keyCode", false, "KEY_CODE");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property LongPress = new Property(4, boolean.class, "longPress", false, "LONG_PRESS");
        public final static Property Is_default = new Property(5, boolean.class, "is_default", false, "IS_DEFAULT");
    }

    public DBRcKeyDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed to the base class only; no field keeps it.
     */
    public DBRcKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RC_KEY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"REMOTE_CONTROL_ID\" INTEGER," +
                "\"KEY_CODE\" INTEGER NOT NULL ," +
                "\"ACTION\" TEXT," +
                "\"LONG_PRESS\" INTEGER NOT NULL ," +
                "\"IS_DEFAULT\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RC_KEY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RcKey entity) {
        // Cleared first so values from the previous key cannot carry into this one through a
        // reused statement; a null field below stays unbound and is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long remoteControlId = entity.getRemoteControlId();
        if (remoteControlId != null) {
            stmt.bindLong(2, remoteControlId);
        }
        // KEY_CODE is a NOT NULL int, so it is always bound, 0 included.
        stmt.bindLong(3, entity.getKeyCode());
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(4, action);
        }
        // Both flags are always bound as 1 or 0 to fit their NOT NULL columns.
        stmt.bindLong(5, entity.getLongPress() ? 1L : 0L);
        stmt.bindLong(6, entity.getIsDefault() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RcKey entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RcKey readEntity(Cursor cursor, int offset) {
        RcKey entity = new RcKey();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RcKey entity, int offset) {
        // With offset 0 the columns are read as 0 _id, 1 REMOTE_CONTROL_ID, 2 KEY_CODE, 3 ACTION,
        // 4 LONG_PRESS and 5 IS_DEFAULT.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setRemoteControlId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // No null check, because the column is NOT NULL in the schema above.
        entity.setKeyCode(cursor.getInt(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLongPress(cursor.getShort(offset + 4) != 0);
        entity.setIsDefault(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(RcKey entity, long rowId) {
        // Copies SQLite's row id into the key so it can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RcKey entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RcKey entity) {
        // Throws NullPointerException on a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
