/*
 * Creates and migrates the app's SQLite schema at version 2. The schema holds profile and
 * talk-group tables, rc_-prefixed copies of both, a per-tgid factor table, unsent GPS fixes and
 * stored events. The framework calls onCreate for a new database and onUpgrade when the stored
 * version is older. Only the step from 1 to 2 does any work; any other version pair is just
 * logged.
 */
package com.bellenix.rtv.data.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellenix.rtv.utils.Logger;

import java.util.Locale;

public final class DataDbHelper extends SQLiteOpenHelper {
    /**
     * The first argument is the database file name. The version passed here is what makes the
     * framework call onUpgrade for older files.
     */
    public DataDbHelper(String str, Context context2) {
        super(context2, str, (SQLiteDatabase.CursorFactory) null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Every statement uses IF NOT EXISTS, which lets onUpgrade call this method on a database
        // whose other tables already exist.
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS profiletable (_id INTEGER PRIMARY KEY,uid INTEGER,phone TEXT,name TEXT,picfilename TEXT,dcgid INTEGER,rank INTEGER,priority INTEGER,admin INTEGER,flag INTEGER,orgid INTEGER,defaulttg INTEGER,state INTEGER,timestamp INTEGER )");
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS talkgrouptable (_id INTEGER PRIMARY KEY,tgid INTEGER,tgname TEXT,tgmemlist TEXT,tgreadptt INTEGER,tgflag INTEGER,tgowner INTEGER,tgright INTEGER,rank INTEGER,state INTEGER,newimnum INTEGER,timestamp INTEGER )");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tgaccesstable (tgid INTEGER PRIMARY KEY,factor INTEGER )");
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS rc_profiletable (_id INTEGER PRIMARY KEY,uid INTEGER,phone TEXT,name TEXT,picfilename TEXT,dcgid INTEGER,rank INTEGER,priority INTEGER,admin INTEGER,flag INTEGER,orgid INTEGER,defaulttg INTEGER,state INTEGER,timestamp INTEGER )");
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS rc_talkgrouptable (_id INTEGER PRIMARY KEY,tgid INTEGER,tgname TEXT,tgmemlist TEXT,tgreadptt INTEGER,tgflag INTEGER,tgowner INTEGER,tgright INTEGER,rank INTEGER,state INTEGER,newimnum INTEGER,timestamp INTEGER )");
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS gpsunsendtable (_id INTEGER PRIMARY KEY,gpsver INTEGER,gpstime INTEGER,gpslatitude REAL,pgslongtitude REAL )");
        sQLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS eventtable (_id INTEGER PRIMARY KEY,eventtype INTEGER,eventtime INTEGER,eventnumber INTEGER,imcontent BLOB )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Start and end lines with both versions bracket every upgrade in the log.
        Logger.log("DataDBHelper",
                String.format(Locale.US, "start db(%d) -> db(%d)", Integer.valueOf(i), Integer.valueOf(i2)));
        // Moves the existing profile and talk-group tables aside under an _old suffix, recreates
        // the schema, then copies the talk-group rows back.
        if (i2 == 2 && i == 1) {
            String oldProfileTable = "";
            String oldTalkGroupTable = "";
            String invokingTalkgroups = "";
            try {
                sQLiteDatabase.beginTransaction();
                StringBuilder append = new StringBuilder();
                append.append("profiletable");
                append.append("_old");
                oldProfileTable = append.toString();
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE profiletable RENAME TO ");
                sb.append(oldProfileTable);
                String sql = sb.toString();
                Logger.log("DataDBHelper", sql);
                sQLiteDatabase.execSQL(sql);
                StringBuilder append2 = new StringBuilder();
                append2.append("talkgrouptable");
                append2.append("_old");
                oldTalkGroupTable = append2.toString();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ALTER TABLE talkgrouptable RENAME TO ");
                sb2.append(oldTalkGroupTable);
                String sql2 = sb2.toString();
                Logger.log("DataDBHelper", sql2);
                sQLiteDatabase.execSQL(sql2);
                // Only the two renamed tables are missing at this point, so only they are
                // recreated, empty.
                onCreate(sQLiteDatabase);
                StringBuilder sb3 = new StringBuilder();
                // Copies eight talk-group columns by name. _id, rank, state and newimnum take
                // their defaults, so the copied rows get new ids. Profile rows are not copied, and
                // both _old tables remain in the file.
                sb3.append("INSERT INTO talkgrouptable");
                sb3.append(" (tgid,");
                sb3.append(" tgname,");
                sb3.append(" tgmemlist,");
                sb3.append(" tgreadptt,");
                sb3.append(" tgflag,");
                sb3.append(" tgowner,");
                sb3.append(" tgright,");
                sb3.append(" timestamp) ");
                sb3.append(" SELECT tgid,");
                sb3.append(" tgname,");
                sb3.append(" tgmemlist,");
                sb3.append(" tgreadptt,");
                sb3.append(" tgflag,");
                sb3.append(" tgowner,");
                sb3.append(" tgright,");
                sb3.append(" timestamp");
                sb3.append(" FROM ");
                StringBuilder append3 = new StringBuilder();
                append3.append("talkgrouptable");
                append3.append("_old");
                sb3.append(append3.toString());
                invokingTalkgroups = sb3.toString();
                Logger.log("DataDBHelper", invokingTalkgroups);
                sQLiteDatabase.execSQL(invokingTalkgroups);
                sQLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }
        Logger.log("DataDBHelper",
                String.format(Locale.US, "finished db(%d) -> db(%d)", Integer.valueOf(i), Integer.valueOf(i2)));
    }
}
