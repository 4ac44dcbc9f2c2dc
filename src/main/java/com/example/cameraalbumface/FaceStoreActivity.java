/*
 * Lists face records kept in a local SQLite database, table Face, in one of six orders. sortMode 1
 * to 6 means id descending or ascending, age descending or ascending, and beauty descending or
 * ascending. showSortMode marks the active button with an arrow and picks the matching query, and
 * loadFaces reads the rows into FaceInfo objects and installs a fresh adapter. Each button
 * switches between its own two modes, and onResume reloads in the current mode when
 * MainActivity.faceStoreChanged is set, then clears that flag.
 */
package com.example.cameraalbumface;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class FaceStoreActivity extends AppCompatActivity {

    SQLiteDatabase database;
    /**
     * Static, and replaced with a new list on every load.
     */
    static List<FaceInfo> faces;
    RecyclerView recyclerView;
    FaceInfoAdapter faceAdapter;

    Button orderByIdButton;
    Button orderByAgeButton;
    Button orderByBeautyButton;

    /**
     * Always one of 1 to 6 and kept in step with the last showSortMode call.
     */
    int sortMode;

    String queryIdDesc = "select picture, age, beauty, date from Face order by id desc";
    String queryIdAsc = "select picture, age, beauty, date from Face order by id asc";
    String queryAgeDesc = "select picture, age, beauty, date from Face order by age desc";
    String queryAgeAsc = "select picture, age, beauty, date from Face order by age asc";
    String queryBeautyDesc = "select picture, age, beauty, date from Face order by beauty desc";
    String queryBeautyAsc = "select picture, age, beauty, date from Face order by beauty asc";

    /**
     * Reads every row's picture blob, age, beauty and date by column name. An empty table makes
     * moveToFirst false, which leaves an empty list and an empty adapter. A one-span
     * GridLayoutManager lays the items out in a single column.
     */
    private void loadFaces(String queryString){
        faces = new ArrayList<>();
        Cursor cursor = database.rawQuery(queryString,null);
        if(cursor.moveToFirst()){
            do {
                byte [] picture = cursor.getBlob(cursor.getColumnIndex("picture"));
                Double age = cursor.getDouble(cursor.getColumnIndex("age"));
                Double beauty = cursor.getDouble(cursor.getColumnIndex("beauty"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                FaceInfo face = new FaceInfo(picture, age, beauty, date);
                faces.add(face);
            }while(cursor.moveToNext());
        }
        cursor.close();

        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        faceAdapter = new FaceInfoAdapter(faces);
        recyclerView.setAdapter(faceAdapter);
    }

    private void showSortMode (int mode) {
        String queryString;
        switch (mode) {
            case 1:
                orderByIdButton.setText("时间排序↓");
                orderByAgeButton.setText("年龄排序");
                orderByBeautyButton.setText("颜值排序");
                queryString = queryIdDesc;
                break;
            case 2:
                orderByIdButton.setText("时间排序↑");
                orderByAgeButton.setText("年龄排序");
                orderByBeautyButton.setText("颜值排序");
                queryString = queryIdAsc;
                break;
            case 3:
                orderByIdButton.setText("时间排序");
                orderByAgeButton.setText("年龄排序↓");
                orderByBeautyButton.setText("颜值排序");
                queryString = queryAgeDesc;
                break;
            case 4:
                orderByIdButton.setText("时间排序");
                orderByAgeButton.setText("年龄排序↑");
                orderByBeautyButton.setText("颜值排序");
                queryString = queryAgeAsc;
                break;
            case 5:
                orderByIdButton.setText("时间排序");
                orderByAgeButton.setText("年龄排序");
                orderByBeautyButton.setText("颜值排序↓");
                queryString = queryBeautyDesc;
                break;
            case 6:
                orderByIdButton.setText("时间排序");
                orderByAgeButton.setText("年龄排序");
                orderByBeautyButton.setText("颜值排序↑");
                queryString = queryBeautyAsc;
                break;
            default:
                // An unknown mode returns without touching the buttons or the list.
                return;
        }
        loadFaces(queryString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_store);

        // Opens FaceStore.db through the helper with schema version 2.
        FaceStoreDbHelper dbHelper = new FaceStoreDbHelper(this, "FaceStore.db", null, 2);
        database = dbHelper.getWritableDatabase();
        orderByIdButton = findViewById(R.id.order_by_id);
        orderByAgeButton = findViewById(R.id.order_by_age);
        orderByBeautyButton = findViewById(R.id.order_by_beauty);

        // Starts newest first, by descending id.
        showSortMode(1);
        sortMode = 1;
        orderByIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ternaries read the old sortMode, so they agree: from 1 the screen shows and
                // stores 2, and from 2 or any other mode, such as 5, it goes to 1.
                showSortMode((sortMode == 1) ? 2 : 1);
                sortMode = (sortMode == 1) ? 2 : 1;
            }
        });
        orderByAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMode((sortMode == 3) ? 4 : 3);
                sortMode = (sortMode == 3) ? 4 : 3;
            }
        });
        orderByBeautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMode((sortMode == 5) ? 6 : 5);
                sortMode = (sortMode == 5) ? 6 : 5;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened.
        database.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so a raised flag at that point loads the list a second
        // time.
        if (MainActivity.faceStoreChanged) {
            showSortMode(sortMode);
            MainActivity.faceStoreChanged = false;
        }
    }
}
