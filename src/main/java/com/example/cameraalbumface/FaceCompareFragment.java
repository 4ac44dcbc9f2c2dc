/*
 * Takes a photo from the camera or the gallery, sends it on a worker thread to a remote
 * face-detection service, and draws each found face's corner marks, age, score and rank onto the
 * working bitmap. Results come back through a Handler on the UI thread, which fills the best-face
 * fields, the five part scores behind the radar chart and the rank text from a local score
 * database. A make-up list sends the original photo to a second remote service and runs detection
 * again on the returned image. Shared state moves through the bitmap fields and resultNum, which
 * the store and share buttons check before acting.
 */
package com.example.cameraalbumface;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.RadarChart;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps three images per photo: bitmap2 is the full original, bitmap1 is a copy scaled to
 * maxImageSize that detection draws on, and a thumbnailSize copy is what pictureView shows.
 */
public class FaceCompareFragment extends Fragment {
//detect faces and calculate attributes

    public static boolean cosmeticRequested = false;

    /**
     * Opened by initDatabase; countBelow runs its rank queries on its database field, so it must
     * be open before any detection result arrives.
     */
    BeautyDbHelper beautyDb;
    //广告
    IAdWorker adWorker;
    /**
     * Disabled by disableButtons while a request runs and enabled again by enableButtons or by a
     * failed detection.
     */
    FloatingActionButton takePhotoButton, albumButton;//bottom buttons
    Button shareQqButton, shareMomentsButton, shareFriendButton, storeButton;//shares and stores below
    ImageView pictureView;//display photo
    /**
     * Zoom overlay: a tap on pictureView fills scaleImageView with bitmap1 and shows this layout,
     * and a tap on the zoom view hides it again.
     */
    LinearLayout scaleLayout;
    ScaleImageView scaleImageView;
    TextView cosmeticText, resultText, tipText1, tipText2;//textViews

    RadarChart radarChart;
    ProgressBar progressBar;
    Switch cosmeticSwitch;
    /**
     * Horizontal make-up picker; it is visible only while cosmeticSwitch is checked.
     */
    RecyclerView cosmeticList;

    /**
     * Reset to 0 each time a new photo is loaded; this class never reads it.
     */
    public static int selectedFace;
    /**
     * Index into cosmeticTypes; 0 is the first entry and means the make-up is removed, while 1 to
     * 23 are sent to the make-up service as the cosmetic value.
     */
    public static int selectedCosmetic;
    /**
     * Full-size original of the current photo; make-up uploads and make-up removal start from it,
     * so it stays free of anything drawn on bitmap1.
     */
    public static Bitmap bitmap2;

    /**
     * Set by takePhoto and read back in onActivityResult, so it must keep its value while the
     * camera app runs.
     */
    private Uri photoUri;//temp photoBitmap uri
    private File imageFile;//output image
    /**
     * Detection draws straight onto this bitmap, so it must be mutable and is rebuilt whenever a
     * clean image is needed.
     */
    private Bitmap bitmap1;//displayed photoBitmap
    /**
     * While true, detectFaces clears the make-up name; a rerun after make-up keeps it because the
     * flag is already false.
     */
    private boolean newPhoto;//set when a new photo is loaded

    /**
     * Denominator of every "exceeds N%" figure and base of the displayed rank position; set once
     * in onCreateView.
     */
    long beautyCount;

    /**
     * Static, so every instance of this fragment shares the last values written by onCreateView.
     */
    static int screenWidth, maxImageSize, thumbnailSize;

    View rootView;

    CosmeticTypeAdapter cosmeticAdapter;
    /**
     * Filled by loadCosmeticTypes before the adapter is built; its positions match
     * selectedCosmetic.
     */
    List<CosmeticType> cosmeticTypes = new ArrayList<>();

    //receive the results of the worker threads
    private Handler resultHandler = null;
    /**
     * Made again on every ACTION_UP in the make-up list; the worker thread posts the make-up
     * answer, or a "noCosmetic" marker, to it.
     */
    private Handler cosmeticHandler = null;

    /**
     * Cleared together with waiting once a detection that found faces finishes; no other code in
     * this class sets either flag.
     */
    boolean calculating = false;

    /**
     * detectFaces writes the face count, the store button turns a positive count into -1, and the
     * share buttons accept any value except -2.
     */
    int resultNum = -2;//-2: nothing calculated, -1: already stored, otherwise number of faces
    boolean waiting = false;

    /**
     * Best-face fields: detectFaces resets bestBeauty to 0 and keeps the face with the highest
     * score; storing and the tip text read these.
     */
    float bestBeauty = 0;
    int bestAge = 0;
    String bestGender="";

    /**
     * Radar values for face shape, brows, eyes, nose and mouth, in the order showRadar passes
     * them; each comes from the best face.
     */
    float faceShapeScore = 0;
    float browScore = 0;
    float eyeScore = 0;
    float noseScore = 0;
    float mouthScore = 0;

