/*
 * Stores and loads the app's local data in one SQLite database per user: profiles, talk groups, a
 * PTT table and a message table per talk group, unsent GPS points and events. Each read or write
 * also updates the application-wide DataCache, so cached objects follow what is in the database.
 * The `db`, `dbHelper` and `dbName` fields hold that state, and `openDb` must succeed first; until
 * then most methods return early with an empty list, null or -1. A table code picks the table: 1
 * or 2 for `profiletable` or `rc_profiletable`, and 3 or 4 for `talkgrouptable` or
 * `rc_talkgrouptable`. The `fill*FromCursor` helpers turn a row back into an object, and their
 * column mapping must stay in step with the matching insert method.
 */
package com.bellenix.rtv.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.event.BaseEvent;
import com.bellenix.rtv.data.event.GpsEvent;
import com.bellenix.rtv.data.event.PcMissedEvent;
import com.bellenix.rtv.data.event.PicShareEvent;
import com.bellenix.rtv.data.event.SysNoticeEvent;
import com.bellenix.rtv.data.event.TxtEvent;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.im.IMDataCallRecord;
import com.bellenix.rtv.data.im.IMDataFile;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.support.message.GpsPoint;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.KeyValueList;
import com.bellenix.rtv.utils.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public final class DBDao {
    /**
     * Non-null only while a database is open; `openDb` and `closeDb` use it as the open marker.
     */
    DataDbHelper dbHelper = null;
    /**
     * Handle that every query uses; null means no database is open, and most methods then return
     * without touching storage.
     */
    SQLiteDatabase db = null;
    /**
     * Name passed to the last `openDb` call; `openDb` compares against it so it does not reopen
     * the same database.
     */
    String dbName = null;

    /**
     * Returns false for uid 0 without changing any state, and true at once if a helper is open for
     * the same name. Otherwise it closes the current database, which clears the cache, then opens
     * a writable database for the new name. On SQLiteException both handles are reset to null and
     * false is returned.
     */
    final boolean openDb(int uid, String dbName) {
        if (uid == 0) {
            Logger.log("DBDao", "INVALID uid, no DB need");
            return false;
        }

        if (dbHelper != null && this.dbName != null && this.dbName.equals(dbName)) {
            Logger.log("DBDao", "already open.");
            return true;
        }

        // Stored before the open attempt, so after a failure `dbName` holds the failed name while
        // `dbHelper` is null. The check above also needs `dbHelper`, so a retry with the same name
        // really reopens.
        this.dbName = dbName;

        try {
            // Closing first releases the old helper and drops cached objects read from the old
            // database before rows of the new one are cached.
            closeDb();

            dbHelper = new DataDbHelper(this.dbName, MyApplication.getInstance());
            db = dbHelper.getWritableDatabase();
            Logger.log("DBDao", "db open: "+db.getPath());
        } catch (SQLiteException e) {
            dbHelper = null;
            db = null;
            return false;
        }

        return true;
    }

    /**
     * Does nothing when no helper is open. The writable database is fetched here to log its path
     * before the helper is closed. Both handles become null, so later calls take their no-database
     * branches.
     */
    final void closeDb() {
        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();
            Logger.log("DBDao", "db close: "+db.getPath());

            dbHelper.close();
            dbHelper = null;
            db = null;
            // The whole cache is cleared, so no cached profile, group or message outlives the
            // database it was read from.
            MyApplication.getDataAccessor().dataManager.getCache().clearAll();
        }
    }

    /**
     * Copies each ImageConfig field into a column whose name differs from the field, for example
     * author into phone and width into dcgid. Code 1 writes `profiletable` and 2 writes
     * `rc_profiletable`; any other code inserts nothing and leaves the cache alone.
     */
    final void insertProfile(ImageConfig profile, int table) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("uid", profile.id);
            values.put("phone", profile.author);
            values.put("name", profile.summary);
            values.put("picfilename", profile.getPicFile());
            values.put("dcgid", profile.width);
            values.put("rank", profile.height);
            values.put("priority", profile.orientation);
            values.put("admin", profile.quality);
            values.put("flag", profile.retries);
            values.put("orgid", profile.endPos);
            values.put("defaulttg", profile.startPos);
            values.put("state", profile.mode);
            values.put("timestamp", profile.pictureIndex);

            long rowid = -1;
            if (table == 1) {
                rowid = db.insert("profiletable", null, values);
            } else if (table == 2) {
                rowid = db.insert("rc_profiletable", null, values);
            }

            // insert returns -1 on failure, so the profile reaches the cache only when a row was
            // really added.
            if (rowid != -1) {
                MyApplication.getDataAccessor().dataManager.getCache().addTask(profile);
            }
        }
    }

    /**
     * Writes only the columns whose change flag is set, to rows matching `profile.id`. It does
     * nothing unless `parentGid` is positive and a database is open. For example, with only
     * `summaryDirty` and `heightDirty` set, the UPDATE sets just name and rank.
     */
    final void updateProfile(int parentGid, ImageConfig profile, int table) {
        if (db == null || parentGid <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Any code other than 2 selects `profiletable` here, while `insertProfile` needs exactly
        // 1.
        String TABLE = "profiletable";
        if (table == 2) {
            TABLE = "rc_profiletable";
        }

        String where = "uid=?";
        String[] args = { String.valueOf(profile.id) };
        int n = 0;

        if (profile.authorDirty) {
            values.put("phone", profile.author);
        }

        if (profile.summaryDirty) {
            values.put("name", profile.summary);
        }

        // The picture column follows `picChanged` rather than a `*Dirty` flag like the other
        // columns.
        if (profile.picChanged) {
            values.put("picfilename", profile.getPicFile());
        }

        if (profile.widthDirty) {
            values.put("dcgid", profile.width);
        }

        if (profile.heightDirty) {
            values.put("rank", profile.height);
        }

        if (profile.orientationDirty) {
            values.put("priority", profile.orientation);
        }

        if (profile.qualityDirty) {
            values.put("admin", profile.quality);
        }

        if (profile.retriesDirty) {
            values.put("flag", profile.retries);
        }

        if (profile.endPosDirty) {
            values.put("orgid", profile.endPos);
        }

        if (profile.startPosDirty) {
            values.put("defaulttg", profile.startPos);
        }

        if (profile.modeDirty) {
            values.put("state", profile.mode);
        }

        if (profile.indexDirty) {
            values.put("timestamp", profile.pictureIndex);
        }

        // SQLiteDatabase.update rejects empty ContentValues, so when no flag is set the update is
        // skipped and only logged.
        if (values.size() > 0) {
            n = db.update(TABLE, values, where, args);
            // One row is expected per uid. Zero or several matches are only logged. On exactly
            // one, `readProfile` reloads the row, which clears the change flags and refreshes the
            // cache entry.
            if (n != 1) {
                Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdateProfile: affected %d rows for uid %d. %s", n, profile.id, TABLE));
            } else {
                readProfile(profile, table);
            }
        } else {
            Logger.log("DBDao", "dbUpdateProfile nothing to update");
        }
    }

    /**
     * Returns the row's `_id` from `fillProfileFromCursor`. It returns -1 when no database is
     * open, the profile is null, no row matches or the read throws; a column missing from
     * `getColumnIndexOrThrow` lands in the catch. On a hit it resets the change flags, caches the
     * profile and reads the talk group with the same id.
     */
    public final int readProfile(ImageConfig profile, int table) {
        if (db == null || profile == null) {
            return -1;
        }

        String where = "uid=?";
        String[] args = {String.valueOf(profile.id)};

        String TABLE = "profiletable";
        if (table == 2) {
            TABLE = "rc_profiletable";
        }

        Cursor cur = null;
        int result = -1;
        try {
            cur = db.query(TABLE, null, where, args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                result = fillProfileFromCursor(profile, cur);
                profile.resetChanges();
                MyApplication.getDataAccessor().dataManager.getCache().addTask(profile);

                // The profile table code (1 or 2) is passed on. `readTalkGroup` maps any code but
                // 4 to `talkgrouptable` and runs its cache step only for 3, so this read queries
                // `talkgrouptable` without touching the cache.
                StreamConfig tg = new StreamConfig();
                tg.setId(profile.id);
                readTalkGroup(tg, table);
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Logger.log(100, "DBDao", String.format("dbReadProfile cannot find uid(%d) %s", profile.id, TABLE));
            result = -1;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Code 1 pages `profiletable`. Any other code reads all of `rc_profiletable`, and offset and
     * limit are then not used. It returns an empty list when no database is open and null when the
     * read throws, so callers can tell "nothing" from "failed".
     */
    public final ArrayList<ImageConfig> readProfileList(int offset, int limit, int table) {
        ArrayList<ImageConfig> dataList = new ArrayList<ImageConfig>();
        if (db == null) {
            return dataList;
        }

        String TABLE = "rc_profiletable";
        String query = "select * from " + TABLE;

        if (table == 1) {
            TABLE = "profiletable";
            query = "select * from " + TABLE;
            query += " limit " + String.valueOf(limit);
            // Offset is 1-based: offset 1 with limit 20 becomes LIMIT 20 OFFSET 0, rows 1 to 20.
            // Offset 0 gives OFFSET -1, which SQLite treats as 0.
            query += " offset " + String.valueOf(offset - 1);
        }

        Cursor cur = null;
        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    ImageConfig profile = new ImageConfig();
                    fillProfileFromCursor(profile, cur);
                    profile.resetChanges();
                    // Rows with mode 2 are neither listed nor cached. Of the rest, code 1 lists
                    // only height 0 and other codes list only height above 0. Every non-mode-2 row
                    // is cached, even when this filter keeps it out of the list.
                    if (profile.mode != 2) {
                        if (table == 1) {
                            if (profile.height == 0) {
                                dataList.add(profile);
                            }
                        } else if (profile.height > 0) {
                            dataList.add(profile);
                        }

                        MyApplication.getDataAccessor().dataManager.getCache().addTask(profile);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(100, "DBDao", String.format("dbReadProfileList failed, %s", TABLE));
            dataList.clear();
            // Returns null here, so the caller never gets a partly filled list after a failure.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Queries first so the result is true only when a row with this uid existed; the delete then
     * removes every row with that uid. The cache entry is removed only for code 1. If `db` is null
     * the query throws and the catch returns false.
     */
    public final boolean deleteProfile(int uid, int table) {
        Cursor cur = null;
        boolean result = false;
        String where = "uid=?";
        String[] args = {String.valueOf(uid)};

        String TABLE = "profiletable";
        if (table == 2) {
            TABLE = "rc_profiletable";
        }

        try {
            cur = db.query(TABLE, null, where, args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                db.delete(TABLE, where, args);
                if (table == 1) {
                    MyApplication.getDataAccessor().dataManager.getCache().removeTask(uid);
                }
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Logger.log(60, "DBDao", String.format(Locale.US, "dbDelProfile failed for tgid(%d) table(%s)", uid, TABLE));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    // TableTG operations
    public final void insertTalkGroup(StreamConfig tg, int table) {
        // Code 3 inserts into `talkgrouptable` and caches the group on success; code 4 inserts
        // into `rc_talkgrouptable` without caching. After that, whenever a database is open and
        // whatever the code or insert result, the group's PTT table and message table are created.
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("tgid", tg.id);
        values.put("tgname", tg.getName());
        values.put("tgmemlist", tg.getPayloadText());
        values.put("tgreadptt", tg.getReadPtt());
        values.put("tgflag", tg.getBitmask());
        values.put("tgowner", tg.getActiveIndex());
        values.put("tgright", tg.resolveSignalStrength());
        values.put("rank", tg.getRank());
        values.put("state", tg.getState());
        values.put("newimnum", tg.getUnreadCount());
        values.put("timestamp", tg.getCodecType());

        long rowid = -1;
        if (table == 3) {
            rowid = db.insert("talkgrouptable", null, values);
            if (rowid != -1) {
                MyApplication.getDataAccessor().dataManager.getCache().addProfile(tg);
            }
        } else if (table == 4) {
            rowid = db.insert("rc_talkgrouptable", null, values);
        }

        // The columns here are the ones `fillPttFromCursor` reads. The tgid column lets a row name
        // a group other than the table's own, which `readPtt` and `readTgPttInfo` filter on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PttTable.getTableName(tg.id) +
                " (_id INTEGER PRIMARY KEY," +
                "pttid INTEGER," +
                "pttcallerid INTEGER," +
                "ptttime TEXT," +
                "pttfilename TEXT," +
                "ptttotalframes INTEGER," +
                "pttmaxrecv INTEGER," +
                "pttmissed TEXT," +
                "pttcodec INTEGER," +
                "pttstt TEXT," +
                "pttnrtvflag INTEGER," +
                "pttstatus INTEGER," +
                "tgid INTEGER" +
                " )");

        // On waterproof devices the message table is built with id 0 instead of the group's id.
        // `insertIm` builds it from `data.state`.
        db.execSQL(MessageTable.createTableSql(DeviceUtils.isWaterproofDevice() ? 0 : tg.id));
    }

    /**
     * Each boolean accessor guards one column, so only the columns it marks are written. For
     * example, with `isVisible` and `isMuted` true, only tgname and state are updated. Code 4
     * targets `rc_talkgrouptable` and any other code `talkgrouptable`. Nothing happens unless
     * `parentGid` is positive.
     */
    public final void updateTalkGroup(int parentGid, StreamConfig tg, int table) {
        if (parentGid <= 0 || db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        String TABLE = "talkgrouptable";
        if (table == 4) {
            TABLE = "rc_talkgrouptable";
        }

        String where = "tgid=?";
        String[] args = {String.valueOf(tg.id)};
        int n = 0;

        if (tg.isVisible()) {
            values.put("tgname", tg.getName());
        }

        if (tg.isLocked()) {
            values.put("tgmemlist", tg.getPayloadText());
        }

        if (tg.isActive()) {
            values.put("tgreadptt", tg.getReadPtt());
        }

        if (tg.isSelected()) {
            values.put("tgflag", tg.getBitmask());
        }

        if (tg.isPaused()) {
            values.put("tgowner", tg.getActiveIndex());
        }

        if (tg.isLive()) {
            values.put("tgright", tg.resolveSignalStrength());
        }

        if (tg.isRecording()) {
            values.put("rank", tg.getRank());
        }

        if (tg.isMuted()) {
            values.put("state", tg.getState());
        }

        // The codec column follows the `codecDirty` field directly instead of an accessor like the
        // other columns.
        if (tg.codecDirty) {
            values.put("timestamp", tg.getCodecType());
        }

        if (tg.isSharing()) {
            values.put("newimnum", tg.getUnreadCount());
        }

        if (values.size() > 0) {
            n = db.update(TABLE, values, where, args);
            if (n != 1) {
                Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdateTG: affected %d rows for uid %d.", n, tg.id));
            } else {
                // `readTalkGroup` caches only when the cache has no entry for this id, so
                // `addProfile` follows to refresh an existing entry after the reload.
                if (table == 3) {
                    readTalkGroup(tg, table);

                    MyApplication.getDataAccessor().dataManager.getCache().addProfile(tg);
                }
            }

        } else {
            Logger.log("DBDao", "dbUpdateTG nothing to update");
        }
    }

    /**
     * Returns the row's `_id`, or -1 when no database is open, `tg` is null, nothing matches or
     * the read throws. On a hit it resets the change flags. Code 4 reads `rc_talkgrouptable`; any
     * other code reads `talkgrouptable`.
     */
    public final int readTalkGroup(StreamConfig tg, int table) {
        if (db == null) {
            return -1;
        }

        if (tg == null) {
            return -1;
        }

        String where = "tgid=?";
        String[] args = {String.valueOf(tg.id)};
        String TABLE = "talkgrouptable";

        if (table == 4) {
            TABLE = "rc_talkgrouptable";
        }

        Cursor cur = null;
        int result = -1;
        try {
            cur = db.query(TABLE, null, where, args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                result = fillTalkGroupFromCursor(tg, cur);
                tg.resetChanges();
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Logger.log(100, "DBDao", String.format("dbReadTG failed for tgid(%d) %s", tg.id, TABLE));
            result = -1;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // For code 3 the cache is filled only when the row was found and no entry exists yet; the
        // latest PTT details are loaded first so the cached group carries them. An existing cache
        // entry is left untouched.
        if (table == 3) {
            StreamConfig oldProfile = MyApplication.getDataAccessor().dataManager.getCache().getProfile(tg.id);
            if (result > 0 && oldProfile == null) {
                readTgPttInfo(tg.id, tg);
                MyApplication.getDataAccessor().dataManager.getCache().addProfile(tg);
            } 
        }

        return result;
    }

    /**
     * Returns true only if a row with this tgid existed. It then deletes the row and drops the
     * group's PTT and message tables for both codes. For code 3 it also deletes the group's rows
     * from `tgaccesstable` and removes the cache entry. If `db` is null the query throws and the
     * result is false.
     */
    public final boolean deleteTalkGroup(int tgid, int table) {
        Cursor cur = null;
        boolean result = false;
        String where = "tgid=?";
        String[] args = {String.valueOf(tgid)};

        String TABLE = "talkgrouptable";
        if (table == 4) {
            TABLE = "rc_talkgrouptable";
        }

        try {
            cur = db.query(TABLE, null, where, args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                db.delete(TABLE, where, args);
                db.execSQL("DROP TABLE IF EXISTS " + PttTable.getTableName(tgid));
                db.execSQL("DROP TABLE IF EXISTS " + ImTable.getTableName(tgid));
                if (table == 3) {
                    String[] tgArgs = {String.valueOf(tgid)};
                    // The inner try means a failed delete in `tgaccesstable` is only logged; the
                    // cache entry is still removed and true returned.
                    try {
                        db.delete("tgaccesstable", where, tgArgs);
                    } catch (Exception e) {
                        Logger.log(60, "DBDao", String.format(Locale.US, "dbDelTgFactor failed for tgid %d", tgid));
                    }

                    MyApplication.getDataAccessor().dataManager.getCache().removeProfile(tgid);
                }
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Logger.log(60, "DBDao", String.format(Locale.US, "dbDelTG failed for tgid(%d) table(%s)", tgid, TABLE));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Code 3 pages `talkgrouptable` with the same 1-based offset as the other list reads; any
     * other code reads all of `rc_talkgrouptable` with no paging. Only code 3 caches the groups.
     * It returns an empty list when no database is open and null when the read throws.
     */
    final ArrayList<StreamConfig> readTalkGroupList(int offset, int limit, int table) {
        ArrayList<StreamConfig> dataList = new ArrayList<StreamConfig>();
        if (db == null) {
            return dataList;
        }

        String query = "select * from " + "talkgrouptable";
        String TABLE = "talkgrouptable";
        if (table == 3) {
            query += " limit " + String.valueOf(limit);
            query += " offset " + String.valueOf(offset - 1);
        } else {
            TABLE = "rc_talkgrouptable";
            query = "select * from " + "rc_talkgrouptable";
        }

        Cursor cur = null;
        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    StreamConfig item = new StreamConfig();
                    fillTalkGroupFromCursor(item, cur);
                    // `item.id` is passed as both arguments, so `readTgPttInfo` reads the newest
                    // row of the group's own PTT table with no tgid filter. It catches its own
                    // exceptions, so a missing PTT table leaves those fields unset without ending
                    // the list.
                    readTgPttInfo(item.id, item);
                    item.resetChanges();
                    dataList.add(item);
                    if (table == 3) {
                        MyApplication.getDataAccessor().dataManager.getCache().addProfile(item);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(100, "DBDao", "dbReadTGList failed " + TABLE);
            dataList.clear();
            dataList = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Builds a map from tgid to the timestamp column. With `check` false every row is included;
     * with `check` true only ids for which `StreamConfig.isValidId` returns false are kept. On an
     * exception the entries added so far are still returned.
     */
    public final KeyValueList readTalkGroupIdList(int table, boolean check) {
        Cursor cur = null;
        KeyValueList dataList = new KeyValueList();
        if (db == null) {
            return dataList;
        }

        String TABLE = "talkgrouptable";
        if (table == 4) {
            TABLE = "rc_talkgrouptable";
        }

        String query = "select tgid, timestamp from " + TABLE;
        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    int tgid = cur.getInt(cur.getColumnIndexOrThrow("tgid"));
                    int index = cur.getInt(cur.getColumnIndexOrThrow("timestamp"));
                    if (!check || !StreamConfig.isValidId(tgid)) {
                        dataList.put(tgid, index);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", String.format(Locale.US, "dbReadAllTGIdList failed for %s", TABLE));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Same shape as the group id map: uid to timestamp for every profile row, with code 2 reading
     * `rc_profiletable` and any other code `profiletable`. A failure part way returns what was
     * gathered.
     */
    public final KeyValueList readProfileIdList(int table) {
        Cursor cur = null;
        KeyValueList dataList = new KeyValueList();
        if (db == null) {
            return dataList;
        }

        String TABLE = "profiletable";
        if (table == 2) {
            TABLE = "rc_profiletable";
        }

        String query = "select uid, timestamp from " + TABLE;
        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    int uid = cur.getInt(cur.getColumnIndexOrThrow("uid"));
                    int index = cur.getInt(cur.getColumnIndexOrThrow("timestamp"));
                    dataList.put(uid, index);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", String.format(Locale.US, "dbReadAllPFIdList failed for %s", TABLE));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    // PTT Table
    public final int readPtt(int tg_id, ChannelConfig2 item) {
        // Finds the item by pttid in the PTT table of `tg_id`. When the item's tgid is non-zero
        // and differs from `tg_id`, the tgid column is matched too. Example: with `tg_id` 5, an
        // item tgid of 0 or 5 gives "pttid=?", while 7 gives "pttid=? and tgid=?" with args id and
        // 7. On a hit it caches the item under `tg_id` and returns its `_id`; otherwise it returns
        // -1.
        if (db == null) {
            return -1;
        }

        if (item == null) {
            return -1;
        }

        boolean internal = (item.getTgid() == 0 || item.getTgid() == tg_id);
        ContentValues values = new ContentValues();
        String where = null;
        String[] args = null;

        where = "pttid=?";
        if (!internal) {
            where += " and tgid=?";
            args = new String[] {String.valueOf(item.id),String.valueOf(item.getTgid())};
        } else {
            args = new String[] {String.valueOf(item.id)};
        }

        String TABLE = PttTable.getTableName(tg_id);
        Cursor cur = null;
        int result = -1;
        try {
            cur = db.query(TABLE, null, where, args, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                result = fillPttFromCursor(item, cur);
                item.resetChanges();
                MyApplication.getDataAccessor().dataManager.getCache().putSlot(tg_id, item);
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", String.format(Locale.US, "dbReadPTT failed for pttid: %d, tgid (%d), tgid(%d)", item.id, item.getTgid(), tg_id));
            result = -1;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Reads the newest row of the tgid's PTT table by rowid and copies ptttime into the end time
     * and pttid into the rate index. It returns true only if a row was found.
     */
    public final boolean readTgPttInfo(int tgid, StreamConfig stream) {
        Cursor cur = null;
        boolean result = false;
        if (db == null) {
            return result;
        }

        // When `stream.id` is neither 0 nor the table's tgid, the query is narrowed to rows whose
        // tgid column equals `stream.id`.
        boolean internal = (stream.id == 0 || stream.id == tgid);

        String query = "select * from " + PttTable.getTableName(tgid);

        if (!internal) {
            query += " where tgid= " + String.valueOf(stream.id);
        }

        query += " order by rowid desc limit 1";

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                stream.setEndTime(cur.getString(cur.getColumnIndexOrThrow("ptttime")));
                stream.setRateIndex(cur.getInt(cur.getColumnIndexOrThrow("pttid")));
                result = true;
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", String.format(Locale.US, "dbReadTgPttInfo exception for tgid(%d) in table (%s)", stream.id, PttTable.getTableName(tgid)));
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Runs in two stages. First all rows of the group's PTT table are deleted. Only if that
     * succeeds, the group's SlotHistory is taken out of the cache and the file named by each item
     * is deleted. It returns true whenever the row delete succeeded, because a failure in the
     * second stage is only logged and leaves the result true.
     */
    final boolean cleanPtt(int tgid) {
        boolean result = false;

        try { 
            db.delete(PttTable.getTableName(tgid), null, null);
            result = true;
        } catch (Exception e) {
            Logger.log(60, "DBDao", String.format(Locale.US, "dbCleanPTT failed for tgid %d", tgid));
        }

        if (result) {
            try { 
                DataCache cache = MyApplication.getDataAccessor().dataManager.getCache();
                SlotHistory history;
                // The history is read and removed from the map in one locked step, so other
                // threads no longer find it. Files are deleted after the lock is released.
                synchronized (cache.slotHistories) {
                    history = (SlotHistory) cache.slotHistories.get(tgid);
                    cache.slotHistories.delete(tgid);
                }
                if (history != null) {
                    for (int i = 0; i < history.size(); i++) {
                        ChannelConfig2 item = history.getSlotAt(i);
                        if (item.getFileName() != null) {
                            // `Context.deleteFile` removes a file by name from the app's private
                            // files directory; items without a file name are skipped.
                            MyApplication.getInstance().deleteFile(item.getFileName());
                        }
                    }

                    history.clear();
                }

                result = true;
            } catch (Exception e) {
                Logger.log(60, "DBDao", String.format(Locale.US, "dbCleanPTT failed for tgid %d", tgid));
            }
        } 

        return result;
    }

    /**
     * With `desc` true rows come newest first by rowid; with false there is no ORDER BY, so
     * SQLite's natural order applies. Offset is 1-based as in the other list reads. Each item is
     * cached under `tgid`. It returns an empty list when no database is open and null when the
     * read throws.
     */
    final ArrayList<ChannelConfig2> readPttList(int tgid, int offset, int limit, boolean desc) {
        Cursor cur = null;
        ArrayList<ChannelConfig2> dataList = new ArrayList<ChannelConfig2>();
        if (db == null) {
            return dataList;
        }

        String query = "select * from " + PttTable.getTableName(tgid);
        if (desc) {
            query += " order by rowid desc";
        }

        query += " limit " + String.valueOf(limit);
        query += " offset " + String.valueOf(offset - 1);

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    ChannelConfig2 item = new ChannelConfig2();
                    fillPttFromCursor(item, cur);
                    item.resetChanges();
                    MyApplication.getDataAccessor().dataManager.getCache().putSlot(tgid, item);
                    dataList.add(item);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", "dbReadPTTList failed");
            dataList.clear();
            dataList = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    // GPS table
    public final ArrayList<GpsPoint> readGpsUnsent() {
        // Returns null when no database is open, when the table has no rows and when the read
        // throws. A non-null result therefore holds at least one point.
        ArrayList<GpsPoint> pointList = null;
        Cursor cur = null;
        if (db == null) {
            return pointList;
        }

        try {
            cur = db.query("gpsunsendtable", null, null, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                pointList = new ArrayList<GpsPoint>();
                do {
                    GpsPoint item = new GpsPoint();
                    // The version is stored as an integer column and narrowed back to a byte.
                    item.version = (byte) cur.getInt(cur.getColumnIndexOrThrow("gpsver"));
                    item.time = cur.getInt(cur.getColumnIndexOrThrow("gpstime"));
                    item.lat = cur.getDouble(cur.getColumnIndexOrThrow("gpslatitude"));
                    // The longitude column name must stay exactly as `insertGps` writes it, or
                    // `getColumnIndexOrThrow` throws and the whole read returns null.
                    item.lng = cur.getDouble(cur.getColumnIndexOrThrow("pgslongtitude"));
                    pointList.add(item);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(100, "DBDao", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return pointList;
    }

    /**
     * Returns false only when the insert itself reports failure; with no database open it returns
     * true without storing anything.
     */
    public final boolean insertGps(GpsPoint point) {
        if (db == null) {
            return true;
        }

        ContentValues values = new ContentValues();
        values.put("gpsver", point.version);
        values.put("gpstime", point.time);
        values.put("gpslatitude", point.lat);
        values.put("pgslongtitude", point.lng);

        long rowid = -1;
        rowid = db.insert("gpsunsendtable", null, values);
        if (rowid == -1) {
            return false;
        }

        return true;
    }

    /**
     * Deletes every unsent point and returns true only if at least one row went. An empty table
     * gives false, and a null `db` throws inside the try and also gives false.
     */
    public final boolean deleteGpsUnsent() {
        boolean result = false;
        try {
            int row = db.delete("gpsunsendtable", null, null);
            if (row > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", e);
        }

        return result;
    }

    // TABLE_TG_IM
    public final void insertIm(IMData data) {
        // Stores the message in the table chosen by `data.state` and creates that table first, so
        // the first message for a state does not fail on a missing table. Fields map to columns
        // with other names, for example start time to immsgid and subtype to imcallerid. On
        // success the row id becomes the local id, which `updateIm` needs.
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("immsgid", data.getStartTime());
        values.put("imcallerid", data.getSubtype());
        values.put("imtype", data.getType());
        values.put("imtatus", data.getFlags());
        values.put("imsendtime", data.getSendTime());
        values.put("imrecvtime", data.getRecvTime());

        byte[] b = data.getPayload();
        // On waterproof devices the blob is prefixed with the target id as a 4-byte big-endian int
        // (ByteBuffer's default order). A 3-byte payload becomes a 7-byte blob, and a null payload
        // a 4-byte blob. `fillImFromCursor` strips the prefix, so the two must change together.
        if (DeviceUtils.isWaterproofDevice()) {
            ByteBuffer bf;
            if (b != null) {
                bf = ByteBuffer.allocate(b.length + 4);
                bf.putInt(data.resolveTargetId());
                bf.put(b);
            } else {
                bf = ByteBuffer.allocate(4);
                bf.putInt(data.resolveTargetId());
            }
            b = bf.array();
        }
        values.put("imcontent", b);

        db.execSQL(MessageTable.createTableSql(data.state));
        long rowid = db.insert(ImTable.getTableName(data.state), null, values);
        if (rowid != -1) {
            data.setLocalId(rowid);
            MyApplication.getDataAccessor().dataManager.getCache().addBucketEntry(data);
        } else {
            Logger.log(100, "DBDao", "dbAddIM fail");
        }
    }

    /**
     * Needs the positive local id set by `insertIm` or a read, and rewrites only the status and
     * message id columns of that row. The cache entry is refreshed even when the update did not
     * hit exactly one row.
     */
    public final void updateIm(IMData data) {
        if (db == null || data == null) {
            return;
        }

        if (data.getLocalId() <= 0) {
            return;
        }

        String TABLE = ImTable.getTableName(data.state);
        ContentValues values = new ContentValues();
        String where = "_id=?";
        String[] args = {String.valueOf(data.getLocalId())};
        int n = 0;
        values.put("imtatus", data.getFlags());
        values.put("immsgid", data.getStartTime());
        n = db.update(TABLE, values, where, args);
        if (n != 1) {
            Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdateIM: affected %d rows for id(%d).", n, data.getStartTime()));
        }

        MyApplication.getDataAccessor().dataManager.getCache().addBucketEntry(data);
    }

    /**
     * Lists messages newest first by rowid with a 1-based offset. imtype picks the class: 0 text,
     * 1 file, 2 system notice, 3 call record. Rows of any other type are logged and left out of
     * both the list and the cache. It returns an empty list when no database is open and null when
     * the read throws.
     */
    public final ArrayList<IMData> readImList(int tgid, int offset, int limit) {
        Cursor cur = null;
        ArrayList<IMData> dataList = new ArrayList<IMData>();
        if (db == null) {
            return dataList;
        }

        String query = "select * from " + ImTable.getTableName(tgid);
        query += " order by rowid desc";
        query += " limit " + String.valueOf(limit);
        query += " offset " + String.valueOf(offset - 1);

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    IMData data = null;
                    int type = cur.getInt(cur.getColumnIndexOrThrow("imtype"));
                    switch (type) {
                        case 0: {
                            data = new IMDataText(tgid);
                        }
                        break;
                        case 1: {
                            data = new IMDataFile(tgid);
                        }
                        break;
                        case 2: {
                            data = new IMDataSysNotice(tgid);
                        }
                        break;
                        case 3: {
                            data = new IMDataCallRecord(tgid);
                        }
                        break;
                        default: {
                            Logger.log(100, "DBDao", "unknown IM type " + type);
                        }
                        break;
                    }

                    if (data != null) {
                        fillImFromCursor(data, cur);
                        dataList.add(data);
                        MyApplication.getDataAccessor().dataManager.getCache().addBucketEntry(data);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", "dbReadIMList failed");
            dataList.clear();
            dataList = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Fetches one message by row id. The do-while(false) body runs exactly once, so only the first
     * row is used. It returns null when no database is open, no row matches, the type is unknown
     * or the read throws.
     */
    public final IMData readImById(int tgid, long id) {
        Cursor cur = null;
        IMData data = null;
        if (db == null) {
            return data;
        }

        String query = "select * from " + ImTable.getTableName(tgid);
        query += " where _id = " + id;

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    int type = cur.getInt(cur.getColumnIndexOrThrow("imtype"));
                    switch (type) {
                        case 0: {
                            data = new IMDataText(tgid);
                        }
                        break;
                        case 1: {
                            data = new IMDataFile(tgid);
                        }
                        break;
                        case 2: {
                            data = new IMDataSysNotice(tgid);
                        }
                        break;
                        case 3: {
                            data = new IMDataCallRecord(tgid);
                        }
                        break;
                        default: {
                            Logger.log(100, "DBDao", "unknown IM type " + type);
                        }
                        break;
                    }

                    if (data != null) {
                        fillImFromCursor(data, cur);
                        MyApplication.getDataAccessor().dataManager.getCache().addBucketEntry(data);
                    }
                }

                while (false);
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", "dbReadIMList failed");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return data;
    }

    /**
     * Matches on the message id column, which can match several rows; as in `readImById`, only the
     * first row the cursor returns is turned into an object.
     */
    public final IMData readImByMsgId(int tgid, long msgid) {
        Cursor cur = null;
        IMData data = null;
        if (db == null) {
            return data;
        }

        String query = "select * from " + ImTable.getTableName(tgid);
        query += " where immsgid = " + msgid;

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    int type = cur.getInt(cur.getColumnIndexOrThrow("imtype"));
                    switch (type) {
                        case 0: {
                            data = new IMDataText(tgid);
                        }
                        break;
                        case 1: {
                            data = new IMDataFile(tgid);
                        }
                        break;
                        case 2: {
                            data = new IMDataSysNotice(tgid);
                        }
                        break;
                        case 3: {
                            data = new IMDataCallRecord(tgid);
                        }
                        break;
                        default: {
                            Logger.log(100, "DBDao", "unknown IM type " + type);
                        }
                        break;
                    }

                    if (data != null) {
                        fillImFromCursor(data, cur);
                        MyApplication.getDataAccessor().dataManager.getCache().addBucketEntry(data);
                    }
                }

                while (false);
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", "dbReadIMList failed");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return data;
    }

    // Event TABLE
    public final ArrayList<BaseEvent> readEventList() {
        // Reads the whole event table newest first, without paging. eventtype picks the class: 1
        // text, 2 missed call, 3 GPS, 4 system notice, 5 picture share. Unknown types are logged
        // and skipped. It returns an empty list when no database is open and null when the read
        // throws.
        Cursor cur = null;
        ArrayList<BaseEvent> dataList = new ArrayList<BaseEvent>();
        if (db == null) {
            return dataList;
        }

        String query = "select * from eventtable";
        query += " order by rowid desc";

        try {
            cur = db.rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {
                do {
                    BaseEvent data = null;
                    int type = cur.getInt(cur.getColumnIndexOrThrow("eventtype"));
                    switch (type) {
                        case 1: {
                            data = new TxtEvent();
                        }
                        break;
                        case 2: {
                            data = new PcMissedEvent();
                        }
                        break;
                        case 3: {
                            data = new GpsEvent();
                        }
                        break;
                        case 4: {
                            data = new SysNoticeEvent();
                        }
                        break;
                        case 5: {
                            data = new PicShareEvent();
                        }
                        break;
                        default:
                            Logger.log(100, "DBDao", "dbReadEventList unknown type " + type);
                            break;
                    }

                    if (data != null) {
                        // The row id is kept in `startedAt`, which `updateEvent` later uses as the
                        // key.
                        data.setStartedAt(cur.getLong(cur.getColumnIndexOrThrow("_id")));
                        data.setTime(cur.getLong(cur.getColumnIndexOrThrow("eventtime")));
                        data.setCount(cur.getInt(cur.getColumnIndexOrThrow("eventnumber")));
                        byte[] content = cur.getBlob(cur.getColumnIndexOrThrow("imcontent"));
                        // The blob in the imcontent column is what `insertEvent` produced with
                        // `serialize`, so `deserialize` must read that same layout.
                        data.deserialize(content);
                        dataList.add(data);
                        MyApplication.getDataAccessor().dataManager.getCache().addRecent(data);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Logger.log(60, "DBDao", "dbReadEventList failed");
            dataList.clear();
            dataList = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return dataList;
    }

    /**
     * Needs the positive row id stored in `startedAt`, and updates only the time and count
     * columns. The cache step runs even when the update did not hit exactly one row.
     */
    public final void updateEvent(BaseEvent data) {
        if (db == null || data == null) {
            return;
        }

        if (data.getStartedAt() <= 0) {
            return;
        }

        String TABLE = "eventtable";
        ContentValues values = new ContentValues();
        String where = "_id=?";
        String[] args = {String.valueOf(data.getStartedAt())};
        int n = 0;

        values.put("eventtime", data.getTime());
        values.put("eventnumber", data.getCount());
        n = db.update(TABLE, values, where, args);
        if (n != 1) {
            Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdateEvent: affected %d rows for rowid(%d).", n, data.getStartedAt()));
        }

        DataCache mCache = MyApplication.getDataAccessor().dataManager.getCache();
        //refresh recent list
        synchronized(mCache.recentList) {
            // `contains` and `remove` use BaseEvent's equality, and the event is then reinserted
            // at index 0, the most recent position, so it appears once at the front.
            if (mCache.recentList.contains(data)) {
                mCache.recentList.remove(data);
            } 
            
            mCache.recentList.add(0, data);
        }
    }

    /**
     * Serializes the event into the imcontent blob and, on success, stores the row id in
     * `startedAt` so `updateEvent` can find the row. The event is added to the recent cache even
     * when the insert fails, with `startedAt` unchanged.
     */
    public final void insertEvent(BaseEvent data) {
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("eventtype", data.getType());
        values.put("eventtime", data.getTime());
        values.put("eventnumber", data.getCount());
        byte[] content = data.serialize();
        values.put("imcontent", content);

        long rowid = db.insert("eventtable", null, values);
        if (rowid != -1) {
            data.setStartedAt(rowid);
        } else {
            Logger.log(100, "DBDao", "dbAddEvent fail");
        }

        MyApplication.getDataAccessor().dataManager.getCache().addRecent(data);
    }

    /**
     * Does the reverse of `insertIm`. On waterproof devices the first 4 bytes become `peerId`, and
     * any remaining bytes become the payload. A blob of exactly 4 bytes leaves the payload unset,
     * a null blob leaves both unset, and a blob shorter than 4 bytes makes `getInt` throw, which
     * the calling read catches.
     */
    private static void fillImFromCursor(IMData data, Cursor cur) {
        data.setStartTime(cur.getLong(cur.getColumnIndexOrThrow("immsgid")));
        data.setSubtype(cur.getInt(cur.getColumnIndexOrThrow("imcallerid")));
        data.setFlags(cur.getInt(cur.getColumnIndexOrThrow("imtatus")));
        data.setSendTime(cur.getLong(cur.getColumnIndexOrThrow("imsendtime")));
        data.setRecvTime(cur.getLong(cur.getColumnIndexOrThrow("imrecvtime")));
        data.setType((byte) cur.getInt(cur.getColumnIndexOrThrow("imtype")));
        byte[] b = cur.getBlob(cur.getColumnIndexOrThrow("imcontent"));
        if (DeviceUtils.isWaterproofDevice()) {
            if (b != null) {
                ByteBuffer buffer = ByteBuffer.wrap(b);
                data.peerId = buffer.getInt();
                if (buffer.hasRemaining()) {
                    b = new byte[buffer.remaining()];
                    buffer.get(b);
                    data.setPayload(b);
                }
            }
        } else {
            data.setPayload(b);
        }
        data.setLocalId(cur.getLong(cur.getColumnIndexOrThrow("_id")));
    }

    /**
     * Does the reverse of `insertProfile`'s column mapping and returns the row's `_id`, which
     * `readProfile` passes on as its result.
     */
    private static int fillProfileFromCursor(ImageConfig item, Cursor cur) {
        item.setId(cur.getInt(cur.getColumnIndexOrThrow("uid")));
        item.setTitle(cur.getString(cur.getColumnIndexOrThrow("phone")));
        item.setSummary(cur.getString(cur.getColumnIndexOrThrow("name")));
        item.setPicFile(cur.getString(cur.getColumnIndexOrThrow("picfilename")));
        item.setWidth(cur.getInt(cur.getColumnIndexOrThrow("dcgid")));
        item.setHeight(cur.getInt(cur.getColumnIndexOrThrow("rank")));
        item.setOrientation(cur.getInt(cur.getColumnIndexOrThrow("priority")));
        item.setQuality(cur.getInt(cur.getColumnIndexOrThrow("admin")));
        item.setRetries(cur.getInt(cur.getColumnIndexOrThrow("flag")));
        item.setEndPos(cur.getInt(cur.getColumnIndexOrThrow("orgid")));
        item.setStartPos(cur.getInt(cur.getColumnIndexOrThrow("defaulttg")));
        item.setMode(cur.getInt(cur.getColumnIndexOrThrow("state")));
        item.setPictureIndex(cur.getInt(cur.getColumnIndexOrThrow("timestamp")));

        return cur.getInt(cur.getColumnIndexOrThrow("_id"));
    }

    /**
     * Does the reverse of `insertTalkGroup`. Some columns land on setters with other names, for
     * example tgreadptt to priority and tgowner to slot. It returns the row's `_id`.
     */
    private static int fillTalkGroupFromCursor(StreamConfig item, Cursor cur) {
        item.setId(cur.getInt(cur.getColumnIndexOrThrow("tgid")));
        item.setName(cur.getString(cur.getColumnIndexOrThrow("tgname")));
        item.addItem(cur.getString(cur.getColumnIndexOrThrow("tgmemlist")));
        item.setPriority(cur.getInt(cur.getColumnIndexOrThrow("tgreadptt")));
        item.setFlags(cur.getInt(cur.getColumnIndexOrThrow("tgflag")));
        item.setSlot(cur.getInt(cur.getColumnIndexOrThrow("tgowner")));
        cur.getInt(cur.getColumnIndexOrThrow("tgright"));
        item.refreshMaxLimit();
        item.setRank(cur.getInt(cur.getColumnIndexOrThrow("rank")));
        item.setState(cur.getInt(cur.getColumnIndexOrThrow("state")));
        item.setUnreadCount(cur.getInt(cur.getColumnIndexOrThrow("newimnum")));
        item.setCodecType(cur.getInt(cur.getColumnIndexOrThrow("timestamp")));

        return cur.getInt(cur.getColumnIndexOrThrow("_id"));
    }

    /**
     * pttnrtvflag 1 means enabled and any other value disabled. The row's `_id` is kept in
     * `pageCount` and returned as the read result.
     */
    private static int fillPttFromCursor(ChannelConfig2 item, Cursor cur) {
        item.setId(cur.getInt(cur.getColumnIndexOrThrow("pttid")));
        item.setOwnerId(cur.getInt(cur.getColumnIndexOrThrow("pttcallerid")));
        item.setTimestamp(cur.getString(cur.getColumnIndexOrThrow("ptttime")));
        item.setTitle(cur.getString(cur.getColumnIndexOrThrow("pttfilename")));
        item.setCount(cur.getInt(cur.getColumnIndexOrThrow("ptttotalframes")));
        item.setProgress(cur.getInt(cur.getColumnIndexOrThrow("pttmaxrecv")));
        item.addItemName(cur.getString(cur.getColumnIndexOrThrow("pttmissed")));
        item.setCodecId(cur.getInt(cur.getColumnIndexOrThrow("pttcodec")));
        item.setLabel(cur.getString(cur.getColumnIndexOrThrow("pttstt")));
        item.setEnabled(cur.getInt(cur.getColumnIndexOrThrow("pttnrtvflag")) == 1);
        item.setFlags(cur.getInt(cur.getColumnIndexOrThrow("pttstatus")));
        item.pageCount = cur.getInt(cur.getColumnIndexOrThrow("_id"));

        // The tgid column is applied as the level only when it is not NULL, so for rows without it
        // the item keeps its previous level.
        if (!cur.isNull(cur.getColumnIndexOrThrow("tgid"))) {
            int level = cur.getInt(cur.getColumnIndexOrThrow("tgid"));
            item.setLevel(level);
        }

        return item.pageCount;
    }
}
