package com.melmetra.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melmetra.econference.entities.JsonStringEntity;

import java.sql.SQLException;

/**
 * The app's ORMLite database: one table of JsonStringEntity, the offline cache of each screen's
 * last JSON response (one row per displayId). Taken through OpenHelperManager.getHelper.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "oatievents.db";
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<JsonStringEntity, Integer> jsonStringDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, JsonStringEntity.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, JsonStringEntity.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * The DAO of the JsonStringEntity table (query by displayId with queryForEq("displayId", id)).
     */
    public RuntimeExceptionDao<JsonStringEntity, Integer> getJsonStringDao() {
        if (jsonStringDao == null) {
            jsonStringDao = getRuntimeExceptionDao(JsonStringEntity.class);
        }
        return jsonStringDao;
    }
}
