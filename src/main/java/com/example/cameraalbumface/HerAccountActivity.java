/*
 * Shows one user's page for the id in the "intent_data_userId" extra. The user record is fetched
 * for the name and icon, and an AiFace query fills a list that the recycler view's adapter also
 * holds. Whether the viewer is that user decides both the adapter and whether private faces are
 * queried. Returning to one's own page reloads only when MainActivity.myFacesChanged was set.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page ("intent_data_userId"): name, icon and faces. The current user sees all of their
 * faces and opens them in FaceOfMineDetailActivity; anyone else's page lists their public faces.
 */
public class HerAccountActivity extends AppCompatActivity {

    String userId;
    boolean mine;
    List<AVObject> faces = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_her_account);
        userId = getIntent().getStringExtra("intent_data_userId");
        // False when nobody is logged in, so a logged-out viewer gets the same view as any other
        // visitor.
        mine = AVUser.getCurrentUser() != null && userId.equals(AVUser.getCurrentUser().getObjectId());
        final TextView usernameText = findViewById(R.id.username);
        final ImageView userIconView = findViewById(R.id.userIcon);
        AVObject.createWithoutData("_User", userId).fetchInBackground("", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject user, AVException e) {
                if (e == null) {
                    usernameText.setText(user.getString("username"));
                    // Without an icon file the image view keeps its layout default.
                    if (user.getAVFile("userIcon") != null) {
                        Glide.with(HerAccountActivity.this).load(user.getAVFile("userIcon").getUrl()).into(userIconView);
                    }
                } else {
                    Toast.makeText(HerAccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter keeps a reference to the faces list, so loadFaces must refill that same list
        // rather than assign a new one.
        recyclerView.setAdapter(mine ? new FaceInfoAdapter2(faces) : new FaceWallAdapter(faces));
        loadFaces();
    }

    void loadFaces() {
        AVQuery<AVObject> query = new AVQuery<>("AiFace");
        // Filters on the owner pointer. For other viewers only rows with isPublic true pass, and
        // results come newest first.
        query.whereEqualTo("owner", AVObject.createWithoutData("_User", userId));
        if (!mine) {
            query.whereEqualTo("isPublic", true);
        }
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    faces.clear();
                    faces.addAll(list);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Toast.makeText(HerAccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and the flag keeps that pass from loading a
        // second time. The flag is reset before the reload, so one change triggers one reload.
        if (mine && MainActivity.myFacesChanged) {
            MainActivity.myFacesChanged = false;
            loadFaces();
        }
    }
}
