/*
 * Answers key lookups against read-only config tables kept in SQLite. On first use,
 * ConfigDb.onCreate makes one all-TEXT table per entry of the bundled JSON asset and copies its
 * rows in. queryValue then reads single values and replaces the server placeholder with the
 * current API base URL. The named getters are thin lookups into the constants, level, corner mark
 * and PK tables, and savePosterJson is the one writer.
 */
package com.alsania.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsania.net.HostConfig;
import com.alsania.ui.ShowSelfApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's config tables (constants, level icons, corner marks, PK icons) and lookups in them.
 * The tables live in a SQLite database built at first use from assets/config_tables.json. A
 * "{server}" in a value stands for the API base URL, so icon and page URLs reach the configured
 * server.
 */
public class LevelIconUtils {
    /**
     * Replaced at read time, not when the asset is loaded, so a changed API base URL applies on
     * the next lookup without rebuilding the database.
     */
    private static final String SERVER = "{server}";
    /**
     * database() makes a new one whenever the app context object differs from the one it holds.
     */
    private static ConfigDb db;

    /**
     * The valueColumn of the row whose keyColumn equals key, or null when there is none.
     */
    public static String queryValue(String table, String keyColumn, String key, String valueColumn) {
        // Table and column names go into the SQL text as given, while the key is a bound argument;
        // every caller in this class passes fixed names.
        Cursor cursor = database().getReadableDatabase().rawQuery(
                "SELECT " + valueColumn + " FROM " + table + " WHERE " + keyColumn + " = ?",
                new String[]{key});
        try {
            // A missing row and a NULL value both give null; if several rows match, only the first
            // is read.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            // Every occurrence is replaced. For example, "{server}/img/1.png" becomes the API base
            // URL followed by "/img/1.png".
            return cursor.getString(0).replace(SERVER, HostConfig.getApiBaseUrl());
        } finally {
            cursor.close();
        }
    }

    private static String constant(String key) {
        return queryValue("constants", "key", key, "value");
    }

    public static boolean isWardWebEnabled() {
        // Only the exact text "1" enables it; a missing row, "0" or "true" all give false.
        return "1".equals(constant("ward.web.enabled"));
    }

    public static String getWardUrl() {
        return constant("ward.web.url");
    }

    public static boolean isCarWebEnabled() {
        return "1".equals(constant("car.web.enabled"));
    }

    /**
     * The car page as a full URL, or with withHost false as its path on the server.
     */
    public static String getCarUrl(boolean withHost) {
        String url = constant("car.web.url");
        if (url == null || withHost) {
            return url;
        }
        // With base URL B, "B/car/index" gives "car/index"; a URL that does not start with B
        // followed by "/" is returned whole.
        String host = HostConfig.getApiBaseUrl() + "/";
        return url.startsWith(host) ? url.substring(host.length()) : url;
    }

    public static String getLevelUrl(int level) {
        // The level is compared as text, so only a row key spelled exactly like "5" matches, not
        // "05".
        return queryValue("level_icons", "level", String.valueOf(level), "url");
    }

    public static String getLevelIconUrl(int level) {
        return getLevelUrl(level);
    }

    public static String getCornerMarkUrl(int cornerMarkId) {
        return queryValue("corner_marks", "id", String.valueOf(cornerMarkId), "url");
    }

    public static String getVideoPkWinTimesUrl(int winTimes) {
        return queryValue("video_pk_win_times", "times", String.valueOf(winTimes), "url");
    }

    /**
     * An empty value keeps the ranking screen; a URL replaces it with that image.
     */
    public static String getRankEmptyImageUrl() {
        return constant("rank.empty.image");
    }

    /**
     * The category header's posters as a JSON array text.
     */
    public static String getPosterJson() {
        return constant("hall.posters");
    }

    public static void savePosterJson(String json) {
        // Writes the constants row that getPosterJson reads. The value outlives app restarts,
        // because the database is built from the asset only once.
        ContentValues values = new ContentValues();
        values.put("key", "hall.posters");
        values.put("value", json);
        // CONFLICT_REPLACE replaces an existing row when the insert hits a uniqueness constraint
        // on the key, instead of failing.
        database().getWritableDatabase().insertWithOnConflict("constants", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * synchronized, so two threads never make two helpers at once; SQLiteOpenHelper opens the file
     * lazily on the first getReadableDatabase or getWritableDatabase call.
     */
    private static synchronized ConfigDb database() {
        Context context = ShowSelfApp.getAppContext();
        // A different context object gets a fresh helper over the same database file name.
        if (db == null || db.context != context) {
            db = new ConfigDb(context);
        }
        return db;
    }

    /**
     * config_tables.json maps each table name to {"columns": [...], "rows": [[...], ...]}; the
     * first column is the table's key.
     */
    private static class ConfigDb extends SQLiteOpenHelper {
        /**
         * Kept so database() can tell whether the app context changed, and so onCreate can open
         * the asset.
         */
        final Context context;

        ConfigDb(Context context) {
            // Version 1 with an empty onUpgrade: onCreate runs only when the database is new, so a
            // changed asset reaches an existing install only with a new database file.
            super(context, "config_tables.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqlDb) {
            try {
                InputStream in = context.getAssets().open("config_tables.json");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads the whole asset into memory first, since JSONObject parses the full text.
                for (int n; (n = in.read(buf)) != -1; ) {
                    data.write(buf, 0, n);
                }
                in.close();
                JSONObject tables = new JSONObject(data.toString("UTF-8"));
                // Each table is created and filled on its own, so the order of the keys does not
                // matter.
                for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject table = tables.getJSONObject(name);
                    JSONArray columns = table.getJSONArray("columns");
                    StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
                    for (int i = 0; i < columns.length(); i++) {
                        // For example, columns ["key","value"] for table constants give CREATE
                        // TABLE constants (key TEXT PRIMARY KEY, value TEXT).
                        sql.append(i > 0 ? ", " : "").append(columns.getString(i))
                                .append(i == 0 ? " TEXT PRIMARY KEY" : " TEXT");
                    }
                    sqlDb.execSQL(sql.append(")").toString());
                    JSONArray rows = table.getJSONArray("rows");
                    for (int r = 0; r < rows.length(); r++) {
                        JSONArray row = rows.getJSONArray(r);
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < columns.length(); i++) {
                            // getString turns numbers in a row into text, so every stored value is
                            // TEXT; a row shorter than the column list throws JSONException.
                            values.put(columns.getString(i), row.getString(i));
                        }
                        // insert returns -1 rather than throwing on a duplicate key, so a repeated
                        // key keeps its first row.
                        sqlDb.insert(name, null, values);
                    }
                }
            } catch (IOException | JSONException e) {
                // Any read or parse error aborts onCreate, so the database is not marked as
                // created and the next open tries again.
                throw new IllegalStateException("config_tables.json", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqlDb, int oldVersion, int newVersion) {
        }
    }
}
