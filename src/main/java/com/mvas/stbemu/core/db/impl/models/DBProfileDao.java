/*
 * Maps ProfileEntity to the PROFILE table for greenDAO: an id, a name, a portal address and a
 * current flag. Writing and reading go by column position, so Properties ordinals, createTable
 * column order, bind indexes and cursor offsets must stay in step. An insert copies the new row id
 * back into the entity, and every entity this DAO attaches receives the DaoSession.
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

import unnamed.ProfileEntity;

public class DBProfileDao extends AbstractDao<ProfileEntity, Long> {

    public static final String TABLENAME = "PROFILE";

    /**
     * Each ordinal is a column index: bindValues uses the ordinal plus one, and readEntity uses
     * the offset plus the ordinal.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortalUrl = new Property(2, String.class, "portalUrl", false, "PORTAL_URL");
        public final static Property IsCurrent = new Property(3, boolean.class, "isCurrent", false, "IS_CURRENT");
    }

    /**
     * Null when the one-argument constructor is used, in which case attachEntity hands null to
     * entities.
     */
    private DaoSession daoSession;

    public DBProfileDao(DaoConfig config) {
        super(config);
    }

    public DBProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing when PROFILE already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"PORTAL_URL\" TEXT," +
                "\"IS_CURRENT\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProfileEntity entity) {
        // Clearing stops a reused statement from keeping the last entity's values. A field skipped
        // below as null stays unbound, which SQLite stores as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound so SQLite picks the next AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String portalUrl = entity.getPortalUrl();
        if (portalUrl != null) {
            stmt.bindString(3, portalUrl);
        }
        // Always bound, since IS_CURRENT is NOT NULL; true becomes 1 and false becomes 0.
        stmt.bindLong(4, entity.getIsCurrent() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProfileEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(ProfileEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ProfileEntity readEntity(Cursor cursor, int offset) {
        ProfileEntity entity = new ProfileEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProfileEntity entity, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0, _id is column
        // 0, NAME 1, PORTAL_URL 2 and IS_CURRENT 3.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortalUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero value reads as true.
        entity.setIsCurrent(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ProfileEntity entity, long rowId) {
        // The row id from SQLite is written into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProfileEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ProfileEntity entity) {
        // No null check here, unlike getKey, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
