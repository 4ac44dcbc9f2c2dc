/*
 * Creates and opens a local SQLite database with one table, Face, whose rows keep a photo blob,
 * age, beauty and beauty_degree scores and a date as text. The caller supplies the name and
 * version.
 */
package com.example.cameraalbumface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens FaceStore.db, whose table Face holds the stored photos with their best face's scores.
 */
class FaceStoreDbHelper extends SQLiteOpenHelper {

    private static final String CREATE_FACE = "create table Face ("
            + "id integer primary key autoincrement, "
            + "picture blob, "
            + "age real, "
            + "beauty real, "
            + "beauty_degree integer, "
            + "date text)";

    FaceStoreDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise discards every stored row, because the table is dropped and rebuilt
        // from CREATE_FACE.
        db.execSQL("drop table if exists Face");
        onCreate(db);
    }
}
