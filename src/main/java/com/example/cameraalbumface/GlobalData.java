package com.example.cameraalbumface;

import android.graphics.Bitmap;

/**
 * State shared between screens: the last full-size photo of the compare screen and the make-up
 * style tapped last.
 */
class GlobalData {

    static Bitmap bitmap;

    static int lastCosmeticType;
}
