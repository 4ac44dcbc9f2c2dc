/*
 * Robolectric tests that drive the login, comment, report and feedback screens through their
 * buttons. They check both the toasts and the records left in the cloud kept by AppTestSupport.
 * Before each test the cloud is cleared, one face is seeded for the user "account-owner", and that
 * user is logged out, so every test starts anonymous. AppTestSupport.idle runs the background
 * saves and queries a click queued, so checks on their results come after it.
 */
package com.example.cameraalbumface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, comments, report and feedback (jobs 12 and 13), on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    AVObject face;
    AVUser owner;

    @Before
    public void seed() throws Exception {
        AppTestSupport.clearCloud();
        owner = AppTestSupport.login("account-owner");
        // The face is kept so the detail screen and the report query can refer to it.
        face = AppTestSupport.seedFace(owner, 80, 30, 0, true);
        AVUser.logOut();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the wall detail for the seeded face through the "extra_data" id. It idles so the
     * detail's fetch has finished before a test clicks.
     */
    private ActivityController<FaceWallDetailActivity> detail() {
        Intent intent = new Intent().putExtra("extra_data", face.getObjectId());
        ActivityController<FaceWallDetailActivity> controller = Robolectric.buildActivity(FaceWallDetailActivity.class, intent).setup();
        AppTestSupport.idle();
        return controller;
    }

    @Test
    public void loginCreatesTheUserThenNeedsTheSamePassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login screen is built from the intent the menu started, which shows the menu item
        // leads to LoginActivity.
        shadowOf(main).clickMenuItem(R.id.login);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edit_text_username, "newcomer");
        // With the password still empty, the button only shows the fill-in toast.
        login.findViewById(R.id.button).performClick();
        assertEquals("请填写用户名和密码哦", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_password, "first");
        login.findViewById(R.id.button).performClick();
        AppTestSupport.idle();
        // The first login under an unknown name succeeds, becomes the current user and finishes
        // the screen.
        assertEquals("newcomer", AVUser.getCurrentUser().getUsername());
        assertTrue(login.isFinishing());

        AVUser.logOut();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edit_text_username, "newcomer");
        type(login, R.id.edit_text_password, "wrong");
        login.findViewById(R.id.button).performClick();
        AppTestSupport.idle();
        // A second login with another password leaves no current user and shows the cloud's
        // mismatch message.
        assertNull(AVUser.getCurrentUser());
        assertEquals("The username and password mismatch.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentIsAddedAfterLoginAndCountedOnTheDetail() {
        ActivityController<FaceWallDetailActivity> detail = detail();
        detail.get().findViewById(R.id.comment).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        type(comments, R.id.edit_text_comment, "好看");
        comments.findViewById(R.id.button).performClick();
        // Sending while logged out starts LoginActivity instead of saving.
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.login("writer");
        type(comments, R.id.edit_text_comment, "");
        comments.findViewById(R.id.button).performClick();
        assertEquals("请填写评论哦", ShadowToast.getTextOfLatestToast());
        for (String text : new String[]{"好看", "真好看"}) {
            type(comments, R.id.edit_text_comment, text);
            comments.findViewById(R.id.button).performClick();
            AppTestSupport.idle();
        }
        ListView list = comments.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Each row is the writer's name, a full-width colon and the text, in the order sent.
        assertEquals("writer：好看", list.getAdapter().getItem(0));
        assertEquals("writer：真好看", list.getAdapter().getItem(1));

        // The test expects the detail to show the new count after a pause and resume.
        detail.pause().resume();
        AppTestSupport.idle();
        assertEquals("2", ((TextView) detail.get().findViewById(R.id.text_comments)).getText().toString());
    }

    @Test
    public void reportIsSavedWithFaceOwnerAndReporter() throws Exception {
        FaceWallDetailActivity detail = detail().get();
        AppTestSupport.login("reporter");
        detail.findViewById(R.id.alert_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // the action sheet spans the screen's width
        AppTestSupport.idle();
        assertEquals(detail.getWindow().getDecorView().getWidth(), sheet.getWindow().getDecorView().getWidth());
        sheet.findViewById(R.id.alert).performClick();
        // Choosing the report item closes the sheet and starts a screen carrying the face owner's
        // id.
        assertTrue(!sheet.isShowing());
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(owner.getObjectId(), intent.getStringExtra("intent_data_userId"));
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        alert.findViewById(R.id.button).performClick();
        // The later query finds one report, which shows this empty try saved nothing.
        assertEquals("请填写举报理由哦", ShadowToast.getTextOfLatestToast());
        type(alert, R.id.edit_text_reason, "不是本人");
        alert.findViewById(R.id.button).performClick();
        AppTestSupport.idle();
        assertTrue(alert.isFinishing());
        // The saved report must point at the face, its owner and the logged-in reporter.
        List<AVObject> reports = new AVQuery<>("Alert").whereEqualTo("aiFace", face).whereEqualTo("owner", owner)
                .whereEqualTo("reporter", AVUser.getCurrentUser()).find();
        assertEquals(1, reports.size());
        assertEquals("不是本人", reports.get(0).getString("reason"));
    }

    @Test
    public void feedbackIsSavedThreeTimesAndNeverEmpty() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.button).performClick();
        assertEquals("请填写您的建议哦...", ShadowToast.getTextOfLatestToast());
        // Four sends are made so the fourth meets the limit: only three rows are stored, and the
        // last toast is the too-many message.
        for (int i = 0; i < 4; i++) {
            type(feedback, R.id.edit_text_suggest, "建议" + i);
            feedback.findViewById(R.id.button).performClick();
            // the next one is begun before the save lands
            ((EditText) feedback.findViewById(R.id.edit_text_suggest)).getText().clear();
            AppTestSupport.idle();
        }
        assertEquals("您已提交了太多建议哦...", ShadowToast.getTextOfLatestToast());
        // The oldest stored suggestion holds the first text.
        assertEquals(3, new AVQuery<>("Suggestion").find().size());
        assertEquals("建议0", new AVQuery<>("Suggestion").orderByAscending("createdAt").find().get(0).getString("suggestion"));
    }
}
