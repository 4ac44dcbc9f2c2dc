/*
 * Drives MainActivity's beauty fragment and its compare fragment under Robolectric against a face
 * API HTTP server that each test starts on a free local port. The app finds that server through
 * the HttpUtil.API_SERVER_PROPERTY system property. Each test feeds a generated JPEG in through
 * the shadow activity's started-intent and result queues, then idles the main looper until a
 * result TextView shows the expected text. Failure cases point the property at the value it held
 * before setup (closedApi) or at a second server with another key, or set an unknown token. Setup
 * order matters: the FileProvider cache is cleared and the property is set before the activity is
 * built, and no test clicks until AuthService.accessToken is filled.
 */
package com.example.cameraalbumface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.sun.net.httpserver.HttpServer;

import faceapi.FaceApiServer;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The beauty screen (jobs 2 to 6) and the compare screen (job 7), on the stand-in face API. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyScreenTest {

    /** A large grey-brown face first in the answer, then a smaller vivid red one: the best. */
    static final int[] DULL_FACE = {30, 40, 190, 260, Color.rgb(120, 100, 90)};
    /**
     * Both arrays use photoBytes' layout {left, top, right, bottom, colour} on a 400x300 photo.
     * The dull face covers 160 by 220 pixels and comes first; the vivid one covers only 120 by
     * 140. Seeing the vivid face's age in the result therefore shows the screen chose by score,
     * not by size or by order.
     */
    static final int[] VIVID_FACE = {230, 60, 350, 200, Color.rgb(255, 0, 0)};

    /**
     * The server for the current test. Port 0 lets the OS pick a free port, and stop() closes the
     * server after each test.
     */
    HttpServer server;
    /**
     * Read when JUnit creates the test instance, before start() overrides the property. stop()
     * restores it, and the failure tests use it as an address that gives no answer.
     */
    String closedApi = System.getProperty(HttpUtil.API_SERVER_PROPERTY);
    MainActivity activity;
    ShadowActivity shadow;
    /**
     * Every text() and findViewById lookup searches this view. twoPhotosAreCompared swaps it for
     * the compare fragment's view.
     */
    View root;

    @Before
    public void start() throws Exception {
        // This must run before the activity exists. Otherwise Uris that FileProvider builds, such
        // as the camera output Uri, would resolve against an earlier test's folders.
        AppTestSupport.forgetFileProviderRoots();
        // This server accepts the app's own key, HttpRequest.APP_KEY.
        // makeUpAnswerOtherThanZeroOrNoAnswerSaysItFailed starts a second one with a different
        // key.
        server = FaceApiServer.start(0, HttpRequest.APP_KEY);
        // The property must be set before the activity is built so that the app's first request,
        // the token fetch, reaches this server.
        System.setProperty(HttpUtil.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // accessToken is static and outlives earlier tests. Clearing it makes the wait below see a
        // token fetched from this test's server.
        AuthService.accessToken = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // The fragment tagged "beauty" holds every button the tests click. A later test casts the
        // same fragment to FaceCompareFragment to read its style list.
        root = activity.getSupportFragmentManager().findFragmentByTag("beauty").getView();
        // Idles the main looper until the token arrives, so every test starts with a token in
        // place.
        AppTestSupport.waitFor(() -> AuthService.accessToken != null);
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once without waiting for open exchanges.
        server.stop(0);
        System.setProperty(HttpUtil.API_SERVER_PROPERTY, closedApi);
    }

    private TextView text(int id) {
        return (TextView) root.findViewById(id);
    }

    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Picks this Uri in the gallery, as the host answers request 2. */
    private void pick(Uri picked) {
        // Granting storage first makes the album click launch the gallery instead of a permission
        // request.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.choose_from_album).performClick();
        // getNextStartedActivityForResult removes the intent from the queue, so each pick consumes
        // exactly the launch it just caused.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers RESULT_OK with the Uri in the data field, as a gallery answering that request
        // would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Picks the photo in the gallery and waits for the score. */
    private void pickAndScore(int[]... faces) throws Exception {
        pick(Uri.fromFile(AppTestSupport.photoFile(activity, "pick.jpg", Color.BLACK, faces)));
        // An empty text_view is how the screen reports a successful score; a failure shows the
        // calculate_failed string there instead.
        waitFor(R.id.text_view, "");
    }

    private void waitFor(int textId, String text) throws Exception {
        // AppTestSupport.waitFor idles the main looper between checks and fails with "timed out"
        // after 20 s.
        AppTestSupport.waitFor(() -> text(textId).getText().toString().equals(text));
    }

    private Bitmap zoomedPhoto() {
        // Clicking the photo opens the zoom overlay; its ImageView's bitmap is the one that the
        // pixel checks read.
        root.findViewById(R.id.picture).performClick();
        ImageView zoom = root.findViewById(R.id.scale_image_view);
        return ((BitmapDrawable) zoom.getDrawable()).getBitmap();
    }

    /** The stand-in's age of the vivid face is about 48, the dull one's about 45. */
    static void assertVividAge(double age) {
        // The inclusive range 47 to 50 excludes the dull face's age of about 45, so a passing
        // check shows which face was chosen.
        assertTrue("age " + age, age >= 47 && age <= 50);
    }

    @Test
    public void photoWithTwoFacesShowsTheBestFaceWithMarksAndRadar() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        String[] best = text(R.id.text_tip2).getText().toString().split("\n");
        assertTrue("best score " + best[0], Float.parseFloat(best[0]) > 105);
        assertVividAge(Integer.parseInt(best[1]));
        assertTrue(best[3], best[3].endsWith("%的人"));
        // The radar's single data set must hold five entries, one per part score.
        assertEquals(5, ((RadarChart) root.findViewById(R.id.radar_chart)).getData().getDataSets().get(0).getEntryCount());
        // a corner mark is drawn in white on the top edge of the vivid face (photo scaled by 2)
        Bitmap photo = zoomedPhoto();
        // The zoomed bitmap is twice the photo's size, so the vivid face's top edge lies at y = 2
        // * 60 = 120. The loop reads column x = 2 * 230 + 10 = 470 from y 116 to 122 and keeps the
        // largest green channel. Both the face (pure red) and the background (black) have green 0,
        // so a value above 150 can only come from a light mark drawn there.
        int whitest = 0;
        for (int y = 2 * VIVID_FACE[1] - 4; y <= 2 * VIVID_FACE[1] + 2; y++) {
            whitest = Math.max(whitest, Color.green(photo.getPixel(2 * VIVID_FACE[0] + 10, y)));
        }
        assertTrue("no mark", whitest > 150);
    }

    @Test
    public void plainPhotoFromTheCameraCannotBeScored() throws Exception {
        // With the permission granted, the click launches the capture intent instead of a
        // permission request.
        grant(Manifest.permission.CAMERA);
        root.findViewById(R.id.take_photo).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app gives the camera this output Uri. The test writes the photo there itself and
        // returns no data intent, so the app must read from the Uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // A plain blue photo with no face rectangles, which the API is expected to find no
            // face in.
            out.write(AppTestSupport.photoBytes(Color.rgb(40, 120, 200)));
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(R.id.text_view, activity.getString(R.string.calculate_failed));
        // After a failure the camera button must be enabled again.
        assertTrue(root.findViewById(R.id.take_photo).isEnabled());
    }

    @Test
    public void detectionWithAnErrorAnswerOrNoAnswerFailsAndGivesThePhotoButtonsBack() throws Exception {
        // An unknown token makes this server give an error answer. The loop then repeats with
        // closedApi, which gives no answer. Both cases must end in calculate_failed with both
        // photo buttons enabled.
        AuthService.accessToken = "expired";
        // The current address is read before the loop, because the loop rewrites the property.
        String[] apis = {System.getProperty(HttpUtil.API_SERVER_PROPERTY), closedApi};
        for (String api : apis) {
            System.setProperty(HttpUtil.API_SERVER_PROPERTY, api);
            pick(Uri.fromFile(AppTestSupport.photoFile(activity, "pick.jpg", Color.BLACK, VIVID_FACE)));
            waitFor(R.id.text_view, activity.getString(R.string.calculate_failed));
            assertTrue(root.findViewById(R.id.take_photo).isEnabled() && root.findViewById(R.id.choose_from_album).isEnabled());
        }
    }

    @Test
    public void refusedCameraPermissionSaysSo() {
        // No permission was granted in this test, so the click asks for CAMERA instead of starting
        // the capture.
        root.findViewById(R.id.take_photo).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Delivers the refusal straight to the activity's callback, as the system dialog would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝该权限，无法拍照算颜值哦", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the style at that position of the make-up list, as a finger does. */
    private void tapStyle(int position) {
        // findViewByPosition returns a card only after the list has been laid out, so callers idle
        // the looper first.
        RecyclerView list = root.findViewById(R.id.recycler_view);
        View card = list.getLayoutManager().findViewByPosition(position);
        // The tap goes to the list as touch events at the card's centre, so the list's own touch
        // handling decides which card was hit, as it would for a finger.
        AppTestSupport.tap(list, card.getLeft() + card.getWidth() / 2f, card.getTop() + card.getHeight() / 2f);
    }

    @Test
    public void styleIsAppliedAndRemovedAndScoredAgain() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        ((Switch) root.findViewById(R.id.switch_cos)).setChecked(true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.recycler_view).getVisibility());
        AppTestSupport.idle();
        // The test waits until the label shows that style's name and text_view is empty, meaning
        // the made-up photo was scored again.
        tapStyle(2);
        AppTestSupport.waitFor(() -> text(R.id.text_view_cos).getText().toString().equals("日系-清透")
                && text(R.id.text_view).getText().toString().isEmpty());
        // The photo's corner is black, so a colour sum above 60 at pixel (2, 2) shows the style
        // changed the whole image. After style 0 the sum must drop below 30, showing the plain
        // photo came back.
        int corner = zoomedPhoto().getPixel(2, 2);
        assertTrue(Integer.toHexString(corner), Color.red(corner) + Color.green(corner) + Color.blue(corner) > 60);
        ((Switch) root.findViewById(R.id.switch_cos)).setChecked(true);
        AppTestSupport.idle();
        tapStyle(0);
        AppTestSupport.waitFor(() -> text(R.id.text_view_cos).getText().toString().equals("无美妆效果")
                && text(R.id.text_view).getText().toString().isEmpty());
        corner = zoomedPhoto().getPixel(2, 2);
        assertTrue(Integer.toHexString(corner), Color.red(corner) + Color.green(corner) + Color.blue(corner) < 30);
    }

    @Test
    public void makeUpAnswerOtherThanZeroOrNoAnswerSaysItFailed() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        // A second server started with a key other than HttpRequest.APP_KEY. Its address and
        // closedApi are the two cases the loop tries.
        HttpServer wrongKey = FaceApiServer.start(0, "another key");
        String[] apis = {"http://127.0.0.1:" + wrongKey.getAddress().getPort(), closedApi};
        try {
            for (String api : apis) {
                System.setProperty(HttpUtil.API_SERVER_PROPERTY, api);
                ((Switch) root.findViewById(R.id.switch_cos)).setChecked(true);
                AppTestSupport.idle();
                // 1 + last % 3 maps last type 0 or 3 to 1, 1 to 2 and 2 to 3. Any last type from 0
                // to 3 therefore yields a style from 1 to 3 that differs from the one last
                // applied.
                int style = 1 + GlobalData.lastCosmeticType % 3;
                tapStyle(style);
                // The expected label is taken from the fragment's own cosmeticTypes list at that
                // index, so it follows the list's contents.
                String name = ((FaceCompareFragment) activity.getSupportFragmentManager().findFragmentByTag("beauty")).cosmeticTypes.get(style).getName();
                AppTestSupport.waitFor(() -> text(R.id.text_view_cos).getText().toString().equals(name)
                        && text(R.id.text_view).getText().toString().equals("美妆失败啦..."));
                assertTrue(root.findViewById(R.id.take_photo).isEnabled());
            }
        } finally {
            // The finally block stops the second server even when an assertion fails.
            wrongKey.stop(0);
        }
    }

    @Test
    public void aPickThatGivesNoImageKeepsTheScoredPhotoForMakeUp() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        java.io.File text = new java.io.File(activity.getCacheDir(), "note.txt");
        java.nio.file.Files.write(text.toPath(), "no photo".getBytes());
        // Two picks that give no image: a media Uri the test never provided, and a text file.
        Uri[] picks = {Uri.parse("content://media/external/images/media/7"), Uri.fromFile(text)};
        for (Uri picked : picks) {
            pick(picked);
            assertEquals("failed to get image", ShadowToast.getTextOfLatestToast());
        }
        ((Switch) root.findViewById(R.id.switch_cos)).setChecked(true);
        AppTestSupport.idle();
        // The scored photo must survive both failed picks. Make-up on it succeeds when text_view
        // is empty and the style label is set.
        tapStyle(1 + GlobalData.lastCosmeticType % 3);
        AppTestSupport.waitFor(() -> text(R.id.text_view).getText().toString().isEmpty()
                && !text(R.id.text_view_cos).getText().toString().isEmpty());
    }

    @Test
    public void photoIsStoredOnceAndOnlyAfterScoring() throws Exception {
        // Before any score, the store click shows the pleas_calculate_first toast.
        root.findViewById(R.id.store_to_sqlite).performClick();
        assertEquals(activity.getString(R.string.pleas_calculate_first), ShadowToast.getTextOfLatestToast());
        pickAndScore(DULL_FACE, VIVID_FACE);
        // The static flag is reset so the assertion below proves that this store click set it.
        MainActivity.faceStoreChanged = false;
        root.findViewById(R.id.store_to_sqlite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.faceStoreChanged);
        // A second click on the same photo shows the "already stored" toast; the collection later
        // holds one row, not two.
        root.findViewById(R.id.store_to_sqlite).performClick();
        assertEquals("已经收藏过了哦", ShadowToast.getTextOfLatestToast());
        // clickMenuItem returns true when the menu item was handled; the intent it started then
        // builds the collection screen.
        assertTrue(shadow.clickMenuItem(R.id.face_store));
        FaceStoreActivity store = Robolectric.buildActivity(FaceStoreActivity.class, shadow.getNextStartedActivity()).setup().get();
        // FaceStoreActivity.faces is static and holds the rows the screen loaded.
        assertEquals(1, FaceStoreActivity.faces.size());
        assertVividAge(FaceStoreActivity.faces.get(0).getAge());
        assertTrue(FaceStoreActivity.faces.get(0).getBeauty() > 105);
        store.finish();
    }

    private void install(String packageName) {
        // Installing a bare PackageInfo into the shadow package manager is enough for the share
        // button to see the app as present.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void photoIsSharedToTheAppOfEachButtonOrAsksToInstallIt() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        root.findViewById(R.id.share_to_mmc).performClick();
        // With the package not yet installed, the button only shows a toast asking for the
        // install.
        assertEquals("请先安装微信哦", ShadowToast.getTextOfLatestToast());
        install(ShareUtil.WECHAT_PACKAGE);
        root.findViewById(R.id.share_to_mmc).performClick();
        Intent moments = shadow.getNextStartedActivity();
        // The intent must name that app's component and carry the photo as EXTRA_STREAM.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertTrue(moments.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        root.findViewById(R.id.share_to_mmf).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadow.getNextStartedActivity().getComponent().getClassName());
        // QQ asks for storage first, through the fragment, and shares once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install(ShareUtil.QQ_PACKAGE);
        root.findViewById(R.id.share_to_qqf).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The grant is delivered to the activity; it has to reach the fragment, whose share then
        // starts the intent checked below.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ShareUtil.QQ_PACKAGE, shadow.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tappingThePhotoZoomsAndTappingTheZoomHidesIt() throws Exception {
        pickAndScore(DULL_FACE, VIVID_FACE);
        zoomedPhoto();
        View overlay = root.findViewById(R.id.scale_liner_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Idling lets the overlay lay out before touch events reach the zoom view.
        AppTestSupport.idle();
        // two fingers moving apart zoom in, and lifting them is no tap
        ImageView zoom = root.findViewById(R.id.scale_image_view);
        float[] before = new float[9], after = new float[9];
        zoom.getImageMatrix().getValues(before);
        // Shifting index 1 into the pointer-index bits makes ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 20 px apart (100 and 120), then move to 140, 280 and 500 px apart.
        // That pinch is far more than the 1.5 times scale growth the assertion needs.
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 120));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 60, 200));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 20, 300));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 500));
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | second, 0, 500));
        // All fingers are lifted without a tap, so the overlay must stay visible; only the single
        // tap at (10, 10) hides it.
        zoom.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 0));
        zoom.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] + " after " + before[Matrix.MSCALE_X], after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        AppTestSupport.tap(zoom, 10, 10);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** One event of fingers at these x positions, all at y 100. */
    private static MotionEvent fingers(int action, float... xs) {
        // Pointer ids equal their index, matching the pointer index that the caller shifts into
        // the action.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Meta state, button state, edge flags, source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoPhotosAreCompared() throws Exception {
        // The compare button shows the fragment tagged "compare", so root is replaced before any
        // lookup.
        activity.findViewById(R.id.compare_button).performClick();
        root = activity.getSupportFragmentManager().findFragmentByTag("compare").getView();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] slots = {R.id.choose_from_album, R.id.choose_from_album2};
        // Each slot click consumes its own launch intent, and both slots receive the same
        // vivid-face photo.
        for (int slot : slots) {
            root.findViewById(slot).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(AppTestSupport.photoFile(activity, "slot.jpg", Color.BLACK, VIVID_FACE))));
        }
        // The two photos are identical, so the result text must begin with 100.0% similarity.
        AppTestSupport.waitFor(() -> text(R.id.text_view).getText().toString().startsWith("相似度：100.0%"));
        root.findViewById(R.id.choose_from_album2).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(AppTestSupport.photoFile(activity, "plain.jpg", Color.BLACK))));
        waitFor(R.id.text_view, activity.getString(R.string.calculate_failed));
        assertNotEquals(null, GlobalData.bitmap);
        // a file that is no image leaves the slot; an error answer and no answer fail
        java.io.File text = new java.io.File(activity.getCacheDir(), "note.txt");
        java.nio.file.Files.write(text.toPath(), "no photo".getBytes());
        root.findViewById(R.id.choose_from_album2).performClick();
        // A text file gives no image, so only the "failed to get image" toast appears.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("failed to get image", ShadowToast.getTextOfLatestToast());
        // The same two failing cases as the beauty screen: this server with an unknown token, then
        // closedApi. Both must end in calculate_failed with the photo buttons enabled again.
        AuthService.accessToken = "expired";
        String[] apis = {System.getProperty(HttpUtil.API_SERVER_PROPERTY), closedApi};
        for (String api : apis) {
            System.setProperty(HttpUtil.API_SERVER_PROPERTY, api);
            root.findViewById(R.id.choose_from_album2).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(AppTestSupport.photoFile(activity, "slot.jpg", Color.BLACK, VIVID_FACE))));
            waitFor(R.id.text_view, activity.getString(R.string.calculate_failed));
            assertTrue(root.findViewById(R.id.choose_from_album).isEnabled() && root.findViewById(R.id.take_photo2).isEnabled());
        }
    }
}
