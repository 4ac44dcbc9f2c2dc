/*
 * Keeps a list of "writer：content" lines in step with the Comment objects pointing at one AiFace.
 * loadComments queries them with their writers included, rebuilds the shared list and notifies the
 * adapter. The button sends a logged-out user to LoginActivity, rejects empty text, or saves a
 * Comment, then raises the face's counter and reloads.
 */
package com.example.cameraalbumface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments on one AiFace ("extra_data2"), oldest first, and lets a logged-in user add
 * one; each new comment adds one to the face's "comments" count.
 */
public class CommentActivity extends AppCompatActivity {

    /**
     * A pointer built from the id only, used both as the query filter and as the counter that is
     * incremented.
     */
    AVObject aiFace;
    /**
     * The adapter reads this same list, so it is cleared and refilled in place, never replaced.
     */
    List<String> comments = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        aiFace = AVObject.createWithoutData("AiFace", getIntent().getStringExtra("extra_data2"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, comments);
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        loadComments();
        final EditText commentEdit = findViewById(R.id.edit_text_comment);
        final Button commentButton = findViewById(R.id.button);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check comes first, so a logged-out user is sent to log in even with
                // text typed.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentActivity.this, LoginActivity.class));
                } else if (commentEdit.getText().toString().equals("")) {
                    Toast.makeText(CommentActivity.this, "请填写评论哦", Toast.LENGTH_SHORT).show();
                } else {
                    // Stays disabled through both saves and is re-enabled in the inner callback,
                    // or in the error branch below.
                    commentButton.setEnabled(false);
                    AVObject comment = new AVObject("Comment");
                    comment.put("aiFace", aiFace);
                    comment.put("writer", AVUser.getCurrentUser());
                    comment.put("content", commentEdit.getText().toString());
                    comment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Cleared only once the save succeeded, so a failed post keeps the
                                // text for another try.
                                commentEdit.setText("");
                                // Adds 1 to the stored count without fetching the face first; the
                                // inner callback re-enables the button and reloads whatever the
                                // counter save returns.
                                aiFace.increment("comments", 1);
                                aiFace.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        commentButton.setEnabled(true);
                                        loadComments();
                                    }
                                });
                            } else {
                                commentButton.setEnabled(true);
                                Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    void loadComments() {
        AVQuery<AVObject> query = new AVQuery<>("Comment");
        query.whereEqualTo("aiFace", aiFace);
        query.include("writer");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Cleared before refilling so repeated loads don't stack: after a third
                    // comment is posted the list goes from 2 entries to 3, not 5.
                    comments.clear();
                    for (AVObject comment : list) {
                        // Each row is the writer's username, a full-width colon and the text, e.g.
                        // "user：hello".
                        comments.add(comment.getAVUser("writer").getUsername() + "：" + comment.getString("content"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
