package com.example.cameraalbumface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsOnTheBeautyScreenAndSwitchesBetweenTheThreeScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue(manager.findFragmentByTag("beauty") instanceof FaceCompareFragment);
        assertTrue(manager.findFragmentByTag("compare") instanceof FaceMatchFragment);
        assertTrue(manager.findFragmentByTag("wall") instanceof FaceWallFragment);
        // Buttons and expected tags pair by index, and the last click returns to beauty, so
        // switching back to a hidden screen is checked too.
        int[] buttons = {R.id.wall_button, R.id.compare_button, R.id.beauty_button};
        String[] shown = {"wall", "compare", "beauty"};
        assertShown(manager, "beauty");
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            AppTestSupport.idle();
            assertShown(manager, shown[i]);
        }
    }

    /**
     * Every tag in MainActivity.TAGS needs a fragment, since a missing one gives null here; the
     * tag is used as the failure message.
     */
    private static void assertShown(FragmentManager manager, String tag) {
        for (String each : MainActivity.TAGS) {
            assertEquals(each, !each.equals(tag), manager.findFragmentByTag(each).isHidden());
        }
    }

    @Test
    public void menuOpensCollectionFeedbackLoginAndMyFacesAfterLogin() {
        AVUser.logOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        int[] items = {R.id.face_store, R.id.feedback, R.id.login, R.id.my_faces};
        Class<?>[] opened = {FaceStoreActivity.class, FeedbackActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadow.clickMenuItem(items[i]));
            // getNextStartedActivity takes intents in start order, so each check sees only the
            // intent from this click.
            assertEquals(opened[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        AVUser.logInInBackground("menu-user", "secret", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        // The login runs as a task posted to the main looper, so the current user is set only
        // after that posted work has run.
        AppTestSupport.idle();
        assertTrue(shadow.clickMenuItem(R.id.my_faces));
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(HerAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AVUser.getCurrentUser().getObjectId(), intent.getStringExtra("intent_data_userId"));
        assertFalse(AVUser.getCurrentUser().getObjectId().isEmpty());
        AVUser.logOut();
    }
}
