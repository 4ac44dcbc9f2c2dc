/*
 * Login screen. A tap on the button reads the name and password and refuses empty fields with a
 * toast before any network call; otherwise it asks AVUser to log in in the background. On success
 * AVUser holds the current user, a toast is shown and the activity finishes. On failure the
 * cloud's error message is shown and the screen stays open.
 */
package com.example.cameraalbumface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

/**
 * Logs in with a name and password, then closes.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText usernameEdit = findViewById(R.id.edit_text_username);
        final EditText passwordEdit = findViewById(R.id.edit_text_password);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Only exactly empty strings are refused, so whitespace counts as filled in.
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "请填写用户名和密码哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser user, AVException e) {
                        if (e == null) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            // Finishing returns to the previous screen, and MainActivity's menu
                            // reads AVUser.getCurrentUser() again on its next tap.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
