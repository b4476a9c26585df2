/*
 * Maps RemoteControl to the REMOTE_CONTROL table, which holds only an id and a name. Writing and
 * reading use the same column positions as Properties, and an insert writes the generated id back
 * into the entity. No DaoSession is kept or attached.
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

import unnamed.RemoteControl;

public class DBRemoteControlDao extends AbstractDao<RemoteControl, Long> {

    public static final String TABLENAME = "REMOTE_CONTROL";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public DBRemoteControlDao(DaoConfig config) {
        super(config);
    }

    public DBRemoteControlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is AUTOINCREMENT and NAME may be NULL; there is no other column.
        db.execSQL("CREATE TABLE " + constraint + "\"REMOTE_CONTROL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMOTE_CONTROL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RemoteControl entity) {
        // Cleared so a reused statement carries no value from the previous entity; a null name
        // stays unbound and is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RemoteControl entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RemoteControl readEntity(Cursor cursor, int offset) {
        RemoteControl entity = new RemoteControl();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RemoteControl entity, int offset) {
        // With offset 0, the id is column 0 and the name column 1; a larger offset reads the same
        // two columns further right in a joined cursor.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(RemoteControl entity, long rowId) {
        // The row id becomes the entity's id, so from then on the object matches its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RemoteControl entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RemoteControl entity) {
        // Unlike getKey, this has no null check.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