    /**
     * Euclidean distance between two landmark objects read from their "x" and "y" keys; for
     * example (0,0) and (3,4) give 5.
     */
    private double distance(JSONObject a, JSONObject b) {
        try {
            double ax = a.getDouble("x");
            double ay = a.getDouble("y");
            double bx = b.getDouble("x");
            double by = b.getDouble("y");
            return Math.pow(Math.pow(ax - bx, 2) + Math.pow(ay - by, 2), 0.5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A landmark missing a coordinate gives distance 0, which then makes any ratio divided by
        // it infinite.
        return 0.0;

    }

    // try to open an image file
    private void openGallery() {
        // Any image type may be picked; the answer arrives in onActivityResult with request code
        // 2.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, 2);
    }

    /**
     * Needs imageFile, which onCreateView creates; the camera app writes the full-size photo there
     * and onActivityResult reads it back through photoUri with request code 1.
     */
    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getActivity(),
                    "com.example.cameraalbumface.fileprovider", imageFile);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePhotoIntent, 1);
    }

    /**
     * Must run before the first detection, because countBelow queries beautyDb.database.
     */
    private void initDatabase() {//created for db query
        beautyDb = new BeautyDbHelper(getActivity());
        try {
            beautyDb.ensureDatabase();
        } catch (IOException e) {
            // Failing to prepare the database file ends fragment creation with an Error instead of
            // leaving beautyDb unusable.
            throw new Error("Unable to create database");
        }
        try {
            beautyDb.openDatabase();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Builds 24 entries: index 0 is the no-make-up entry and indexes 1 to 23 are the styles sent
     * to the make-up service.
     */
    private void loadCosmeticTypes() {
        // The list outlives the view, so a view built again starts it afresh.
        cosmeticTypes.clear();
        cosmeticTypes.add(new CosmeticType("无美妆", R.drawable.pic));
        cosmeticTypes.add(new CosmeticType("日系-芭比粉", R.drawable.cos_01));
        cosmeticTypes.add(new CosmeticType("日系-清透", R.drawable.cos_02));
        cosmeticTypes.add(new CosmeticType("日系-烟灰", R.drawable.cos_03));
        cosmeticTypes.add(new CosmeticType("日系-自然", R.drawable.cos_04));
        cosmeticTypes.add(new CosmeticType("日系-樱花粉", R.drawable.cos_05));
        cosmeticTypes.add(new CosmeticType("日系-原宿红", R.drawable.cos_06));
        cosmeticTypes.add(new CosmeticType("韩妆-闪亮", R.drawable.cos_07));
        cosmeticTypes.add(new CosmeticType("韩妆-粉紫", R.drawable.cos_08));
        cosmeticTypes.add(new CosmeticType("韩妆-粉嫩", R.drawable.cos_09));
        cosmeticTypes.add(new CosmeticType("韩妆-自然", R.drawable.cos_10));
        cosmeticTypes.add(new CosmeticType("韩妆-清透", R.drawable.cos_11));
        cosmeticTypes.add(new CosmeticType("韩妆-大地色", R.drawable.cos_12));
        cosmeticTypes.add(new CosmeticType("韩妆-玫瑰", R.drawable.cos_13));
        cosmeticTypes.add(new CosmeticType("裸妆-自然", R.drawable.cos_14));
        cosmeticTypes.add(new CosmeticType("裸妆-清透", R.drawable.cos_15));
        cosmeticTypes.add(new CosmeticType("裸妆-桃粉", R.drawable.cos_16));
        cosmeticTypes.add(new CosmeticType("裸妆-橘粉", R.drawable.cos_17));
        cosmeticTypes.add(new CosmeticType("裸妆-春夏", R.drawable.cos_18));
        cosmeticTypes.add(new CosmeticType("裸妆-秋冬", R.drawable.cos_19));
        cosmeticTypes.add(new CosmeticType("经典复古", R.drawable.cos_20));
        cosmeticTypes.add(new CosmeticType("性感混血", R.drawable.cos_21));
        cosmeticTypes.add(new CosmeticType("炫彩明眸", R.drawable.cos_22));
        cosmeticTypes.add(new CosmeticType("紫色魅惑", R.drawable.cos_23));
    }

    //hide and disable controls while working
    private void disableButtons() {
        // Runs on the UI thread before each network request, so no new photo, share or store
        // action can start while one is running.
        shareQqButton.setVisibility(View.INVISIBLE);
        shareMomentsButton.setVisibility(View.INVISIBLE);
        shareFriendButton.setVisibility(View.INVISIBLE);
        storeButton.setVisibility(View.INVISIBLE);
        cosmeticList.setVisibility(View.INVISIBLE);
        cosmeticSwitch.setVisibility(View.INVISIBLE);
        // Unchecking the switch triggers its listener, which hides the make-up list; the list
        // returns only after the user checks the switch again.
        cosmeticSwitch.setChecked(false);
        takePhotoButton.setEnabled(false);
        albumButton.setEnabled(false);
        radarChart.setVisibility(View.INVISIBLE);
        tipText1.setVisibility(View.INVISIBLE);
        tipText2.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves cosmeticList alone; it becomes visible again through the switch listener.
     */
    private void enableButtons() {
        shareQqButton.setVisibility(View.VISIBLE);
        shareMomentsButton.setVisibility(View.VISIBLE);
        shareFriendButton.setVisibility(View.VISIBLE);
        storeButton.setVisibility(View.VISIBLE);
        cosmeticSwitch.setVisibility(View.VISIBLE);
        takePhotoButton.setEnabled(true);
        albumButton.setEnabled(true);
        radarChart.setVisibility(View.VISIBLE);
        tipText1.setVisibility(View.VISIBLE);
        tipText2.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one data set with five axes whose labels line up one-to-one with the five part scores;
     * RadarChartRenderer receives the axis labels, values, legend and color.
     */
    private void showRadar() {
        RadarChartRenderer radarChartHelper = new RadarChartRenderer(getActivity(), radarChart);
        List<String> xDescription = new ArrayList<>();
        List<List<Float>> yData = new ArrayList<>();
        List<String> keyDescription = new ArrayList<>();
        List<Integer> colors;
        keyDescription.add("颜值");
        xDescription.add("脸型");
        xDescription.add("眉毛");
        xDescription.add("眼睛");
        xDescription.add("鼻子");
        xDescription.add("嘴巴");
        colors = new ArrayList<Integer>();
        // Runs once, giving a single data set whose five values follow the axis order added above.
        for (int i = 0; i < 1; i++) {
            List<Float> list = new ArrayList<Float>();
            list.add(faceShapeScore);//key = 颜值
            list.add(browScore);
            list.add(eyeScore);
            list.add(noseScore);
            list.add(mouthScore);
            yData.add(list);
        }
        // One color per data set, so the list holds one entry to match yData.
        colors.add(getResources().getColor(R.color.colorOrange));
        radarChartHelper.setChartData(xDescription, yData, keyDescription, colors);
    }

    //count stored beauty scores below the given one
    int countBelow(float currentBeauty) {
        // count(*) gives one row, so the loop reads it once; the starting value of 1 is returned
        // only if the cursor comes back empty.
        int currentRank = 1;
        // The float is joined into the SQL text, so 95.7 becomes "beauty <95.7"; the comparison is
        // strict, so stored scores equal to the current one are not counted.
        Cursor countCursor = beautyDb.database.rawQuery("select count(*) as nums from beauty where beauty <" + currentBeauty, null);
        if (countCursor.moveToFirst()) {
            do {
                currentRank = countCursor.getInt(countCursor.getColumnIndex("nums"));
            } while (countCursor.moveToNext());
        }
        countCursor.close();
        return currentRank;
    }

    //detect faces with the Baidu face API and draw the results
    @SuppressLint("HandlerLeak")
    public void detectFaces(final Bitmap bitmap) {
        // Shows progress and hides controls at once, then posts the request from a worker thread;
        // the Handler below takes the answer on the UI thread and draws on bitmap1, so bitmap1
        // must be set before this is called.
        progressBar.setVisibility(View.VISIBLE);
        // After make-up, detection runs again with newPhoto false, so the chosen style name stays
        // on screen.
        if (newPhoto) {
            cosmeticText.setText("");
        }
        resultText.setText("努力计算颜值中...");
        disableButtons();
        // Network calls may not run on the main thread on Android, so the request is built and
        // sent here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // JPEG at quality 100 keeps the uploaded image as close as possible to
                    // bitmap1, since drawn coordinates are mapped back onto it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bt = bos.toByteArray();//get byte from bitmap
                    String imgStr = Base64Util.encode(bt);//transfer to base64
                    // Asks for up to 12 faces with age, beauty, gender, face shape and landmarks;
                    // the Base64 text is URL-encoded because its '+', '/' and '=' characters would
                    // otherwise break the form value.
                    String param = "max_face_num=12" + "&face_fields=age,beauty,gender,faceshape,landmark" + "&image=" + URLEncoder.encode(imgStr, "UTF-8");
                    // Uses the token held by AuthService, which onCreateView asks for before any
                    // photo can be picked.
                    String response = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v2/detect", AuthService.accessToken, param);
                    Message message = Message.obtain();
                    message.obj = response;
                    // The response string reaches handleMessage on the UI thread through msg.obj.
                    resultHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request reaches the handler as text that is no JSON, and fails there.
                    resultHandler.obtainMessage(0, e.toString()).sendToTarget();
                }
            }
        }).start();
        // A Handler built with no Looper argument binds to the calling thread's Looper, here the
        // UI thread; each call to detectFaces replaces the previous one.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String response = (String) msg.obj;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Overwrites -1 as well, so a photo that was stored can be stored again once
                    // detection runs again.
                    resultNum = responseObject.getInt("result_num");
                    // With no face, only the two photo buttons come back; share, store, switch and
                    // chart stay hidden.
                    if (resultNum <= 0) {
                        takePhotoButton.setEnabled(true);
                        albumButton.setEnabled(true);
                        resultText.setText(R.string.calculate_failed);
                    } else {
                        // Reset per response, so the best face is chosen from this response only.
                        bestBeauty = 0;
                        for (int i = 0; i < resultNum; i++) {
                            // Each face is drawn on bitmap1, but only a face scoring higher than
                            // all earlier ones updates the best fields and radar scores.
                            JSONObject resultObject = responseObject.getJSONArray("result").getJSONObject(i);
                            int left = resultObject.getJSONObject("location").getInt("left");
                            int top = resultObject.getJSONObject("location").getInt("top");
                            int width = resultObject.getJSONObject("location").getInt("width");
                            int height = resultObject.getJSONObject("location").getInt("height");
                            int bottom = top + height;
                            // The roll angle is in degrees and is turned into radians in each
                            // trigonometric call below.
                            double roll = resultObject.getDouble("roll");//roll 平面内旋转
                            // rb1 is the top-left corner moved by width along the rotated top
                            // edge; with roll 0, left 100, top 50 and width 200 it is (300, 50).
                            float rb1x = (float) (left + width * Math.cos(roll * Math.PI / 180));
                            float rb1y = (float) (top + width * Math.sin(roll * Math.PI / 180));
                            // lb1 is rb1 moved by height down the rotated side; with roll 0 and
                            // height 240 it is (300, 290), the bottom-right corner.
                            float lb1x = (float) (rb1x - height * Math.sin(roll * Math.PI / 180));
                            float lb1y = (float) (rb1y + height * Math.cos(roll * Math.PI / 180));
                            // lb2 is the rotated bottom-left corner; with roll 0 it is (100, 290).
                            float lb2x = (float) (left - height * (Math.sin(roll * Math.PI / 180)));
                            float lb2y = (float) (top + height * Math.cos(roll * Math.PI / 180));
                            // Each corner gets two tick ends at one tenth of the adjoining sides:
                            // with roll 0, left 100, top 50, width 200 and height 240, the
                            // top-left ticks end at (120, 50) and (100, 74).
                            float tri1x = (float) (left + width * Math.cos(roll * Math.PI / 180) / 10);
                            float tri1y = (float) (top + width * Math.sin(roll * Math.PI / 180) / 10);
                            float tri1x2 = (float) (left - height * Math.sin(roll * Math.PI / 180) / 10);
                            float tri1y2 = (float) (top + height * Math.cos(roll * Math.PI / 180) / 10);
                            float tri2x = (float) (rb1x - width * Math.cos(roll * Math.PI / 180) / 10);
                            float tri2y = (float) (rb1y - width * Math.sin(roll * Math.PI / 180) / 10);
                            float tri2x2 = (float) (rb1x - height * Math.sin(roll * Math.PI / 180) / 10);
                            float tri2y2 = (float) (rb1y + height * Math.cos(roll * Math.PI / 180) / 10);
                            float tri3x = (float) (lb1x - width * Math.cos(roll * Math.PI / 180) / 10);
                            float tri3y = (float) (lb1y - width * Math.sin(roll * Math.PI / 180) / 10);
                            float tri3x2 = (float) (lb1x + height * Math.sin(roll * Math.PI / 180) / 10);
                            float tri3y2 = (float) (lb1y - height * Math.cos(roll * Math.PI / 180) / 10);
                            float tri4x = (float) (lb2x + width * Math.cos(roll * Math.PI / 180) / 10);
                            float tri4y = (float) (lb2y + width * Math.sin(roll * Math.PI / 180) / 10);
                            float tri4x2 = (float) (lb2x + height * Math.sin(roll * Math.PI / 180) / 10);
                            float tri4y2 = (float) (lb2y - height * Math.cos(roll * Math.PI / 180) / 10);

                            // Age is rounded to the nearest whole year, so 24.6 becomes 25.
                            int age = (int) Math.round(resultObject.getDouble("age"));
                            // The service score is halved, raised by 60 and rounded to one
                            // decimal: a raw 43 gives 21.5 + 60 = 81.5, and a raw 0 gives 60.0.
                            float beauty = Math.round((resultObject.getDouble("beauty") * 0.5 + 60) * 10) / 10.0f;
                            String gender = resultObject.getString("gender");

                            // Strict comparison, so on a tie the earlier face stays the best one.
                            if (beauty > bestBeauty) {//display the maximum
                                bestBeauty = beauty;
                                bestAge = age;
                                bestGender = gender;

                                // Only the best face's landmarks are measured; the indexes used
                                // below come from this array.
                                JSONArray landmarks = resultObject.getJSONArray("landmark72");

                                //脸长/脸宽
                                double faceShapeRatio = (distance(landmarks.getJSONObject(0), landmarks.getJSONObject(12)) / distance(landmarks.getJSONObject(3), landmarks.getJSONObject(9))) / 1.2086978;

                                //眉头到眉尾/眉间距
                                double faceBrow = (distance(landmarks.getJSONObject(22), landmarks.getJSONObject(26)) / distance(landmarks.getJSONObject(3), landmarks.getJSONObject(9))) / 0.3912105;

                                //内眼角-外眼角/眉间距
                                double faceEye = (distance(landmarks.getJSONObject(13), landmarks.getJSONObject(17)) / distance(landmarks.getJSONObject(3), landmarks.getJSONObject(9))) / 0.25717315;

                                //鼻脚到鼻头/眉间距
                                double faceNose = (distance(landmarks.getJSONObject(47), landmarks.getJSONObject(50)) / distance(landmarks.getJSONObject(3), landmarks.getJSONObject(9))) / 0.34981045;

                                //嘴大/眉间距
                                double faceMouth = (distance(landmarks.getJSONObject(58), landmarks.getJSONObject(62)) / distance(landmarks.getJSONObject(3), landmarks.getJSONObject(9))) / 0.4640025;

                                // Each ratio above divides a landmark distance by the distance
                                // between landmarks 3 and 9, then by a fixed constant, so a face
                                // matching the constant gives 1. The score 1 - |r - 1| drops
                                // linearly: r of 1.1 or 0.9 gives 0.9, and r of 2.2 gives -0.2.
                                double scoreFaceShape = (1 - Math.abs(faceShapeRatio - 1));

                                double scoreEye = (1 - Math.abs(faceEye - 1));
                                double scoreBrow = (1 - Math.abs(faceBrow - 1));
                                double scoreNose = (1 - Math.abs(faceNose - 1));
                                double scoreMouth = (1 - Math.abs(faceMouth - 1));

                                // Max and min of the five part scores give the spread used to
                                // stretch them around the overall score.
                                double maxScore = Math.max(Math.max(Math.max(Math.max(scoreFaceShape,scoreBrow),scoreEye),scoreNose),scoreMouth);
                                double minScore = Math.min(Math.min(Math.min(Math.min(scoreFaceShape,scoreBrow),scoreEye),scoreNose),scoreMouth);

                                // Because the mean lies between min and max, (score - mean) /
                                // range always falls between -1 and 1.
                                double scoreRange = maxScore - minScore;
                                double meanScore =  (scoreFaceShape + scoreBrow + scoreEye + scoreNose + scoreMouth ) / 5;

                                // With factor bestBeauty / 10, each part score lands within 10% of
                                // bestBeauty; bestBeauty 80 allows 72 to 88.
                                float factorCoefficient =  bestBeauty / 10;

                                // Example: scores 0.9, 0.8, 1.0, 0.7 and 0.6 give mean 0.8 and
                                // range 0.4; with bestBeauty 80 the factor is 8, so face shape is
                                // 80 + 8 × 0.1 / 0.4 = 82, brow 80, eye 84, nose 78 and mouth 76.
                                faceShapeScore = (float)( bestBeauty + (factorCoefficient * (scoreFaceShape - meanScore))/scoreRange) ;
                                browScore = (float)( bestBeauty + (factorCoefficient * (scoreBrow - meanScore))/scoreRange);
                                eyeScore = (float)( bestBeauty + (factorCoefficient * (scoreEye - meanScore))/scoreRange);
                                noseScore = (float)( bestBeauty + factorCoefficient * (scoreNose - meanScore)/scoreRange);
                                mouthScore = (float)( bestBeauty + factorCoefficient * (scoreMouth - meanScore)/scoreRange);

                                // Rounds to two decimals, so 82.3456 becomes 8234.56, rounds to
                                // 8235 and ends as 82.35.
                                faceShapeScore = Math.round(faceShapeScore*100)/100.0f;
                                browScore = Math.round(browScore*100)/100.0f;
                                eyeScore = Math.round(eyeScore*100)/100.0f;
                                noseScore = Math.round(noseScore*100)/100.0f;
                                mouthScore = Math.round(mouthScore*100)/100.0f;
                            }

                            //detection ran on bitmap1 itself, so coordinates map 1:1
                            float scale = (float) maxImageSize / maxImageSize;

                            //new canvas for recognized faces
                            Canvas canvas = new Canvas(bitmap1);//draw on current bitmap
                            // Canvas draws into bitmap1 itself, so marks pile up on every rerun;
                            // that is why removing make-up rebuilds bitmap1 from bitmap2 before
                            // detecting again.
                            Paint pen = new Paint();
                            pen.setColor(Color.WHITE);
                            pen.setAntiAlias(true);
                            pen.setStrokeWidth(2);
                            // Text grows with the face: a 280-pixel-wide face gives 280 / 28 + 26
                            // = 36.
                            int textSize = (int) (width * scale / 28 + 26);
                            pen.setTextSize(textSize);
                            // A black shadow keeps the white text and lines visible over light
                            // parts of the photo.
                            pen.setShadowLayer(2, 2, 2, Color.BLACK);
                            // When the app-wide flag is on, each of the four rotated corners gets
                            // two short lines toward its tick points.
                            if (MainActivity.showLandmarks) {
                                canvas.drawLine(left * scale, top * scale, tri1x * scale, tri1y * scale, pen);
                                canvas.drawLine(left * scale, top * scale, tri1x2 * scale, tri1y2 * scale, pen);
                                canvas.drawLine(rb1x * scale, rb1y * scale, tri2x * scale, tri2y * scale, pen);
                                canvas.drawLine(rb1x * scale, rb1y * scale, tri2x2 * scale, tri2y2 * scale, pen);
                                canvas.drawLine(lb1x * scale, lb1y * scale, tri3x * scale, tri3y * scale, pen);
                                canvas.drawLine(lb1x * scale, lb1y * scale, tri3x2 * scale, tri3y2 * scale, pen);
                                canvas.drawLine(lb2x * scale, lb2y * scale, tri4x * scale, tri4y * scale, pen);
                                canvas.drawLine(lb2x * scale, lb2y * scale, tri4x2 * scale, tri4y2 * scale, pen);
                            }

                            String ageString = "年龄:" + age;
                            String beautyString = "颜值:" + beauty;
                            // Each face gets its own rank from the database, not only the best
                            // one.
                            int currentRank = countBelow(beauty);
                            DecimalFormat df = new DecimalFormat("###0.0");
                            // Example: 125685 lower scores over 251370 give "50.0"; DecimalFormat
                            // "###0.0" keeps one decimal.
                            String rankString = "超越了" + df.format(currentRank * 100f / (beautyCount - 1)) + "%的人";
                            // Placement uses the unrotated box bottom: with an 800-pixel-high
                            // bitmap, bottom 600 and textSize 36, 200 > 144, so the three lines go
                            // below at 672, 708 and 744.
                            if (bitmap1.getHeight() - bottom * scale > 4 * textSize) {
                                //text below faces
                                canvas.drawText(ageString, left * scale, bottom * scale + 2 * textSize, pen);
                                canvas.drawText(beautyString, left * scale, bottom * scale + 3 * textSize, pen);
                                canvas.drawText(rankString, left * scale, bottom * scale + 4 * textSize, pen);
                            } else {
                                //text above faces
                                canvas.drawText(ageString, left * scale, top * scale - 4 * textSize, pen);
                                // Above the face, the three lines keep the same order: age at top
                                // - 4 × textSize, then beauty, then rank.
                                canvas.drawText(beautyString, left * scale, top * scale - 3 * textSize, pen);
                                canvas.drawText(rankString, left * scale, top * scale - 2 * textSize, pen);
                            }


                        }
                        // Later reruns on this photo, such as after make-up, no longer clear the
                        // make-up name.
                        newPhoto = false;
                        // The thumbnail is taken from the annotated bitmap1, so the screen shows
                        // the drawn marks and text.
                        Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap1, thumbnailSize);
                        pictureView.setImageBitmap(thumbnail);
                        resultText.setText("");
                        showRadar();
                        //show the best face
                        int currentRank = countBelow(bestBeauty);
                        DecimalFormat format = new DecimalFormat("###0.0");
                        tipText1.setText("颜值：\n年龄：\n排名：\n超越：");
                        // The four values line up with the four labels in tipText1: with
                        // currentRank 125685 the position shown is 251371 - 125685 = 125686 and
                        // the share is 50.0%.
                        tipText2.setText(String.valueOf(bestBeauty) + "\n" + String.valueOf(bestAge)
                                + "\n" + String.valueOf(beautyCount - currentRank) + "\n"
                                +  format.format( currentRank * 100f / (beautyCount - 1)) + "%的人");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer without a face count, or none at all, fails as a photo with no face.
                    resultNum = 0;
                    takePhotoButton.setEnabled(true);
                    albumButton.setEnabled(true);
                    resultText.setText(R.string.calculate_failed);
                }
                // The controls come back only when faces were found; after a failure only the
                // photo buttons work again.
                progressBar.setVisibility(View.INVISIBLE);
                if (resultNum > 0) {
                    enableButtons();
                    waiting = false;
                    calculating = false;
                }
            }
        };
    }

    //get:
    // 1.displayed photo, resized photo for calculate and save, original photo for cosmetic and save
    // 2.save state variables
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the callers: 1 from takePhoto, 2 from openGallery.
        switch (requestCode) {
            case 1://camera
                if (resultCode == Activity.RESULT_OK) {
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream photoStream = getActivity().getContentResolver().openInputStream(photoUri)) {
                        // copy gives a mutable ARGB_8888 bitmap as the new original.
                        bitmap2 = BitmapFactory.decodeStream(photoStream).copy(Bitmap.Config.ARGB_8888, true);//new bitmap
                        // Detection runs on the scaled copy, so coordinates from the service match
                        // bitmap1 directly.
                        bitmap1 = ImageUtils.scaleBitmap(bitmap2, maxImageSize);
                        Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap2, thumbnailSize);
                        pictureView.setImageBitmap(thumbnail);//thumbnail displayed on screen
                        // A new photo resets the face index and makes detectFaces clear the
                        // make-up name.
                        selectedFace = 0;
                        newPhoto = true;
                        detectFaces(bitmap1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2://gallery, same process
                if (resultCode == Activity.RESULT_OK) {
                    String img_path;
                    // From KitKat on, picked images can come from document providers, so a
                    // separate path lookup is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        img_path = ImageUtils.getImagePath(data, getActivity());//get path of selected photo
                    } else {
                        img_path = ImageUtils.getLegacyImagePath(data, getActivity());
                    }
                    // A pick that gives no image keeps the current photo, which make-up still uses.
                    Bitmap picked = img_path == null ? null : BitmapFactory.decodeFile(img_path);
                    if (picked != null) {
                        // Frees the previous original's pixels before bitmap2 points at the new
                        // photo.
                        if (bitmap2 != null) {
                            bitmap2.recycle();
                        }
                        bitmap2 = picked.copy(Bitmap.Config.ARGB_8888, true);//for send and save
                        bitmap1 = ImageUtils.scaleBitmap(bitmap2, maxImageSize);
                        Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap2, thumbnailSize);
                        pictureView.setImageBitmap(thumbnail);
                        selectedFace = 0;
                        newPhoto = true;
                        detectFaces(bitmap1);

                    } else {
                        Toast.makeText(getActivity(), "failed to get image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //Mainly set onClickListeners
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Sets sizes, token, database and views before any listener can start a detection, because
        // detectFaces and its handler depend on all of them.
        rootView = inflater.inflate(R.layout.fragment_calcu, container, false);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The thumbnail takes three quarters of the screen width, so 1080 pixels gives 810.
        thumbnailSize = screenWidth *3/4;

        // Longest side for the detection and make-up images; bitmap1 is scaled to it.
        maxImageSize = 800;

        // Requested before the first detection, which reads AuthService.accessToken.
        AuthService.getAuth();
        initDatabase();
        // Fixed denominator for the rank percentages and base for the rank position.
        beautyCount = 251371;

        takePhotoButton = rootView.findViewById(R.id.take_photo);
        albumButton = rootView.findViewById(R.id.choose_from_album);
        shareQqButton = rootView.findViewById(R.id.share_to_qqf);
        shareMomentsButton = rootView.findViewById(R.id.share_to_mmc);
        shareFriendButton = rootView.findViewById(R.id.share_to_mmf);
        storeButton = rootView.findViewById(R.id.store_to_sqlite);
        pictureView = rootView.findViewById(R.id.picture);
        scaleLayout = rootView.findViewById(R.id.scale_liner_layout);
        scaleImageView = rootView.findViewById(R.id.scale_image_view);
        cosmeticText = rootView.findViewById(R.id.text_view_cos);
        resultText = rootView.findViewById(R.id.text_view);
        tipText1 = rootView.findViewById(R.id.text_tip1);
        tipText2 = rootView.findViewById(R.id.text_tip2);
        radarChart = rootView.findViewById(R.id.radar_chart);
        radarChart.setNoDataText("");

        progressBar = rootView.findViewById(R.id.progress_bar);
        cosmeticSwitch = rootView.findViewById(R.id.switch_cos);

        cosmeticList = rootView.findViewById(R.id.recycler_view);
        // One span with horizontal orientation turns the grid into a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        cosmeticList.setLayoutManager(layoutManager);
        // Entries are loaded before the adapter is created, so the adapter starts with the full
        // list.
        loadCosmeticTypes();
        cosmeticAdapter = new CosmeticTypeAdapter(cosmeticTypes);
        cosmeticList.setAdapter(cosmeticAdapter);
        // Watches taps in the make-up list without taking them over; the actual request starts on
        // a worker thread after the tap.
        cosmeticList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Reacts only when the finger lifts, once per tap.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    //开启子线程请求接口数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);//short delay before checking the selection
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            // Nothing is sent unless cosmeticRequested has been set by the time of
                            // the pause; this class only clears it.
                            if (cosmeticRequested) {
                                if (selectedCosmetic != 0) {//check if select cosmetic type in adapter
                                    // Cleared before the upload starts, so further taps without a
                                    // new request send nothing.
                                    cosmeticRequested = false;
                                    // View changes must run on the UI thread, so they are posted
                                    // there from this worker thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                            disableButtons();
                                            cosmeticText.setText(cosmeticTypes.get(selectedCosmetic).getName());//show selectedCosmetic type
                                            resultText.setText("努力美妆中...");
                                        }
                                    });

                                    // Uploads from the original bitmap2, so neither earlier drawn
                                    // marks nor an earlier make-up result are sent.
                                    Bitmap uploadBitmap = ImageUtils.scaleBitmap(bitmap2, maxImageSize);//resize bitmap2
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    byte[] bitmapByte = bos.toByteArray();
                                    String imgStr = Base64Util.encode(bitmapByte);
                                    try {
                                        // Sends the Base64 image and the chosen style index as two
                                        // form fields.
                                        HttpRequest request = new HttpRequest.Builder()
                                                .add("image", imgStr)
                                                .add("cosmetic", String.valueOf(selectedCosmetic))
                                                .build();
                                        String response = request.post("https://api.ai.qq.com/fcgi-bin/ptu/ptu_facecosmetic");
                                        Log.e("美妆", response);
                                        Message message = Message.obtain();
                                        message.obj = response;
                                        cosmeticHandler.sendMessage(message);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // The exception text goes to the handler, fails JSON
                                        // parsing there and takes the make-up failure path.
                                        cosmeticHandler.obtainMessage(0, e.toString()).sendToTarget();
                                    }
                                } else {//user do not want to use cosmetic
                                    // Index 0 sends the "noCosmetic" marker instead of a request,
                                    // and the handler then restores the plain photo.
                                    cosmeticRequested = false;
                                    Message message = Message.obtain();
                                    message.obj = "noCosmetic";
                                    cosmeticHandler.sendMessage(message);
                                }

                            }
                        }
                    }).start();

                    // Built on the UI thread, so handleMessage runs there and may change views and
                    // bitmaps.
                    cosmeticHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            String response = (String) msg.obj;
                            // A real answer is JSON text, so only the marker matches this string.
                            if (response.equals("noCosmetic")) {
                                //overwrite bitmap1
                                bitmap1 = ImageUtils.scaleBitmap(bitmap2, maxImageSize);
                                Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap1, thumbnailSize);
                                pictureView.setImageBitmap(thumbnail);
                                resultText.setText("已去除美妆效果...");
                                cosmeticText.setText("无美妆效果");
                                progressBar.setVisibility(View.INVISIBLE);
                                detectFaces(bitmap1);//recognize new image
                            } else {//do use cosmetic
                                try {
                                    JSONObject responseObject = new JSONObject(response);
                                    // ret 0 marks success; any other value shows the failure text
                                    // and brings the controls back.
                                    if (responseObject.getInt("ret") == 0) {
                                        JSONObject dataObject = responseObject.getJSONObject("data");
                                        String baseImage = dataObject.getString("image");

                                        // The returned image arrives as Base64; it is decoded and
                                        // copied as mutable so detectFaces can draw on it.
                                        byte[] decodedString = Base64.decode(baseImage, Base64.DEFAULT);
                                        bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length).copy(Bitmap.Config.ARGB_8888, true);
                                        Bitmap thumbnail = ImageUtils.scaleBitmap(bitmap1, thumbnailSize);
                                        pictureView.setImageBitmap(thumbnail);

                                        resultText.setText("美妆成功...");
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // Detection runs again on the made-up image, so the scores
                                        // and marks match what is shown.
                                        detectFaces(bitmap1);

                                    } else {
                                        resultText.setText("美妆失败啦...");
                                        progressBar.setVisibility(View.INVISIBLE);
                                        // On failure the controls come back and bitmap1 keeps the
                                        // previous image.
                                        enableButtons();
                                    }

                                } catch (JSONException e) {
                                    // A failed request or an answer that is no JSON fails as ret
                                    // other than 0 does.
                                    e.printStackTrace();
                                    resultText.setText("美妆失败啦...");
                                    progressBar.setVisibility(View.INVISIBLE);
                                    enableButtons();
                                }
                            }
                        }
                    };
                }
                // Returning false leaves the event to the RecyclerView, so scrolling and item
                // clicks keep working.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });


        //create an output image at start
        imageFile = new File(getActivity().getExternalCacheDir(), "output_image.jpg");
        // The old file is deleted and a new empty one created, so the camera app writes into a
        // fresh file each time.
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //广告
        ViewGroup bannerContainer = rootView.findViewById(R.id.container_banner);
        // Ad setup errors are logged and do not stop the fragment from being built.
        try {
            // The listener only logs ad events; nothing in the fragment depends on them.
            adWorker = AdWorkerFactory.getAdWorker(getActivity(), bannerContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e("AD-BannerActivity", "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e("AD-BannerActivity", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.e("AD-BannerActivity", "onAdDismissed");
                }

                @Override
                public void onAdFailed(String s) {
                    Log.e("AD-BannerActivity", "onAdFailed");
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.e("AD-BannerActivity", "onAdLoaded");
                }

                @Override
                public void onStimulateSuccess() {
                    Log.e("AD-BannerActivity", "onStimulateSuccess");
                }
            }, AdType.AD_BANNER);
            // Errors while loading or showing the banner are ignored.
            try {
                adWorker.loadAndShow("YOUR_AD_POSITION_ID");
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Without camera permission it asks with code 1, and onRequestPermissionsResult calls
        // takePhoto once the user grants it.
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)
                //Camera
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    takePhoto();
                }
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking from the gallery asks for storage permission with code 2 first, then
                // opens the picker from the permission callback.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                //storage
                {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    openGallery();
                }
            }
        });

        // Opens the zoom view only when faces were found, showing the full annotated bitmap1
        // instead of the thumbnail.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultNum > 0) {//picture exists
                    scaleImageView.setImageBitmap(bitmap1);
                    scaleLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A tap on the zoomed image closes the overlay.
        scaleImageView.setOnMyClickListener(new ScaleImageView.OnMyClickListener() {
            @Override
            public void onMyClick(View v) {
                scaleLayout.setVisibility(View.GONE);
            }
        });

        // Checks that the target app is installed and that a detection has run, then for this
        // target also needs storage permission, requested with code 3.
        shareQqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isQQInstalled(getActivity())) {
                    if (resultNum != -2) {
                        //permission to read img
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            ShareUtil.shareToQQ(getActivity(), bitmap1);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.pleas_calculate_first, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请先安装QQ哦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // These two share targets need only the installed app and a finished detection; they do
        // not ask for storage permission.
        shareMomentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(getActivity())) {
                    if (resultNum != -2) {
                        ShareUtil.shareToWeChatMoments(getActivity(), bitmap1);
                    } else {
                        Toast.makeText(getActivity(), "请先放入照片计算颜值哦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }

            }
        });
        shareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareUtil.isWeChatInstalled(getActivity())) {
                    if (resultNum != -2) {
                        ShareUtil.shareToWeChatFriend(getActivity(), bitmap1);
                    } else {
                        Toast.makeText(getActivity(), R.string.pleas_calculate_first, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请先安装微信哦", Toast.LENGTH_SHORT).show();
                }
            }
        });
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive face count can be stored; -1, 0 and -2 each show their own
                // message.
                if (resultNum > 0) {//faces detected, not stored yet
                    //定义字节数组为要保存到数据库的数据
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Stores the annotated bitmap1 as a quality-100 JPEG, so the saved picture
                    // includes the drawn marks and text.
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] saveBytes = baos.toByteArray();

                    FaceStoreDbHelper faceDbHelper
                            = new FaceStoreDbHelper(getActivity(), "FaceStore.db", null, 2);
                    SQLiteDatabase db = faceDbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("picture", saveBytes);
                    values.put("age", bestAge);
                    values.put("beauty", bestBeauty);
                    // beauty_degree holds the score rounded to a whole number, so 95.7 is stored
                    // as 96.
                    values.put("beauty_degree", Math.round(bestBeauty));
                    Date now = new Date(System.currentTimeMillis());
                    // The date is kept as text in "yyyy-MM-dd HH:mm:ss" form, for example
                    // "2000-01-31 14:05:09".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String currentDate = sdf.format(now);//current date
                    values.put("date", currentDate);
                    db.insert("Face", null, values);
                    values.clear();
                    faceDbHelper.close();

                    // Marks this result as stored, so another tap shows the "already stored"
                    // message until the next detection.
                    resultNum = -1;//already store

                    // Signals MainActivity that the stored faces changed.
                    MainActivity.faceStoreChanged = true;

                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else if (resultNum == -1) {
                    Toast.makeText(getActivity(), "已经收藏过了哦", Toast.LENGTH_SHORT).show();
                } else if (resultNum == 0) {
                    Toast.makeText(getActivity(), "并没有识别出人脸信息哦", Toast.LENGTH_SHORT).show();
                } else if (resultNum == -2) {
                    Toast.makeText(getActivity(), R.string.pleas_calculate_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only shows or hides the make-up list; choosing a style is handled by the list's touch
        // listener.
        cosmeticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cosmeticList.setVisibility(View.VISIBLE);
                } else {
                    cosmeticList.setVisibility(View.INVISIBLE);
                }
            }
        });
        return rootView;
    }

    /**
     * The catch also covers adWorker being null when ad setup failed in onCreateView.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            adWorker.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * Request codes match the callers: 1 camera, 2 gallery, 3 share; each grant resumes the action
     * that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        switch (requestCode) {
            case 1://CAMERA
                // An empty grantResults array, which can come from a cancelled request, is treated
                // as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法拍照算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;

            case 2://WRITE_EXTERNAL_STORAGE
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法选照片算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;

            case 3://share to qq that need external storage
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareUtil.shareToQQ(getActivity(), bitmap1);
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法分享QQ哦", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
