/*
 * Checks the local collection by writing rows straight into the Face table of FaceStore.db through
 * FaceStoreDbHelper (version 2). The test then opens FaceStoreActivity with the intent from
 * MainActivity's menu and reads the static FaceStoreActivity.faces after each button click. Each
 * button shows its order in its label and reverses it on a repeat click. A resume reloads the list
 * only after MainActivity.faceStoreChanged is set, and then clears the flag. Opening a row shows
 * the stored age, beauty and date.
 */
package com.example.cameraalbumface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The local collection (job 8): six orders by three toggle buttons, and one stored face opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceStoreTest {

    /** Stored in this order: age and beauty each give another order than the id. */
    static final double[][] FACES = {{30, 70.5}, {20, 90.5}, {40, 85.3f}};

    @Test
    public void storedFacesAreListedInSixOrdersAndOneOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same file name and version for the helper, so the rows land where the collection screen
        // reads them.
        SQLiteDatabase db = new FaceStoreDbHelper(main, "FaceStore.db", null, 2).getWritableDatabase();
        for (double[] face : FACES) {
            // Rows get ids in FACES order, so in id order the ages are 30, 20, 40.
            insert(db, face[0], face[1]);
        }
        assertTrue(shadowOf(main).clickMenuItem(R.id.face_store));
        Intent intent = shadowOf(main).getNextStartedActivity();
        FaceStoreActivity store = Robolectric.buildActivity(FaceStoreActivity.class, intent).setup().get();
        Button byId = store.findViewById(R.id.order_by_id);
        Button byAge = store.findViewById(R.id.order_by_age);
        Button byBeauty = store.findViewById(R.id.order_by_beauty);
        // The default order is newest id first: 40, 20, 30.
        assertAges("时间排序↓", byId, 40, 20, 30);
        // Expected orders, worked from FACES: id ascending gives 30, 20, 40; the first age click
        // gives 40, 30, 20 and the second 20, 30, 40. The first beauty click sorts 90.5, 85.3,
        // 70.5, giving ages 20, 40, 30; the next reverses it. Returning to age starts descending
        // again, not where age was left.
        Button[] clicks = {byId, byId, byAge, byAge, byBeauty, byBeauty, byAge};
        String[] labels = {"时间排序↑", "时间排序↓", "年龄排序↓", "年龄排序↑", "颜值排序↓", "颜值排序↑", "年龄排序↓"};
        double[][] ages = {{30, 20, 40}, {40, 20, 30}, {40, 30, 20}, {20, 30, 40}, {20, 40, 30}, {30, 40, 20}, {40, 30, 20}};
        for (int i = 0; i < clicks.length; i++) {
            clicks[i].performClick();
            assertAges(labels[i], clicks[i], ages[i]);
        }

        // a face stored meanwhile is listed when the collection comes back to the front
        ActivityController<FaceStoreActivity> controller = Robolectric.buildActivity(FaceStoreActivity.class,
                intent).setup();
        store = controller.get();
        controller.pause();
        insert(db, 50, 60.5);
        MainActivity.faceStoreChanged = true;
        // The resume reloads because the flag is set: four rows, the new age 50 first in newest-id
        // order, and the flag cleared.
        controller.resume();
        assertEquals(4, FaceStoreActivity.faces.size());
        assertEquals(50, FaceStoreActivity.faces.get(0).getAge(), 0.001);
        assertTrue(!MainActivity.faceStoreChanged);

        RecyclerView list = store.findViewById(R.id.recycler_view);
        // Measuring and laying out at 320x470 creates the view holders; before that the list has
        // none to click.
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        // In the default order after the reload (50, 40, 20, 30), position 1 is the age-40 row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(FaceActivity.class.getName(), open.getComponent().getClassName());
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, open).setup().get();
        assertEquals("年龄：40", ((TextView) face.findViewById(R.id.age_text)).getText().toString());
        // That row's beauty came from the float literal 85.3f widened to double, and the screen
        // still shows 85.3.
        assertEquals("颜值：85.3", ((TextView) face.findViewById(R.id.beauty_text)).getText().toString());
        // The date text ends in age / 10 truncated, which is 4 for this row.
        assertEquals("2026-12-04", ((TextView) face.findViewById(R.id.date_text)).getText().toString());
    }

    private static void insert(SQLiteDatabase db, double age, double beauty) {
        ContentValues values = new ContentValues();
        values.put("picture", AppTestSupport.photoBytes(0xFF000000));
        values.put("age", age);
        values.put("beauty", beauty);
        // The date's last digit is age / 10 cut to an int: 30 gives 3, 40 gives 4 and 50 gives 5.
        values.put("date", "2026-12-0" + (int) (age / 10));
        db.insert("Face", null, values);
    }

    private static void assertAges(String label, Button button, double... ages) {
        assertEquals(label, button.getText().toString());
        assertEquals(ages.length, FaceStoreActivity.faces.size());
        for (int i = 0; i < ages.length; i++) {
            assertEquals(label + " " + i, ages[i], FaceStoreActivity.faces.get(i).getAge(), 0.001);
        }
    }
}
