package com.lordevo.newsheadlines;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The stored channels, in the order they were chosen, and the last page-1 headlines of each
 * channel, kept for loading without a connection. Each call opens the database and closes it.
 */
public class ChannelDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "channels.db";
    private static final int DATABASE_VERSION = 1;

    public ChannelDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " twitter_name TEXT NOT NULL UNIQUE, is_new INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE tweets (twitter_name TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored channels in the order they were stored; a channel's sort and tab index are its
     * position, the tab it takes on the main screen.
     */
    public Vector<ChannelInfo> getChannels() {
        Vector<ChannelInfo> channels = new Vector<ChannelInfo>();
        Cursor cursor = getReadableDatabase().query("channels", new String[]{"name", "twitter_name", "is_new"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            int index = channels.size();
            channels.add(new ChannelInfo(cursor.getString(0), cursor.getString(1), true, cursor.getInt(2) == 1, index, index));
        }
        cursor.close();
        close();
        return channels;
    }

    /**
     * Stores a channel after the stored ones; a channel stored already keeps its place.
     */
    public void addChannel(String name, String twitterName, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("twitter_name", twitterName);
        values.put("is_new", isNew ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }

    public void removeChannel(String twitterName) {
        getWritableDatabase().delete("channels", "twitter_name = ?", new String[]{twitterName});
        close();
    }

    public void saveTweets(String twitterName, String json) {
        ContentValues values = new ContentValues();
        values.put("twitter_name", twitterName);
        values.put("json", json);
        getWritableDatabase().insertWithOnConflict("tweets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /**
     * The cached headlines of a channel as a JSON array string, or null when none are cached.
     */
    public String loadTweets(String twitterName) {
        Cursor cursor = getReadableDatabase().query("tweets", new String[]{"json"}, "twitter_name = ?",
                new String[]{twitterName}, null, null, null);
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        close();
        return json;
    }
}
