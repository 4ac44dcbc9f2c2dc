/*
 * Exercises the face wall fragment, its detail screen, a user's page and the user's own faces
 * against the AVOS cloud classes. Each test empties the tables with clearCloud, logs in and seeds
 * AiFace rows through seedFace, then opens the wall through MainActivity's wall button. It reads
 * FaceWallFragment.faces, where a page has 20 rows and only public faces appear. Two helpers use
 * reflection to fire the SwipeRefreshLayout listener and the list's first scroll listener
 * directly, because a refresh spinner's end animation and a finger's scroll do not run here.
 * Likes, deletion and sharing are checked against both the screens and the rows left in the cloud.
 */
package com.example.cameraalbumface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetFileCallback;
import com.github.mikephil.charting.charts.RadarChart;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The face wall (job 9), its detail (job 10) and my faces (job 11), on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceWallTest {

    /**
     * Set by openWall; each test that needs the wall opens a fresh MainActivity.
     */
    MainActivity main;
    FaceWallFragment wall;

    @Before
    public void clear() throws Exception {
        // Runs before every test, so counts start from empty tables with nobody logged in.
        AppTestSupport.clearCloud();
    }

    private void openWall() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wall_button).performClick();
        // Idling lets the first page query finish before the fragment's list is read.
        AppTestSupport.idle();
        wall = (FaceWallFragment) main.getSupportFragmentManager().findFragmentByTag("wall");
    }

    private double[] listed(String key) {
        // Reads each row's value in wall order, for assertOrdered.
        double[] values = new double[wall.faces.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = wall.faces.get(i).getDouble(key);
        }
        return values;
    }

    private static void assertOrdered(double[] values, boolean descending) {
        // Equal neighbours pass, so rows with repeated values do not break the check.
        for (int i = 1; i < values.length; i++) {
            assertTrue(i + ": " + values[i - 1] + " then " + values[i], descending ? values[i - 1] >= values[i] : values[i - 1] <= values[i]);
        }
    }

    private void scrollToEnd() {
        RecyclerView list = wall.getView().findViewById(R.id.recycler_view);
        list.smoothScrollToPosition(wall.faces.size() - 1);
        // idleFor runs the smooth scroll's frames over five seconds; the idle after it runs the
        // work that reaching the end starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.idle();
    }

    @Test
    public void wallListsPublicFacesInFourOrdersPagesAndRefreshes() throws Exception {
        AVUser owner = AppTestSupport.login("wall-owner");
        for (int i = 0; i < 25; i++) {
            // Beauty is 60 + (i * 7) % 25, and 7 and 25 share no factor, so the 25 values 60 to 84
            // are all distinct. Age runs from 20 to 30 and likes from 0 to 8.
            AppTestSupport.seedFace(owner, 60 + (i * 7) % 25, 20 + (i * 3) % 11, (i * 5) % 9, true);
        }
        // A private face with beauty 109 and likes 99. If it were listed it would top the beauty
        // and likes orders.
        AppTestSupport.seedFace(owner, 109, 30, 99, false);
        openWall();
        assertEquals(20, wall.faces.size());
        assertOrdered(listed("beauty"), true);
        // The first beauty is below 109, so the private face is missing from the list.
        assertTrue(listed("beauty")[0] < 109);

        // The first scroll loads the last 5 rows; the second finds no more and shows the "no more
        // photos" toast.
        scrollToEnd();
        assertEquals(25, wall.faces.size());
        scrollToEnd();
        assertEquals(25, wall.faces.size());
        assertEquals("没有更多照片了哦", ShadowToast.getTextOfLatestToast());

        int[] buttons = {R.id.order_by_age, R.id.order_by_likes, R.id.order_by_id};
        String[] keys = {"age", "likes", null};
        for (int i = 0; i < buttons.length; i++) {
            wall.getView().findViewById(buttons[i]).performClick();
            AppTestSupport.idle();
            assertEquals(20, wall.faces.size());
            if (keys[i] != null) {
                // Age must be ascending (i = 0), likes descending; the id order has no key, so it
                // is not checked.
                assertOrdered(listed(keys[i]), i > 0);
            }
        }
        AVObject newest = AppTestSupport.seedFace(owner, 61, 21, 0, true);
        AppTestSupport.idle();
        // A row saved after the load stays off the list until a refresh.
        assertTrue(!newest.getObjectId().equals(wall.faces.get(0).getObjectId()));

        SwipeRefreshLayout swipe = pull();
        AppTestSupport.idle();
        // The refresh keeps the last chosen order (by id), so it reloads one page of 20 with the
        // new row first and the spinner off.
        assertEquals(20, wall.faces.size());
        assertEquals(newest.getObjectId(), wall.faces.get(0).getObjectId());
        assertTrue(!swipe.isRefreshing());
    }

    /**
     * A pull on the list: calls the listener that the wall registered (the spinner's end
     * animation, which calls it on a device, is not drawn here).
     */
    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout swipe = wall.getView().findViewById(R.id.swipe_refresh);
        // mListener is SwipeRefreshLayout's private listener field; setRefreshing(true) first
        // leaves the spinner as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** The list is scrolled to its last row and stops there: the wall's scroll listener is told. */
    private void stopAtTheEnd() throws Exception {
        RecyclerView list = wall.getView().findViewById(R.id.recycler_view);
        // The first listener in mScrollListeners is taken to be the wall's, as the test relies on
        // it being the only one registered.
        java.lang.reflect.Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        list.scrollToPosition(wall.faces.size() - 1);
        // Measuring and laying out at the list's current size applies the pending scrollToPosition
        // before the scroll-idle callback runs.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), list.getHeight());
        ((List<RecyclerView.OnScrollListener>) listeners.get(list)).get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void endPullAndScrollWhileAPageLoadsLoseNoPageAndKeepTheRows() throws Exception {
        AVUser owner = AppTestSupport.login("wall-owner");
        for (int i = 0; i < 45; i++) {
            // 45 rows with distinct beauty values from 60 to 104: two full pages and one of 5.
            AppTestSupport.seedFace(owner, 60 + i, 20, 0, true);
        }
        openWall();
        // a finger moves the list before the page of the order tapped arrives
        wall.getView().findViewById(R.id.order_by_beauty).performClick();
        ((RecyclerView) wall.getView().findViewById(R.id.recycler_view)).scrollBy(0, 300);
        AppTestSupport.idle();
        stopAtTheEnd();
        // The second end stop comes while the first page load is pending. After idling there must
        // be exactly 40 rows: no page lost and none loaded twice.
        stopAtTheEnd();
        AppTestSupport.idle();
        assertEquals(40, wall.faces.size());
        stopAtTheEnd();
        // The pull comes while the third page loads; once both settle, all 45 rows must be present
        // in descending beauty with the spinner off.
        SwipeRefreshLayout swipe = pull();
        AppTestSupport.idle();
        assertEquals(45, wall.faces.size());
        assertOrdered(listed("beauty"), true);
        assertTrue(!swipe.isRefreshing());
    }

    /** Taps the first row of the wall and starts the detail screen it asks for. */
    private ActivityController<FaceWallDetailActivity> openFirstDetail() {
        RecyclerView list = wall.getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs the full lifecycle, and the idle afterwards lets the cloud reads fill the
        // screen.
        ActivityController<FaceWallDetailActivity> controller = Robolectric.buildActivity(FaceWallDetailActivity.class, intent).setup();
        AppTestSupport.idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheFaceAndLikesItAfterLogin() throws Exception {
        AVUser owner = AppTestSupport.login("detail-owner");
        AVObject face = AppTestSupport.seedFace(owner, 87.46, 24, 12, true);
        // The private face is not listed, so the first wall row is the 87.46 face; logging out
        // makes the first like require a login.
        AppTestSupport.seedFace(owner, 70, 24, 0, false);
        AVUser.logOut();
        openWall();
        FaceWallDetailActivity detail = openFirstDetail().get();
        assertEquals("detail-owner", text(detail, R.id.username));
        // 87.46 is shown with one decimal as 87.5, followed by the age on the next line.
        assertEquals("87.5\n24", text(detail, R.id.text_tip2));
        assertEquals("12", text(detail, R.id.text_likes));
        assertEquals("0", text(detail, R.id.text_comments));
        // Entry 1 is eyebrowBeauty, which seedFace stores as beauty + 1 = 88.46.
        assertEquals(88.46f, ((RadarChart) detail.findViewById(R.id.radar_chart)).getData().getDataSets().get(0).getEntryForIndex(1).getValue(), 0.001);
        assertNotNull(detail.faceBitmap);

        View like = detail.findViewById(R.id.like);
        like.performClick();
        // Liking while logged out starts LoginActivity instead of counting a like.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.login("fan");
        MainActivity.faceWallChanged = false;
        like.performClick();
        AppTestSupport.idle();
        assertEquals("13", text(detail, R.id.text_likes));
        assertTrue(detail.liked && MainActivity.faceWallChanged);
        assertEquals(13, new AVQuery<>("AiFace").whereEqualTo("objectId", face.getObjectId()).find().get(0).getInt("likes"));
        // The like raises the count in both the view and the cloud row, and adds exactly one Likes
        // row for the current user.
        assertEquals(1, new AVQuery<>("Likes").whereEqualTo("liker", AVUser.getCurrentUser()).find().size());
        like.performClick();
        AppTestSupport.idle();
        assertEquals("12", text(detail, R.id.text_likes));
        assertEquals(12, new AVQuery<>("AiFace").whereEqualTo("objectId", face.getObjectId()).find().get(0).getInt("likes"));
        // A second like undoes the first: the count returns to 12 and no Likes row is left.
        assertEquals(0, new AVQuery<>("Likes").find().size());

        // the owner's page lists only the public faces of another user
        detail.findViewById(R.id.user_layout).performClick();
        HerAccountActivity page = Robolectric.buildActivity(HerAccountActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        AppTestSupport.idle();
        assertEquals("detail-owner", text(page, R.id.username));
        RecyclerView faces = page.findViewById(R.id.recycler_view);
        assertTrue(faces.getAdapter() instanceof FaceWallAdapter);
        // The owner's page uses FaceWallAdapter and holds one row, because the private face is
        // left out.
        assertEquals(1, faces.getAdapter().getItemCount());
    }

    @Test
    public void myFaceIsDeletedWithItsTwoFilesAndTheWallReloads() throws Exception {
        AVUser owner = AppTestSupport.login("me");
        AVObject face = AppTestSupport.seedFace(owner, 80, 30, 0, true);
        // One public and one private face: the wall shows 1, while the user's own page must show
        // both.
        AppTestSupport.seedFace(owner, 75, 30, 0, false);
        openWall();
        assertEquals(1, wall.faces.size());

        assertTrue(shadowOf(main).clickMenuItem(R.id.my_faces));
        ActivityController<HerAccountActivity> mine = Robolectric.buildActivity(HerAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppTestSupport.idle();
        RecyclerView faces = mine.get().findViewById(R.id.recycler_view);
        // The user's own faces use FaceInfoAdapter2 and include the private one, so there are 2
        // rows.
        assertTrue(faces.getAdapter() instanceof FaceInfoAdapter2);
        assertEquals(2, faces.getAdapter().getItemCount());
        faces.measure(0, 0);
        faces.layout(0, 0, 320, 470);
        // After layout, position 1 is the public face, as the extra_data check on the next intent
        // shows.
        faces.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(face.getObjectId(), open.getStringExtra("extra_data"));
        FaceOfMineDetailActivity detail = Robolectric.buildActivity(FaceOfMineDetailActivity.class, open).setup().get();
        AppTestSupport.idle();
        assertEquals("80.0\n30", text(detail, R.id.text_tip2));

        // The file ids are read before the delete, because the face row is removed by it.
        final String[] files = {face.getAVFile("faceImage").getObjectId(), face.getAVFile("faceImageThumbnail").getObjectId()};
        detail.findViewById(R.id.delete_face).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the face and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(detail.isFinishing());
        assertEquals(0, new AVQuery<>("AiFace").whereEqualTo("objectId", face.getObjectId()).find().size());
        final int[] missing = {0};
        for (String file : files) {
            AVFile.withObjectIdInBackground(file, new GetFileCallback<AVFile>() {
                @Override
                public void done(AVFile avFile, AVException e) {
                    // A lookup counts as missing only when it gives no file together with an
                    // error; both files must be gone.
                    missing[0] += avFile == null && e != null ? 1 : 0;
                }
            });
        }
        AppTestSupport.idle();
        assertEquals(2, missing[0]);

        // Pausing and resuming the user's page reloads it, leaving the single private face.
        mine.pause().resume();
        AppTestSupport.idle();
        assertEquals(1, faces.getAdapter().getItemCount());
        main.findViewById(R.id.beauty_button).performClick();
        // Switching tabs away and back makes the wall reload; with the only public face deleted it
        // is empty, while the private row remains in the cloud.
        main.findViewById(R.id.wall_button).performClick();
        AppTestSupport.idle();
        assertEquals(0, wall.faces.size());
        List<AVObject> left = new AVQuery<>("AiFace").find();
        assertEquals(1, left.size());
    }

    @Test
    public void bothDetailScreensSurviveAMissingIconAndSayWhenTheFaceIsGoneAlready() throws Exception {
        AVUser owner = AppTestSupport.login("gone");
        AVFile icon = new AVFile("icon.jpg", AppTestSupport.photoBytes(0xFF808080));
        owner.put("userIcon", icon);
        owner.save();
        // The user now points at an icon file that no longer exists, which both detail screens
        // must tolerate.
        icon.deleteInBackground();
        AVObject face = AppTestSupport.seedFace(owner, 80, 30, 0, true);
        Intent intent = new Intent().putExtra("extra_data", face.getObjectId());
        Activity wallDetail = Robolectric.buildActivity(FaceWallDetailActivity.class, intent).setup().get();
        // Only onCreate runs here, so the delete button can be checked before the files are read.
        ActivityController<FaceOfMineDetailActivity> mine = Robolectric.buildActivity(FaceOfMineDetailActivity.class, intent).create();
        Activity myDetail = mine.get();
        // my face's delete needs its two files, so it is offered once they are read
        assertEquals(View.INVISIBLE, myDetail.findViewById(R.id.delete_face).getVisibility());
        // The rest of the lifecycle starts the reads; once they finish the delete button is shown.
        mine.start().postCreate(null).resume().visible();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, myDetail.findViewById(R.id.delete_face).getVisibility());

        // another phone deletes the face with its files
        face.getAVFile("faceImage").deleteInBackground();
        face.getAVFile("faceImageThumbnail").deleteInBackground();
        // The face and both its files are removed behind the open screens' backs.
        face.delete();
        AppTestSupport.idle();
        for (Activity detail : new Activity[]{wallDetail, myDetail}) {
            detail.findViewById(R.id.delete_face).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            // Each screen shows the cloud's error message, stays open and offers delete again.
            assertEquals("Could not find object.", ShadowToast.getTextOfLatestToast());
            assertTrue(!detail.isFinishing());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_face).getVisibility());
        }
    }

    @Test
    public void bothDetailScreensShareToTheAppOfEachButton() throws Exception {
        // The shares build FileProvider Uris, so the cache must point at this test's folders.
        AppTestSupport.forgetFileProviderRoots();
        AVObject face = AppTestSupport.seedFace(AppTestSupport.login("sharer"), 80, 30, 0, true);
        for (String app : new String[]{ShareUtil.QQ_PACKAGE, ShareUtil.WECHAT_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Both packages are installed and storage is granted, so every button starts its share
        // without asking for anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("extra_data", face.getObjectId());
        Class<?>[] screens = {FaceWallDetailActivity.class, FaceOfMineDetailActivity.class};
        // buttons[i] is expected to open the component named in targets[i].
        int[] buttons = {R.id.share_to_qqf2, R.id.share_to_mmc2, R.id.share_to_mmf2};
        String[] targets = {"com.tencent.mobileqq.activity.JumpActivity", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.tools.ShareImgUI"};
        for (Class<?> screen : screens) {
            // asSubclass gives buildActivity a Class of an Activity type.
            Activity detail = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            AppTestSupport.idle();
            for (int i = 0; i < buttons.length; i++) {
                detail.findViewById(buttons[i]).performClick();
                // The failure message names the screen, so a failing check shows which screen it
                // came from.
                assertEquals(screen.getSimpleName(), targets[i], shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
