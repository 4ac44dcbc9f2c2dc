package com.example.cameraalbumface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The shipped table of beauty scores that a new score is ranked against. It is copied from the
 * assets to the app's databases folder once, then opened read-only.
 */
class BeautyDbHelper {

    private static final String DB_NAME = "beauty.db";

    private final Context context;

    SQLiteDatabase database;

    BeautyDbHelper(Context context) {
        this.context = context;
    }

    void ensureDatabase() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        dbFile.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(dbFile);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    void openDatabase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
