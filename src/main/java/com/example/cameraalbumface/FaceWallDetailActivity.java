/*
 * Shows one shared face record from the backend, identified by the id in the "extra_data" intent
 * extra, and lets the viewer like, share, delete, report or zoom it. onCreate fetches the record
 * with its owner, then fills in the owner's avatar and name, the face picture, the comment and
 * like counts, a five-axis radar chart and the beauty and age text. A separate query on the Likes
 * class sets the liked flag. The like button creates or deletes a Likes row based on that flag,
 * then moves the record's likes counter and the shown count by one. Deleting or liking sets both
 * static change flags on MainActivity, and onResume reloads the like state and the comment count.
 */
package com.example.cameraalbumface;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.SaveCallback;
import com.github.mikephil.charting.charts.RadarChart;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceWallDetailActivity extends AppCompatActivity {
    ScaleImageView scaleImageView;
    FrameLayout scaleLayout;
    RadarChart radarChart;
    ImageView faceImageView;
    private TextView tipText1;
    private TextView tipText2;
    private ProgressBar progressBar;
    CircleImageView userIconView;
    TextView usernameText;
    Button qqShareButton;
    Button wechatMomentsButton;
    Button wechatFriendButton;
    Button deleteButton;
    Button commentButton;
    Button likeButton;
    Button alertButton;
    TextView likesText;
    TextView commentsText;
    /**
     * Set only by the picture download in onCreate and null until then, so share and zoom clicks
     * before it finishes pass null.
     */
    Bitmap faceBitmap;
    /**
     * Starts as a pointer holding only the object id from the intent; the fetch fills its fields,
     * and it is also the match key for Likes queries and the target of delete and increment.
     */
    AVObject aiFace;
    Dialog actionDialog;
    View dialogView;
    /**
     * The owner's object id, null until the fetch succeeds; passed on to HerAccountActivity and
     * AlertActivity.
     */
    String userId;
    LinearLayout userLayout;
    /**
     * False until loadLikeStatus's query returns; decides whether a like click deletes an existing
     * Likes row or creates a new one.
     */
    boolean liked;
    private IAdWorker adWorker;

    /**
     * Builds a single data series whose five values follow the xInfo label order, with one title
     * and one color, and hands it to RadarChartRenderer. For example, scores 80, 70, 65, 90, 75
     * become the one inner list [80.0, 70.0, 65.0, 90.0, 75.0].
     */
    private void setRadarData(double faceShape,double eyebrow,double eye,double nose,double mouth){
        final RadarChartRenderer radarChartRenderer = new RadarChartRenderer(this,radarChart);
        final List<String> xInfo = new ArrayList<>();
        final List<List<Float>> yInfo = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        titles.add("颜值");
        xInfo.add("脸型");
        xInfo.add("眉毛");
        xInfo.add("眼睛");
        xInfo.add("鼻子");
        xInfo.add("嘴巴");
        List<Integer> colors = new ArrayList<>();
        // Runs once, so yInfo holds exactly one list, matching the single title and the single
        // color added below.
        for (int i = 0; i < 1; i++) {
            List<Float> data = new ArrayList<>();

            data.add((float) faceShape);
            data.add((float) eyebrow);
            data.add((float) eye);
            data.add((float) nose);
            data.add((float) mouth);

            yInfo.add(data);

        }
        colors.add(getResources().getColor(R.color.colorOrange));
        radarChartRenderer.setChartData(xInfo,yInfo,titles,colors );
    }

    /**
     * Counts Likes rows that point at this face and the current user; any match means liked. On a
     * query error liked keeps its previous value.
     */
    void loadLikeStatus() {
        AVQuery<AVObject> likesQuery = new AVQuery<>("Likes");
        likesQuery.whereEqualTo("aiFace", aiFace);
        likesQuery.whereEqualTo("liker",AVUser.getCurrentUser());
        likesQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    liked = list.size() != 0;
                } else {
                    e.printStackTrace();
                }
                // Both callers hide the button before calling, so it only becomes clickable once
                // liked reflects the query result or the query has failed.
                likeButton.setVisibility(View.VISIBLE);
                updateLikeIcon();
            }
        });
    }

    void updateLikeIcon() {
        likeButton.setBackgroundResource(liked ? R.drawable.ic_liked : R.drawable.ic_unliked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_wall_detail);
        // Final so the ad listener can add the loaded ad view into it.
        final ViewGroup bannerContainer = findViewById(R.id.container_banner);
        try {
            // The listener only logs each ad event, except onAdLoaded, which places the view from
            // updateAdView into the banner container.
            adWorker = AdWorkerFactory.getAdWorker(FaceWallDetailActivity.this, bannerContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e("AD-StandardNewsFeed", "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e("AD-StandardNewsFeed", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.e("AD-StandardNewsFeed", "onAdDismissed");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e("AD-StandardNewsFeed", "onAdFailed");
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.e("AD-StandardNewsFeed", "onAdLoaded");
                    try {
                        View adView = adWorker.updateAdView(null,0);
                        bannerContainer.addView(adView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStimulateSuccess() {
                    Log.e("AD-StandardNewsFeed", "onStimulateSuccess");
                }

            }, AdType.AD_STANDARD_NEWSFEED);
            // Failures here are only printed; the rest of the screen is set up with or without an
            // ad.
            try {
                adWorker.recycle();
                adWorker.load("YOUR_AD_POSITION_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userLayout = findViewById(R.id.user_layout);
        usernameText = findViewById(R.id.username);
        faceImageView = findViewById(R.id.picture2);
        progressBar = findViewById(R.id.progress_bar);
        userIconView = findViewById(R.id.userIcon);
        qqShareButton = findViewById(R.id.share_to_qqf2);
        wechatMomentsButton = findViewById(R.id.share_to_mmc2);
        wechatFriendButton = findViewById(R.id.share_to_mmf2);
        deleteButton = findViewById(R.id.delete_face);
        commentButton = findViewById(R.id.comment);
        likeButton = findViewById(R.id.like);
        alertButton = findViewById(R.id.alert_button);
        commentsText = findViewById(R.id.text_comments);
        likesText = findViewById(R.id.text_likes);
        tipText1 = findViewById(R.id.text_tip1);
        tipText2 = findViewById(R.id.text_tip2);
        radarChart = findViewById(R.id.radar_chart);

        // An empty no-data text keeps the chart area blank until setRadarData supplies values.
        radarChart.setNoDataText("");
        // Hidden again by the fetch callback, whether the fetch succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);
        alertButton.setVisibility(View.VISIBLE);

        scaleLayout = findViewById(R.id.scale_liner_layout);
        scaleImageView = findViewById(R.id.scale_image_view);
        Intent intent = getIntent();
        // createWithoutData only sets the object id; no field can be read until fetchInBackground
        // fills it in.
        aiFace = AVObject.createWithoutData("AiFace", intent.getStringExtra("extra_data"));

        // Passing "owner" includes the owner user in the result, so its icon, username and object
        // id can be read in the callback.
        aiFace.fetchInBackground("owner", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject aiFace, AVException e) {
                if (e == null) {
                    // Owners without a userIcon file get the default account drawable instead of a
                    // download.
                    if (aiFace.getAVUser("owner").getAVFile("userIcon") != null) {
                        aiFace.getAVUser("owner").getAVFile("userIcon").getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, AVException e) {
                                if (e == null) {
                                    userIconView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        userIconView.setImageResource(R.drawable.ic_account_circle_grey600_48dp);
                    }

                    usernameText.setText(aiFace.getAVUser("owner").getUsername());
                    userId = aiFace.getAVUser("owner").getObjectId();
                    // faceBitmap is assigned only here, after the picture's bytes arrive; a
                    // download error leaves it null.
                    aiFace.getAVFile("faceImage").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, AVException e) {
                            if (e == null) {
                                faceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                faceImageView.setImageBitmap(faceBitmap);
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                    commentsText.setText(String.valueOf(aiFace.getInt("comments")));
                    likesText.setText(String.valueOf(aiFace.getInt("likes")));
                    // The five scores go in the order of the xInfo labels: face shape, eyebrow,
                    // eye, nose, mouth.
                    setRadarData(aiFace.getDouble("faceShapeBeauty"),
                            aiFace.getDouble("eyebrowBeauty"),
                            aiFace.getDouble("eyeBeauty"),
                            aiFace.getDouble("noseBeauty"),
                            aiFace.getDouble("mouthBeauty")
                            );
                    tipText1.setText("颜值：\n年龄：");
                    // Beauty is rounded to one decimal place: 78.46 * 10 = 784.6, which rounds to
                    // 785, and 785 / 10f gives 78.5. Age is rounded to a whole number, so 23.6
                    // shows as 24.
                    tipText2.setText(String.valueOf((Math.round(aiFace.getDouble("beauty") * 10)) / 10f) + "\n" +
                            String.valueOf(Math.round(aiFace.getDouble("age"))));
                } else {
                    Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The avatar and picture downloads started above may still be running when the
                // spinner is hidden.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Kept hidden until loadLikeStatus's callback shows it.
        likeButton.setVisibility(View.INVISIBLE);
        loadLikeStatus();

        qqShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ShareUtil.isQQInstalled(FaceWallDetailActivity.this)) {
                    // QQ sharing needs WRITE_EXTERNAL_STORAGE. Without it the share is deferred to
                    // the permission result callback.
                    if (ContextCompat.checkSelfPermission(FaceWallDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // request code 3 is handled in onRequestPermissionsResult
                        ActivityCompat.requestPermissions(FaceWallDetailActivity.this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        ShareUtil.shareToQQ(FaceWallDetailActivity.this, faceBitmap);
                    }
                } else {
                    Toast.makeText(FaceWallDetailActivity.this, "请先安装QQ哦", Toast.LENGTH_SHORT). show();
                }
            }
        });

        // The WeChat share paths check only that the app is installed; no storage permission is
        // requested.
        wechatMomentsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(FaceWallDetailActivity.this)) {
                    ShareUtil.shareToWeChatMoments(FaceWallDetailActivity.this, faceBitmap);
                } else {
                    Toast.makeText(FaceWallDetailActivity.this, "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        wechatFriendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(FaceWallDetailActivity.this)) {
                    ShareUtil.shareToWeChatFriend(FaceWallDetailActivity.this, faceBitmap);
                } else {
                    Toast.makeText(FaceWallDetailActivity.this, "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Deletion goes through a confirmation dialog; only the positive button does any work.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaceWallDetailActivity.this);
                builder.setTitle("删除照片");
                builder.setIcon(R.drawable.pic);
                builder.setMessage("确定删除照片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides share and delete while the delete runs, so the record can't be
                        // shared or deleted a second time mid-request.
                        progressBar.setVisibility(View.VISIBLE);
                        qqShareButton.setVisibility(View.INVISIBLE);
                        wechatMomentsButton.setVisibility(View.INVISIBLE);
                        wechatFriendButton.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                        aiFace.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                progressBar.setVisibility(View.INVISIBLE);
                                if (e == null) {
                                    // Both static change flags on MainActivity are set before this
                                    // screen finishes.
                                    MainActivity.myFacesChanged = true;
                                    MainActivity.faceWallChanged = true;
                                    Toast.makeText(FaceWallDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    FaceWallDetailActivity.this.finish();
                                } else {
                                    // The face is still there: say why, and give the buttons back.
                                    Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    qqShareButton.setVisibility(View.VISIBLE);
                                    wechatMomentsButton.setVisibility(View.VISIBLE);
                                    wechatFriendButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });

        // Opens the owner's account screen; userId is null if the fetch has not succeeded yet.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaceWallDetailActivity.this,HerAccountActivity.class);
                intent.putExtra("intent_data_userId", userId);
                FaceWallDetailActivity.this.startActivity(intent);
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaceWallDetailActivity.this, CommentActivity.class);
                // Forwards the same face id it received, under the extra key CommentActivity
                // reads.
                intent.putExtra("extra_data2", getIntent().getStringExtra("extra_data"));
                FaceWallDetailActivity.this.startActivity(intent);
            }
        });

        // Requires a logged-in user. The button stays disabled for the whole request chain so
        // repeated taps can't create two rows or count twice. Each branch that ends the chain
        // re-enables it.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(FaceWallDetailActivity.this, LoginActivity.class));
                } else {
                    likeButton.setEnabled(false);
                    if (liked) {
                        // Looks the row up again rather than keeping one from loadLikeStatus,
                        // since it may have changed since.
                        AVQuery<AVObject> likesDeleteQuery = new AVQuery<>("Likes");
                        likesDeleteQuery.whereEqualTo("aiFace", aiFace);
                        likesDeleteQuery.whereEqualTo("liker",AVUser.getCurrentUser());
                        likesDeleteQuery.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (e == null && list.isEmpty()) {
                                    // The like was taken back elsewhere already.
                                    liked = false;
                                    updateLikeIcon();
                                    likeButton.setEnabled(true);
                                } else if (e == null) {
                                    // If several rows match, only the first one is deleted.
                                    list.get(0).deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                Toast.makeText(FaceWallDetailActivity.this, "您取消了喜欢哦！", Toast.LENGTH_SHORT).show();
                                                liked = false;
                                                updateLikeIcon();
                                                MainActivity.faceWallChanged = true;
                                                MainActivity.myFacesChanged = true;
                                                // The shown count is parsed back from its own text
                                                // and lowered by one, so "5" becomes "4". The stored
                                                // counter is then moved by -1 and saved. The button
                                                // is re-enabled in the save callback whatever its
                                                // result.
                                                likesText.setText(String.valueOf(Integer.valueOf(String.valueOf(likesText.getText())) - 1));
                                                aiFace.increment("likes", -1);
                                                aiFace.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        likeButton.setEnabled(true);
                                                    }
                                                });
                                            } else {
                                                e.printStackTrace();
                                                likeButton.setEnabled(true);
                                                Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    likeButton.setEnabled(true);
                                    Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // A new Likes row linking this face and the current user; the counter
                        // update follows only once this save succeeds.
                        final AVObject likesObject = new AVObject("Likes");
                        likesObject.put("aiFace", aiFace);
                        likesObject.put("liker", AVUser.getCurrentUser());
                        likesObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    Toast.makeText(FaceWallDetailActivity.this, "您喜欢了这张照片！", Toast.LENGTH_SHORT).show();
                                    liked = true;
                                    updateLikeIcon();
                                    MainActivity.faceWallChanged = true;
                                    MainActivity.myFacesChanged = true;
                                    // Same update as the unlike path in reverse: "4" becomes "5",
                                    // the counter is incremented by 1, and the button is
                                    // re-enabled when the save returns.
                                    likesText.setText(String.valueOf(Integer.valueOf(String.valueOf(likesText.getText())) + 1));
                                    aiFace.increment("likes", 1);
                                    aiFace.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            likeButton.setEnabled(true);
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    likeButton.setEnabled(true);
                                    Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });

        // Copies whatever faceBitmap holds at click time into the zoom overlay and shows it.
        faceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleImageView.setImageBitmap(faceBitmap);
                scaleLayout.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the zoomed image hides the overlay again.
        scaleImageView.setOnMyClickListener(new ScaleImageView.OnMyClickListener() {
            @Override
            public void onMyClick(View v) {
                scaleLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Builds a new bottom-anchored action sheet on every click, with its window lifted by y =
        // 20 from the bottom edge.
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog = new Dialog(FaceWallDetailActivity.this, R.style.ActionSheetDialogStyle);
                dialogView = LayoutInflater.from(FaceWallDetailActivity.this).inflate(R.layout.dialog_alert_layout, null);

                TextView report, cancel;
                report = dialogView.findViewById(R.id.alert);
                cancel = dialogView.findViewById(R.id.cancel);
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before the login check, so a logged-out user
                        // leaves it closed and lands on the login screen.
                        actionDialog.dismiss();
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(FaceWallDetailActivity.this, LoginActivity.class));
                        } else {
                            Intent alertIntent = new Intent(FaceWallDetailActivity.this, AlertActivity.class);
                            // AlertActivity gets both the face id and the owner's id; the latter
                            // is null if the fetch has not succeeded.
                            alertIntent.putExtra("intent_data_aiFaceId", getIntent().getStringExtra("extra_data"));
                            alertIntent.putExtra("intent_data_userId", userId);
                            startActivity(alertIntent);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionDialog.dismiss();
                    }
                });
                actionDialog.setContentView(dialogView);

                Window dialogWindow = actionDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.y = 20;
                dialogWindow.setAttributes(params);
                actionDialog.show();
            }
        });
    }

    /**
     * Releases the ad worker. The catch also absorbs the failure when adWorker was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            adWorker.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ShareUtil.shareToQQ(FaceWallDetailActivity.this, faceBitmap);
            } else {
                Toast.makeText(FaceWallDetailActivity.this, "拒绝该权限，无法分享QQ哦", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On first start this runs right after onCreate, so the like query and the fetch each run
     * twice. Later it picks up the like state and the comment count again after returning from
     * another screen. The likes count is not reloaded here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hidden so no like click acts on the old flag until the new query answers.
        likeButton.setVisibility(View.INVISIBLE);
        loadLikeStatus();
        aiFace.fetchInBackground("owner",new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                if (null == e) {
                    commentsText.setText(String.valueOf(object.getInt("comments")));
                } else {
                    Toast.makeText(FaceWallDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
