/*
 * Shares a bitmap straight into a chosen activity of QQ or WeChat. Each share writes the bitmap as
 * a JPEG to one fixed file in the external cache and gets a content Uri for it from the app's
 * FileProvider. It then sends ACTION_SEND to an explicit component. The installed checks look up
 * only the package.
 */
package com.example.cameraalbumface;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends a photo to the share screen of QQ, WeChat moments or a WeChat friend. The photo is first
 * written to a file, which the target app reads through the FileProvider.
 */
class ShareUtil {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    static boolean isQQInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // The package manager throws NameNotFoundException for a package that is not
            // installed, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void shareToQQ(Context context, Bitmap bitmap) {
        share(context, bitmap, QQ_PACKAGE, "com.tencent.mobileqq.activity.JumpActivity");
    }

    static void shareToWeChatMoments(Context context, Bitmap bitmap) {
        share(context, bitmap, WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    static void shareToWeChatFriend(Context context, Bitmap bitmap) {
        share(context, bitmap, WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    private static void share(Context context, Bitmap bitmap, String packageName, String activityName) {
        // The file name is fixed, so each share overwrites the previous image.
        File imageFile = new File(context.getExternalCacheDir(), "share_image.jpg");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be written, nothing is sent.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component skips the chooser and opens that activity directly.
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setType("image/*");
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                "com.example.cameraalbumface.fileprovider", imageFile));
        // The flag grants the receiving app read access to this one Uri of the app's own files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
