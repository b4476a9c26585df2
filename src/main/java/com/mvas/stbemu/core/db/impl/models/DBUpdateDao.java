/*
 * Maps DbUpdate to the DB_UPDATE table: id, version id, version name, flavor, platforms, size,
 * hash, and two flags, downloaded and ignored. The seven nullable columns are bound only when
 * non-null and read back as null from SQL NULL, while the flags are always stored as 1 or 0. Like
 * the profile DAO, it keeps the DaoSession and attaches it to each entity it manages. An insert
 * writes the new row id back into the entity.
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

import unnamed.DbUpdate;

public class DBUpdateDao extends AbstractDao<DbUpdate, Long> {

    public static final String TABLENAME = "DB_UPDATE";

    /**
     * Ordinals 0 to 8 are column positions: the bind index is the ordinal plus one and the cursor
     * column is the offset plus the ordinal, so all of them must change together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version_id = new Property(1, Integer.class, "version_id", false, "VERSION_ID");
        public final static Property VersionName = new Property(2, String.class, "versionName", false, "VERSION_NAME");
        public final static Property Flavor = new Property(3, String.class, "flavor", false, "FLAVOR");
        public final static Property Platforms = new Property(4, String.class, "platforms", false, "PLATFORMS");
        public final static Property Size = new Property(5, Long.class, "size", false, "SIZE");
        public final static Property Hash = new Property(6, String.class, "hash", false, "HASH");
        public final static Property Downloaded = new Property(7, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Is_ignored = new Property(8, boolean.class, "is_ignored", false, "IS_IGNORED");
    }

    /**
     * Set only by the two-argument constructor; otherwise attachEntity hands entities null.
     */
    private DaoSession daoSession;

    public DBUpdateDao(DaoConfig config) {
        super(config);
    }

    public DBUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only DOWNLOADED and IS_IGNORED are NOT NULL; every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_UPDATE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"VERSION_ID\" INTEGER," +
                "\"VERSION_NAME\" TEXT," +
                "\"FLAVOR\" TEXT," +
                "\"PLATFORMS\" TEXT," +
                "\"SIZE\" INTEGER," +
                "\"HASH\" TEXT," +
                "\"DOWNLOADED\" INTEGER NOT NULL ," +
                "\"IS_IGNORED\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_UPDATE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbUpdate entity) {
        // Clearing first matters because each nullable field below is skipped when null; without
        // it, a reused statement would keep the previous update's value in that slot.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer versionId = entity.getVersionId();
        if (versionId != null) {
            // The Integer is unboxed and widened to long; SQLite keeps both in one INTEGER column.
            stmt.bindLong(2, versionId);
        }
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
        String flavor = entity.getFlavor();
        if (flavor != null) {
            stmt.bindString(4, flavor);
        }
        String platforms = entity.getPlatforms();
        if (platforms != null) {
            stmt.bindString(5, platforms);
        }
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(6, size);
        }
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(7, hash);
        }
        // Flags are bound unconditionally, true as 1 and false as 0.
        stmt.bindLong(8, entity.getDownloaded() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsIgnored() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbUpdate entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(DbUpdate entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, then gives it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DbUpdate readEntity(Cursor cursor, int offset) {
        DbUpdate entity = new DbUpdate();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbUpdate entity, int offset) {
        // With offset 0: _id 0, VERSION_ID 1, VERSION_NAME 2, FLAVOR 3, PLATFORMS 4, SIZE 5, HASH
        // 6, DOWNLOADED 7, IS_IGNORED 8.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // getInt matches the Integer field; a NULL column gives null rather than 0.
        entity.setVersionId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setVersionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlavor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlatforms(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setHash(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value reads as true.
        entity.setDownloaded(cursor.getShort(offset + 7) != 0);
        entity.setIsIgnored(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(DbUpdate entity, long rowId) {
        // The id SQLite assigned is copied into the entity so it can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbUpdate entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DbUpdate entity) {
        // A null entity throws NullPointerException here, while getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
