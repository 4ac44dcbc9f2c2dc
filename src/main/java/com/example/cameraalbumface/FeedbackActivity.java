/*
 * Saves the user's feedback text, contact field and current user as a Suggestion record. The
 * submit button is disabled while the save runs. A static counter blocks submissions after three
 * successful saves in the same process.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this screen and only starts again at 0 when the
     * process restarts.
     */
    public static int submittedCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText editSuggest = findViewById(R.id.edit_text_suggest);
        final EditText editContact = findViewById(R.id.edit_text_contact);
        final Button submitButton = findViewById(R.id.button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows three successful submits: counts 0, 1 and 2 pass, and at 3 the request is
                // refused.
                if (submittedCount > 2) {
                    Toast.makeText(FeedbackActivity.this, "您已提交了太多建议哦...", Toast.LENGTH_SHORT).show();
                } else if (!editSuggest.getText().toString().equals("")) {
                    submitButton.setEnabled(false);
                    AVObject suggestion = new AVObject("Suggestion");
                    suggestion.put("suggestion", editSuggest.getText().toString());
                    suggestion.put("contact", editContact.getText().toString());
                    suggestion.put("owner", AVUser.getCurrentUser());
                    suggestion.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                // Only successful saves count toward the limit.
                                submittedCount++;
                            } else {
                                Toast.makeText(FeedbackActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Re-enabled on both outcomes, so a failed save can be retried.
                            submitButton.setEnabled(true);
                        }
                    });
                } else {
                    Toast.makeText(FeedbackActivity.this, "请填写您的建议哦...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
