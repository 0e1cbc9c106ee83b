package com.norronia.octodo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TodoDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "octodo.db";
    private static final int DATABASE_VERSION = 1;

    public TodoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created; SQLite fills in an INTEGER PRIMARY KEY when an
        // insert leaves it out.
        db.execSQL("CREATE TABLE todoes ("
                + "_id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "isimportant INTEGER, "
                + "issomeday INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
