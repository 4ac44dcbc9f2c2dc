package com.example.cameraalbumface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

/** Shared steps of the tests: waiting on the main looper, photos, taps. */
class AppTestSupport {

    /** Runs the main looper until the condition holds; work on other threads gets 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * FileProvider keeps its roots in a static cache, which would still point at the folders of an
     * earlier test of this JVM.
     */
    static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG photo: a background colour with filled rectangles {left, top, right, bottom, colour}. */
    static byte[] photoBytes(int background, int[]... faces) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        for (int[] face : faces) {
            paint.setColor(face[4]);
            canvas.drawRect(face[0], face[1], face[2], face[3], paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static File photoFile(Context context, String name, int background, int[]... faces) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(photoBytes(background, faces));
        out.close();
        return file;
    }

    /** Empties the cloud stand-in's tables of the wall and logs out. */
    static void clearCloud() throws AVException {
        for (String table : new String[]{"AiFace", "Likes", "Comment", "Alert", "Suggestion"}) {
            for (AVObject row : new AVQuery<>(table).find()) {
                row.delete();
            }
        }
        AVUser.logOut();
    }

    /** Logs in through the cloud stand-in, as LoginActivity does; the first login creates the user. */
    static AVUser login(String name) {
        AVUser.logInInBackground(name, "password", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        idle();
        return AVUser.getCurrentUser();
    }

    /** Saves an AiFace row with its photo, thumbnail and part scores, as the app's upload does. */
    static AVObject seedFace(AVUser owner, double beauty, int age, int likes, boolean isPublic) throws AVException {
        AVObject face = new AVObject("AiFace");
        face.put("owner", owner);
        face.put("beauty", beauty);
        face.put("age", age);
        face.put("likes", likes);
        face.put("comments", 0);
        face.put("isPublic", isPublic);
        face.put("faceImage", new AVFile("face.jpg", photoBytes(0xFF000000, new int[]{100, 50, 300, 250, 0xFFFF0000})));
        face.put("faceImageThumbnail", new AVFile("thumbnail.jpg", photoBytes(0xFFFF0000)));
        String[] parts = {"faceShapeBeauty", "eyebrowBeauty", "eyeBeauty", "noseBeauty", "mouthBeauty"};
        for (int i = 0; i < parts.length; i++) {
            face.put(parts[i], beauty + i);
        }
        face.save();
        return face;
    }

    /** A finger put down and lifted at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
