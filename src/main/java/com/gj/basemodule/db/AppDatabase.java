/*
 * Opens the Room database file app.db, which holds the IMUserInfo table, and hands out its DAO.
 * getInstance() is synchronized, builds the database lazily and keeps it for as long as
 * CommonUtils.getContext() returns the same object.
 */
package com.gj.basemodule.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.gj.basemodule.db.dao.IMUserInfoDao;
import com.gj.basemodule.db.model.IMUserInfo;

import tv.zenlemex.core.util.CommonUtils;

/** The app's local database, opened for the application it runs in. */
@Database(entities = {IMUserInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static Context openedFor;

    public static synchronized AppDatabase getInstance() {
        Context context = CommonUtils.getContext();
        // Contexts are compared by identity; a different one builds a fresh instance bound to it.
        if (instance == null || openedFor != context) {
            instance = Room.databaseBuilder(context, AppDatabase.class, "app.db").build();
            openedFor = context;
        }
        return instance;
    }

    public abstract IMUserInfoDao imUserInfoDao();
}
