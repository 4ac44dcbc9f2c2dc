/*
 * Fills two image slots, each from the camera or from the gallery, and compares them once both are
 * set. Each click handler checks a permission and then either asks for it or starts an intent.
 * Request codes 1 and 2 serve the first slot and 4 and 5 serve the second, and
 * onRequestPermissionsResult and onActivityResult switch on those same codes. When an image
 * arrives it is decoded into GlobalData.bitmap and scaled twice, to maxImageSize for analysis and
 * to thumbnailSize for display. If the other slot is already filled, compareFaces starts.
 * compareFaces posts both images to Baidu's face match endpoint on a worker thread and returns the
 * JSON through resultHandler on the main thread, where the verdict is shown and the buttons are
 * re-enabled.
 */
package com.example.cameraalbumface;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceMatchFragment extends Fragment {

    /**
     * The size passed to ImageUtils.scaleBitmap for the analysis copies. It is static and is set
     * to 800 in onCreateView.
     */
    static int maxImageSize;

    //设置缩略图大小
    static int screenWidth, thumbnailSize;

    /**
     * Both pairs of buttons are disabled together while a comparison runs and re-enabled when the
     * handler receives an answer.
     */
    FloatingActionButton takePhotoButton, albumButton, takePhotoButton2, albumButton2;

    /**
     * Written by takePhoto or takePhotoForSecond just before the camera starts, and read back in
     * onActivityResult cases 1 and 4. Both slots share it, so only the most recent launch can be
     * read.
     */
    private Uri photoUri;

    private ImageView pictureView, pictureView2;

    private TextView resultText;

    /**
     * The one file that both camera slots write into. onCreateView recreates it empty.
     */
    private File imageFile;

    /**
     * The scaled analysis copies for each slot. They stay null until that slot is filled, and a
     * comparison starts only when both are non-null.
     */
    private Bitmap bitmap1, bitmap2;

    private ProgressBar progressBar;

    /**
     * Stays null if AdWorkerFactory throws in onCreateView; onDestroy swallows whatever recycle
     * then throws.
     */
    IAdWorker adWorker;

    View rootView;

    /**
     * Assigned inside compareFaces. The worker thread sends its result through this field, and
     * handleMessage runs on the main thread.
     */
    private Handler resultHandler = null;

    /**
     * Starts at -2 and is overwritten by the "result_num" field of each parsed response.
     */
    int resultNum = -2;


    /**
     * Request code 2 sends the picked image to the first slot in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 5 sends the picked image to the second slot.
     */
    private void openGalleryForSecond() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 5);
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full-size photo into imageFile. The result intent
     * therefore carries no image, and case 1 reopens photoUri instead. The authority string must
     * match the FileProvider declared in the manifest, or getUriForFile throws.
     */
    private void takePhoto() {
        //判断版本，因为7.0以下直接出difile,7.0中抛异常，所以需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getActivity(), "com.example.cameraalbumface.fileprovider", imageFile);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Same as takePhoto except for request code 4, which routes the photo into the second slot.
     */
    private void takePhotoForSecond() {
        //判断版本，因为7.0以下直接出difile,7.0中抛异常，所以需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getActivity(), "com.example.cameraalbumface.fileprovider", imageFile);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 4);
    }

    /**
     * Called while a request is in flight, so that no new image can start a second comparison at
     * the same time.
     */
    private void disableButtons() {
        takePhotoButton.setEnabled(false);
        albumButton.setEnabled(false);
        takePhotoButton2.setEnabled(false);
        albumButton2.setEnabled(false);
    }

    /**
     * Mirrors disableButtons; the handler calls it once a score has been parsed or parsing has
     * failed.
     */
    private void enableButtons() {
        takePhotoButton.setEnabled(true);
        albumButton.setEnabled(true);
        takePhotoButton2.setEnabled(true);
        albumButton2.setEnabled(true);
    }

    /*
     * 相似度分析
     * */

    public void compareFaces(final Bitmap bitmap1, final Bitmap bitmap2) {
        // The progress bar and status text are set on the calling thread before the network thread
        // starts; handleMessage hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        resultText.setText("努力对比中...");
        disableButtons();
        //构造线程进行网络调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //首先把图片信息转换为baidu的api所需要的base64编码形式
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Each bitmap is encoded as a full-quality JPEG, then Base64, then
                    // URL-encoded, because '+', '/' and '=' in Base64 would otherwise be misread
                    // in the form-encoded body.
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String base64Image1 = URLEncoder.encode(Base64Util.encode(baos.toByteArray()), "UTF-8");
                    baos = new ByteArrayOutputStream();
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String base64Image2 = URLEncoder.encode(Base64Util.encode(baos.toByteArray()), "UTF-8");
                    // Both images go in one "images" field, separated by a comma, with image 1
                    // first.
                    String param = "images=" + base64Image1 + "," + base64Image2;
                    //进行照片相似度分析并得到网络返回的json字符串
                    String result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v2/match", AuthService.accessToken, param);
                    //构造message对象并传递，通过handler处理
                    Message msg = Message.obtain();
                    // Message.obtain reuses a pooled message; obj carries the raw response string
                    // to the main thread.
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request reaches the handler as text that is no JSON, and fails there.
                    resultHandler.obtainMessage(0, e.toString()).sendToTarget();
                }
            }
        }).start();

        resultHandler = new Handler() {
            @Override

            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // The text is either the response body or, after a failed request, the exception
                // text from the worker thread.
                String result = (String) msg.obj;
                try {
                    //解析json字符串
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when the key is missing, and that lands in the
                    // catch below. A value of 0 or less goes to the failure branch.
                    resultNum = jsonObject.getInt("result_num");
                    if (resultNum > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Only the first entry of "result" is read; its "score" is the similarity
                        // in percent.
                        JSONObject resultObject = jsonArray.getJSONObject(0);
                        double score = resultObject.getDouble("score");

                        enableButtons();

                        DecimalFormat df = new DecimalFormat("###0.0");
                        //显示相似度分析结果
                        if (score > 90.0) {
                            resultText.setText("相似度：" + df.format(score) + "%，太像了，就是同一个人");
                        } else if (score > 80.0) {
                            resultText.setText("相似度：" + df.format(score) + "%，非常像，好像是同一个人吧");
                        } else if (score > 70.0) {
                            resultText.setText("相似度：" + df.format(score) + "%，很像哦");
                        } else if (score > 60.0) {
                            resultText.setText("相似度：" + df.format(score) + "%，有一点像吧");
                        } else {
                            resultText.setText("相似度：" + df.format(score) + "%，不像哦");
                        }
                    } else {
                        //图片不能进行相似度分析时可以再拍照相似度分析，并重新展示相似度分析按钮
                        takePhotoButton.setEnabled(true);
                        // These lines re-enable the same four buttons that enableButtons does, so
                        // the user can pick new images and try again.
                        albumButton.setEnabled(true);
                        takePhotoButton2.setEnabled(true);
                        albumButton2.setEnabled(true);
                        resultText.setText(R.string.calculate_failed);
                    }
                } catch (JSONException e) {
                    // A malformed response, or none at all, fails as an answer with no face does;
                    // execution still reaches the line that hides the progress bar.
                    e.printStackTrace();
                    enableButtons();
                    resultText.setText(R.string.calculate_failed);
                }
                //关闭等待动画条
                progressBar.setVisibility(View.INVISIBLE);
            }
        };

    }

    /*
     * 处理图片回调
     * */

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1 and 2 fill the first slot and codes 4 and 5 fill the second. A result other than
        // RESULT_OK leaves the slot, thumbnail and bitmaps unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // try-with-resources closes the stream. It reads back the file that the camera
                    // wrote at photoUri.
                    try (InputStream photoStream = getActivity().getContentResolver().openInputStream(photoUri)) {
                        //得到bitmap全尺寸的图片
                        GlobalData.bitmap = BitmapFactory.decodeStream(photoStream).copy(Bitmap.Config.ARGB_8888, true);
                        //得到用于分析的裁剪照片
                        bitmap1 = ImageUtils.scaleBitmap(GlobalData.bitmap, maxImageSize);
                        //得到缩小了的图片用于显示
                        Bitmap thumbnail = ImageUtils.scaleBitmap(GlobalData.bitmap, thumbnailSize);
                        //显示缩小了的图片
                        pictureView.setImageBitmap(thumbnail);
                        // The first image alone only shows its thumbnail. The comparison runs once
                        // the other slot has a bitmap, and it runs again each time either slot is
                        // replaced.
                        if (bitmap2 != null) {
                            compareFaces(bitmap1, bitmap2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The previous full-size bitmap is recycled before a new one replaces it. The
                    // scaled copies in bitmap1 and bitmap2 are separate objects.
                    if (GlobalData.bitmap != null) {
                        GlobalData.bitmap.recycle();
                    }
                    String imagePath = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //4.4及以上系统使用这个方法处理照片
                        imagePath = ImageUtils.getImagePath(data, getActivity());
                    } else {
                        // Below KitKat the gallery result is resolved through a separate legacy
                        // path helper.
                        imagePath = ImageUtils.getLegacyImagePath(data, getActivity());
                    }
                    // A null path, or a file that is no image, shows a toast and leaves the slot as
                    // it was.
                    Bitmap picked = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
                    if (picked != null) {
                        //得到bitmap全尺寸的图片
                        GlobalData.bitmap = picked.copy(Bitmap.Config.ARGB_8888, true);
                        //得到用于分析的裁剪照片
                        bitmap1 = ImageUtils.scaleBitmap(GlobalData.bitmap, maxImageSize);
                        //得到缩小了的图片用于显示
                        Bitmap thumbnail = ImageUtils.scaleBitmap(GlobalData.bitmap, thumbnailSize);
                        //显示缩小了的图片
                        pictureView.setImageBitmap(thumbnail);
                        if (bitmap2 != null) {
                            compareFaces(bitmap1, bitmap2);
                        }
                    } else {
                        Toast.makeText(getActivity(), "failed to get image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Mirrors case 1 for the second slot, writing bitmap2 and pictureView2 and comparing
            // when bitmap1 is set.
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    try (InputStream photoStream = getActivity().getContentResolver().openInputStream(photoUri)) {
                        //得到bitmap全尺寸的图片
                        GlobalData.bitmap = BitmapFactory.decodeStream(photoStream).copy(Bitmap.Config.ARGB_8888, true);
                        //得到用于分析的裁剪照片
                        bitmap2 = ImageUtils.scaleBitmap(GlobalData.bitmap, maxImageSize);
                        //得到缩小了的图片用于显示
                        Bitmap thumbnail = ImageUtils.scaleBitmap(GlobalData.bitmap, thumbnailSize);
                        //显示缩小了的图片
                        pictureView2.setImageBitmap(thumbnail);
                        if (bitmap1 != null) {
                            compareFaces(bitmap1, bitmap2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Mirrors case 2 for the second slot.
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    if (GlobalData.bitmap != null) {
                        GlobalData.bitmap.recycle();
                    }
                    String imagePath = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //4.4及以上系统使用这个方法处理照片
                        imagePath = ImageUtils.getImagePath(data, getActivity());
                    } else {
                        imagePath = ImageUtils.getLegacyImagePath(data, getActivity());
                    }
                    // A null path or an undecodable file skips the slot update and shows the toast
                    // below, as in case 2.
                    Bitmap picked = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
                    if (picked != null) {
                        //得到bitmap全尺寸的图片
                        GlobalData.bitmap = picked.copy(Bitmap.Config.ARGB_8888, true);
                        //得到用于分析的裁剪照片
                        bitmap2 = ImageUtils.scaleBitmap(GlobalData.bitmap, maxImageSize);
                        //得到缩小了的图片用于显示
                        Bitmap thumbnail = ImageUtils.scaleBitmap(GlobalData.bitmap, thumbnailSize);
                        //显示缩小了的图片
                        pictureView2.setImageBitmap(thumbnail);
                        if (bitmap1 != null) {
                            compareFaces(bitmap1, bitmap2);
                        }
                    } else {
                        Toast.makeText(getActivity(), "failed to get image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_compare, container, false);

        //得到屏幕尺寸
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Two thumbnails fit side by side with a margin. On a screen 1080 pixels wide this gives
        // 1080 / 2 - 16 = 524 pixels.
        thumbnailSize = screenWidth / 2 - 16;

        // A fixed bound for the analysis copies, independent of screen size.
        maxImageSize = 800;

        //初始化GUI
        takePhotoButton = rootView.findViewById(R.id.take_photo);
        albumButton = rootView.findViewById(R.id.choose_from_album);
        takePhotoButton2 = rootView.findViewById(R.id.take_photo2);
        albumButton2 = rootView.findViewById(R.id.choose_from_album2);
        pictureView = rootView.findViewById(R.id.picture);
        pictureView2 = rootView.findViewById(R.id.picture2);
        resultText = rootView.findViewById(R.id.text_view);
        progressBar = rootView.findViewById(R.id.progress_bar);

        //baidu api鉴权
        AuthService.getAuth();

        //处理需要拍照的图片名
        //getExternalCacheDir()方法可以得到一个专属路径用于存放应用程序的缓存数据
        imageFile = new File(getActivity().getExternalCacheDir(), "output_image.jpg");

        //判断此照片在缓存中是否存在，如果存在则删除之
        try {
            // The file is deleted and recreated empty each time the view is created. An
            // IOException here is only logged.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //banner
        ViewGroup bannerContainer = rootView.findViewById(R.id.container_banner);
        try {
            // The listener only logs each ad callback; nothing else in the fragment reacts to
            // them.
            adWorker = AdWorkerFactory.getAdWorker(getActivity(), bannerContainer, new MimoAdListener() {

                @Override
                public void onStimulateSuccess() {
                    Log.e("AD-BannerActivity", "onStimulateSuccess");
                }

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
            }, AdType.AD_BANNER);
            //广告创建成功后才加载展示
            try {
                // A failure while loading is swallowed here, while a failure to create the worker
                // is logged by the outer catch.
                adWorker.loadAndShow("YOUR_AD_POSITION_ID");
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //!!!!!!!camera
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态申请相机权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    takePhoto();
                }
            }
        });

        takePhotoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态申请相机权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Code 4 resumes takePhotoForSecond after a grant.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                } else {
                    takePhotoForSecond();
                }
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态申请对SD卡写的权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else openGallery();
            }
        });
        albumButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态申请对SD卡写的权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                } else openGalleryForSecond();
            }
        });

        return rootView;
    }

    /**
     * super.onDestroy runs first. If adWorker was never created, the resulting exception is
     * swallowed together with any recycle error.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            adWorker.recycle();
        } catch (Exception ignored) {

        }
    }

    /*
     * 权限申请回调
     * */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the dialog is dismissed, is treated the same as a denial
        // and shows the toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法拍照算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法选照片算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoForSecond();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法拍照算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryForSecond();
                } else {
                    Toast.makeText(getActivity(), "拒绝该权限，无法选照片算颜值哦", Toast.LENGTH_LONG).show();
                }
                break;
            // Any other request code is ignored.
            default:
        }
    }
}
