/*
 * Reports one face: the user types a reason, and a tap saves an Alert linking the face and owner
 * ids from the launching Intent to the current user as reporter. The button stays disabled while
 * the save runs; success closes the screen, while failure re-enables the button and shows the
 * server's message.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

/**
 * Reports a face ("intent_data_aiFaceId") of a user ("intent_data_userId") with a reason, saved as
 * an Alert row naming the face, its owner and the reporter.
 */
public class AlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        final EditText reasonEdit = findViewById(R.id.edit_text_reason);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                // An empty reason stops here before anything is saved; text of only spaces is not
                // empty and passes.
                if (reasonEdit.getText().toString().equals("")) {
                    Toast.makeText(AlertActivity.this, "请填写举报理由哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so a second tap cannot save a duplicate Alert; only the failure branch
                // enables it again, because success finishes the activity.
                button.setEnabled(false);
                AVObject alert = new AVObject("Alert");
                // Both pointers are built from the ids alone, without loading the face or the
                // user.
                alert.put("aiFace", AVObject.createWithoutData("AiFace", getIntent().getStringExtra("intent_data_aiFaceId")));
                alert.put("owner", AVObject.createWithoutData("_User", getIntent().getStringExtra("intent_data_userId")));
                alert.put("reporter", AVUser.getCurrentUser());
                alert.put("reason", reasonEdit.getText().toString());
                alert.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Toast.makeText(AlertActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            button.setEnabled(true);
                            Toast.makeText(AlertActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
