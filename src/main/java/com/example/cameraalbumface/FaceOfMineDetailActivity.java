/*
 * Shows one stored face record from the cloud store and lets the user like it, comment on it,
 * share it or delete it. onCreate fetches the record with its owner, then downloads the owner's
 * icon and the face image and fills in the counts, the radar chart, the score and the age. The
 * like state comes from querying the Likes class for a row that links this face and the current
 * user. Toggling the like creates or deletes that row, moves the face's likes counter by one and
 * raises MainActivity's change flags. The aiFace field is set in onCreate, and queryLikeStatus,
 * the like and delete handlers and onResume all use it, while the share and zoom handlers use the
 * downloaded faceBitmap.
 */
package com.example.cameraalbumface;

import android.Manifest;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.GetFileCallback;
import com.avos.avoscloud.SaveCallback;
import com.github.mikephil.charting.charts.RadarChart;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceOfMineDetailActivity extends AppCompatActivity {

    TextView usernameText;
    ImageView faceImageView;
    RadarChart radarChart;
    CircleImageView userIconView;
    Button shareQqButton;
    Button shareMomentsButton;
    Button shareFriendButton;
    Button deleteButton;
    Button commentButton;
    Button likeButton;
    TextView commentsCountText;
    TextView likesCountText;
    private TextView tip1Text;
    private TextView tip2Text;
    private ProgressBar progressBar;
    ScaleImageView zoomImageView;
    FrameLayout zoomLayout;

    /**
     * Null until the face image download in onCreate finishes; the share and zoom handlers pass
     * whatever it holds at tap time.
     */
    Bitmap faceBitmap;
    /**
     * A reference built from the object id in the "extra_data" intent extra; its fields are only
     * readable after a fetch has filled them.
     */
    AVObject aiFace;
    /**
     * True when a Likes row exists for this face and the current user; starts false and picks the
     * drawable in updateLikeButton.
     */
    boolean liked;

    /**
     * Stays null if the factory throws in onCreate; onDestroy recycles it inside a try.
     */
    private IAdWorker adWorker;

    /**
     * Builds the inputs setChartData takes: five axis labels, one list of points per record name
     * with one value per axis in axis order, and one colour per record. For example, scores 80,
     * 70, 90, 60, 75 become a single orange series [80, 70, 90, 60, 75] over the five axes.
     */
    private void showBeautyRadar(double faceShapeBeauty, double eyebrowBeauty, double eyeBeauty, double noseBeauty, double mouthBeauty) {
        //雷达图
        RadarChartRenderer radarChartRenderer = new RadarChartRenderer(this, radarChart);
        List<String> axisList = new ArrayList<>();
        List<List<Float>> records = new ArrayList<>();
        List<String> recordNameList = new ArrayList<>();
        String[] recordNames = {"颜值"};
        String[] axisNames = {"脸型", "眉毛", "眼睛", "鼻子", "嘴巴"};
        float[] beautys = {(float)faceShapeBeauty, (float)eyebrowBeauty, (float)eyeBeauty, (float)noseBeauty, (float)mouthBeauty};

        Collections.addAll(recordNameList, recordNames);
        Collections.addAll(axisList, axisNames);
        // Runs once per record name and adds the same five scores each time, so with one name here
        // records holds exactly one series.
        for (int i = 0; i < recordNames.length; i++) {
            List<Float> recordPoints = new ArrayList<>();
            Collections.addAll(recordPoints, beautys[0], beautys[1], beautys[2], beautys[3], beautys[4]);
            records.add(recordPoints);
        }
        // One colour, matching the single series.
        List<Integer> colorList = new ArrayList<>();
        colorList.add(getResources().getColor(R.color.colorOrange));
        radarChartRenderer.setChartData(axisList, records, recordNameList, colorList);
    }

    /**
     * Any matching row means liked. On a query error liked keeps its old value, but the button is
     * still shown and redrawn, so the callers that hide it first always get it back.
     */
    void queryLikeStatus() {
        AVQuery<AVObject> query = new AVQuery<>("Likes");
        query.whereEqualTo("aiFace", aiFace);
        query.whereEqualTo("liker", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    liked = list.size() != 0;
                } else {
                    e.printStackTrace();
                }
                likeButton.setVisibility(View.VISIBLE);
                updateLikeButton();
            }
        });
    }

    void updateLikeButton() {
        likeButton.setBackgroundResource(liked ? R.drawable.ic_liked : R.drawable.ic_unliked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_wall_detail);
        // Final because the ad listener below captures it to add the loaded view.
        final ViewGroup bannerContainer = findViewById(R.id.container_banner);
        try {
            // Every listener method only logs except onAdLoaded, which adds the view the worker
            // returns to the banner container; a failure there is printed and the banner stays
            // empty.
            adWorker = AdWorkerFactory.getAdWorker(this, bannerContainer, new MimoAdListener() {
                @Override
                public void onAdLoaded(int size) {
                    Log.e("AD-StandardNewsFeed", "onAdLoaded");
                    try {
                        bannerContainer.addView(adWorker.updateAdView(null, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(String message) {
                    Log.e("AD-StandardNewsFeed", "onAdFailed");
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
                public void onAdPresent() {
                    Log.e("AD-StandardNewsFeed", "onAdPresent");
                }

                @Override
                public void onStimulateSuccess() {
                    Log.e("AD-StandardNewsFeed", "onStimulateSuccess");
                }

            }, AdType.AD_STANDARD_NEWSFEED);
            // Any exception from creating, recycling or loading the ad worker is printed and the
            // screen goes on without a banner.
            try {
                adWorker.recycle();
                adWorker.load("YOUR_AD_POSITION_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        usernameText = findViewById(R.id.username);
        faceImageView = findViewById(R.id.picture2);
        progressBar = findViewById(R.id.progress_bar);
        userIconView = findViewById(R.id.userIcon);
        shareQqButton = findViewById(R.id.share_to_qqf2);
        shareMomentsButton = findViewById(R.id.share_to_mmc2);
        shareFriendButton = findViewById(R.id.share_to_mmf2);
        deleteButton = findViewById(R.id.delete_face);
        commentButton = findViewById(R.id.comment);
        likeButton = findViewById(R.id.like);
        commentsCountText = findViewById(R.id.text_comments);
        likesCountText = findViewById(R.id.text_likes);
        tip1Text = findViewById(R.id.text_tip1);
        tip2Text = findViewById(R.id.text_tip2);
        radarChart = findViewById(R.id.radar_chart);
        // An empty no-data text keeps the chart blank until showBeautyRadar fills it after the
        // fetch.
        radarChart.setNoDataText("");
        // Hidden again at the end of the fetch callback, on success or failure alike.
        progressBar.setVisibility(View.VISIBLE);
        shareQqButton.setVisibility(View.VISIBLE);
        shareMomentsButton.setVisibility(View.VISIBLE);
        shareFriendButton.setVisibility(View.VISIBLE);
        // Shown once the fetch below has read the face's two files, which the delete needs.
        deleteButton.setVisibility(View.INVISIBLE);

        zoomLayout = findViewById(R.id.scale_liner_layout);
        zoomImageView = findViewById(R.id.scale_image_view);

        aiFace = AVObject.createWithoutData("AiFace", getIntent().getStringExtra("extra_data"));
        // Fetching with "owner" also loads the owner user, which the callback reads through
        // getAVUser("owner") for the icon and the name.
        aiFace.fetchInBackground("owner", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    // The owner's icon file is optional; without one a default drawable is shown
                    // and nothing is downloaded.
                    if (avObject.getAVUser("owner").getAVFile("userIcon") != null) {
                        avObject.getAVUser("owner").getAVFile("userIcon").getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] bytes, AVException e) {
                                if (e == null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    userIconView.setImageBitmap(bitmap);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else userIconView.setImageResource(R.drawable.ic_account_circle_grey600_48dp);
                    usernameText.setText(avObject.getAVUser("owner").getUsername());
                    deleteButton.setVisibility(View.VISIBLE);

                    // The bitmap is kept in faceBitmap for sharing and zooming, not just shown.
                    avObject.getAVFile("faceImage").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, AVException e) {
                            if (e == null) {
                                faceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                faceImageView.setImageBitmap(faceBitmap);
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                    commentsCountText.setText(String.valueOf(avObject.getInt("comments")));
                    likesCountText.setText(String.valueOf(avObject.getInt("likes")));
                    showBeautyRadar(avObject.getDouble("faceShapeBeauty"), avObject.getDouble("eyebrowBeauty"), avObject.getDouble("eyeBeauty"), avObject.getDouble("noseBeauty"), avObject.getDouble("mouthBeauty"));
                    tip1Text.setText("颜值：\n年龄：");
                    // Rounds to one decimal: a beauty of 76.54 becomes 765.4, rounds to 765, and
                    // divides to 76.5.
                    float beautyScore = Math.round(avObject.getDouble("beauty") * 10) / 10F;
                    // Rounded to whole years: 23.5 becomes 24.
                    long age = Math.round(avObject.getDouble("age"));
                    tip2Text.setText(beautyScore + "\n" + age);

                } else {
                    // On failure only a toast is shown; the fields stay empty and the delete
                    // button stays hidden.
                    Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Kept hidden until queryLikeStatus knows the like state.
        likeButton.setVisibility(View.INVISIBLE);
        queryLikeStatus();

        shareQqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isQQInstalled(FaceOfMineDetailActivity.this)) {
                    // Only the QQ share checks storage permission; when it is missing the share is
                    // retried in onRequestPermissionsResult under request code 3.
                    if (ContextCompat.checkSelfPermission(FaceOfMineDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FaceOfMineDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else ShareUtil.shareToQQ(FaceOfMineDetailActivity.this, faceBitmap);
                } else {
                    Toast.makeText(FaceOfMineDetailActivity.this, "请先安装QQ哦", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareMomentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(FaceOfMineDetailActivity.this)) {
                    ShareUtil.shareToWeChatMoments(FaceOfMineDetailActivity.this, faceBitmap);
                } else {
                    Toast.makeText(FaceOfMineDetailActivity.this, "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(FaceOfMineDetailActivity.this)) {
                    ShareUtil.shareToWeChatFriend(FaceOfMineDetailActivity.this, faceBitmap);
                } else {
                    Toast.makeText(FaceOfMineDetailActivity.this, "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FaceOfMineDetailActivity.this);
                alertBuilder.setTitle("删除照片");
                alertBuilder.setIcon(R.drawable.pic);
                alertBuilder.setMessage("确定删除照片吗？");
                alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the action buttons so no second delete or share can start while
                        // the deletes run.
                        progressBar.setVisibility(View.VISIBLE);
                        shareQqButton.setVisibility(View.INVISIBLE);
                        shareMomentsButton.setVisibility(View.INVISIBLE);
                        shareFriendButton.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                        // The ids of the two files, used to look each file up again before
                        // deleting it.
                        String imageObjectId = aiFace.getAVFile("faceImage").getObjectId();
                        String imageThumbnailObjectId = aiFace.getAVFile("faceImageThumbnail").getObjectId();
                        // The two file deletions and the record deletion run in parallel. Only the
                        // record deletion's callback closes the screen. A file that cannot be found
                        // is gone already.
                        AVFile.withObjectIdInBackground(imageObjectId, new GetFileCallback<AVFile>() {
                            @Override
                            public void done(AVFile avFile, AVException e) {
                                if (e == null) avFile.deleteInBackground();
                            }
                        });
                        AVFile.withObjectIdInBackground(imageThumbnailObjectId, new GetFileCallback<AVFile>() {
                            @Override
                            public void done(AVFile avFile, AVException e) {
                                if (e == null) avFile.deleteInBackground();
                            }
                        });
                        aiFace.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                progressBar.setVisibility(View.INVISIBLE);
                                if (e == null) {
                                    // Raises both static change flags on MainActivity before the
                                    // screen closes.
                                    MainActivity.myFacesChanged = true;
                                    MainActivity.faceWallChanged = true;
                                    Toast.makeText(FaceOfMineDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // The face is still there: say why, and give the buttons back.
                                    Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    shareQqButton.setVisibility(View.VISIBLE);
                                    shareMomentsButton.setVisibility(View.VISIBLE);
                                    shareFriendButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });

                // The cancel button has no action of its own; tapping it just closes the dialog.
                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertBuilder.create().show();
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(FaceOfMineDetailActivity.this, CommentActivity.class);
                // Passes the same object id on, under the key "extra_data2".
                commentIntent.putExtra("extra_data2", getIntent().getStringExtra("extra_data"));
                startActivity(commentIntent);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the login screen opens and the like state is left
                // unchanged.
                if (AVUser.getCurrentUser() == null) {
                    Intent loginIntent = new Intent(FaceOfMineDetailActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // Disabled so a second tap cannot start a parallel toggle; every branch below
                    // enables it again once its last callback runs.
                    likeButton.setEnabled(false);
                    if (liked) {
                        // The row is looked up again here rather than kept from queryLikeStatus.
                        AVQuery<AVObject> query = new AVQuery<>("Likes");
                        query.whereEqualTo("aiFace", aiFace);
                        query.whereEqualTo("liker", AVUser.getCurrentUser());
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (e == null && list.isEmpty()) {
                                    // The like was taken back elsewhere already.
                                    liked = false;
                                    updateLikeButton();
                                    likeButton.setEnabled(true);
                                } else if (e == null) {
                                    // Only the first matching row is deleted.
                                    list.get(0).deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                Toast.makeText(FaceOfMineDetailActivity.this, "您取消了喜欢哦！", Toast.LENGTH_SHORT).show();
                                                liked = false;
                                                updateLikeButton();
                                                MainActivity.faceWallChanged = true;
                                                MainActivity.myFacesChanged = true;
                                                // Adjusts the shown count from its current text:
                                                // "12" becomes "11".
                                                likesCountText.setText(String.valueOf(Integer.valueOf(String.valueOf(likesCountText.getText())) - 1));
                                                // The counter change is saved in the background, and
                                                // the button comes back when that save finishes,
                                                // whether or not it succeeded.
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
                                                Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    likeButton.setEnabled(true);
                                    Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // A new Likes row linking this face to the current user.
                        AVObject object = new AVObject("Likes"); // 构建对象
                        object.put("aiFace", aiFace);
                        object.put("liker", AVUser.getCurrentUser());
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if(e==null){
                                    // 保存成功
                                    Toast.makeText(FaceOfMineDetailActivity.this, "您喜欢了这张照片！", Toast.LENGTH_SHORT).show();
                                    liked = true;
                                    updateLikeButton();
                                    MainActivity.faceWallChanged = true;
                                    MainActivity.myFacesChanged = true;
                                    // Adjusts the shown count from its current text: "12" becomes
                                    // "13".
                                    likesCountText.setText(String.valueOf(Integer.valueOf(String.valueOf(likesCountText.getText())) + 1));
                                    aiFace.increment("likes", 1);
                                    aiFace.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            likeButton.setEnabled(true);
                                        }
                                    });
                                }else{
                                    // 保存失败，输出错误信息
                                    e.printStackTrace();
                                    likeButton.setEnabled(true);
                                    Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                }
            }
        });

        faceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current bitmap into the zoom view each time it opens.
                zoomImageView.setImageBitmap(faceBitmap);
                zoomLayout.setVisibility(View.VISIBLE);
            }
        });
        // A tap on the zoomed picture hides the zoom layer again.
        zoomImageView.setOnMyClickListener(new ScaleImageView.OnMyClickListener() {
            @Override
            public void onMyClick(View v) {
                zoomLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If adWorker was never created this call throws, and the catch prints it.
            adWorker.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 3 is the one the QQ share button requests with; other codes are ignored.
        switch (requestCode) {
            case 3:
                // An empty results array counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareUtil.shareToQQ(this, faceBitmap);
                } else {
                    Toast.makeText(this, "拒绝该权限，无法分享QQ哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first show the like query runs twice;
        // each run hides the button until it answers.
        likeButton.setVisibility(View.INVISIBLE);
        queryLikeStatus();
        // Refreshes only the comments count, which the comment screen opened by the comment button
        // can change.
        aiFace.fetchInBackground("owner", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    commentsCountText.setText(String.valueOf(avObject.getInt("comments")));
                } else {
                    Toast.makeText(FaceOfMineDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
