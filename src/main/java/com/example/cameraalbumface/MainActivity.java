package com.example.cameraalbumface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.avos.avoscloud.AVUser;

/**
 * The start: holds the beauty screen, the compare screen and the face wall, switched by hide and
 * show, and a menu for the local collection, my faces, feedback and login.
 */
public class MainActivity extends AppCompatActivity {

    /** Set when a face is stored; FaceStoreActivity reloads on resume. */
    public static boolean faceStoreChanged;

    /** Set when a wall face changes; FaceWallFragment reloads when shown again. */
    public static boolean faceWallChanged;

    /** Set when one of the user's faces changes; HerAccountActivity reloads on resume. */
    public static boolean myFacesChanged;

    /** True: the beauty screen draws the corner marks around each face. */
    public static boolean showLandmarks = true;

    static final String[] TAGS = {"beauty", "compare", "wall"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FaceCompareFragment(), TAGS[0])
                    .add(R.id.fragment_container, new FaceMatchFragment(), TAGS[1])
                    .add(R.id.fragment_container, new FaceWallFragment(), TAGS[2])
                    .commitNow();
            showScreen(0);
        }
        int[] buttons = {R.id.beauty_button, R.id.compare_button, R.id.wall_button};
        for (int i = 0; i < buttons.length; i++) {
            final int screen = i;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(screen);
                }
            });
        }
    }

    void showScreen(int screen) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == screen) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.face_store:
                startActivity(new Intent(this, FaceStoreActivity.class));
                return true;
            case R.id.my_faces:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(this, HerAccountActivity.class);
                    intent.putExtra("intent_data_userId", AVUser.getCurrentUser().getObjectId());
                    startActivity(intent);
                }
                return true;
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return true;
            case R.id.login:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
