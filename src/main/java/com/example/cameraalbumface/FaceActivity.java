/*
 * Looks up the chosen FaceInfo by index in FaceStoreActivity's static faces list and fills in its
 * picture, age, beauty score and date.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

/**
 * Shows one stored face: the entry at position "extra_data" of FaceStoreActivity's list.
 */
public class FaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        // A missing "extra_data" falls back to index 0. Age and beauty below are rounded to three
        // decimals, then shown with none and one: 23.4567 shows "23", 78.456 shows "78.5".
        FaceInfo faceInfo = FaceStoreActivity.faces.get(getIntent().getIntExtra("extra_data", 0));
        Glide.with(this).load(faceInfo.getImageBytes()).into((ImageView) findViewById(R.id.face_pic));
        // formatted as the collection's list shows them
        ((TextView) findViewById(R.id.age_text)).setText("年龄：" + new DecimalFormat("###0").format(Math.round(faceInfo.getAge() * 1000) / 1000f));
        ((TextView) findViewById(R.id.beauty_text)).setText("颜值：" + new DecimalFormat("###0.0").format(Math.round(faceInfo.getBeauty() * 1000) / 1000f));
        ((TextView) findViewById(R.id.date_text)).setText(faceInfo.getDate());
    }
}
