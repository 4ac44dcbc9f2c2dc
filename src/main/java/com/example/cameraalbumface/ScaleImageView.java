/*
 * An ImageView that zooms under a pinch and turns a one-finger tap into an OnMyClickListener call.
 * Every touch event goes first to a ScaleGestureDetector, whose onScale multiplies the current
 * image matrix. The same event then updates the zooming flag, which decides on finger-up whether
 * the gesture was a tap. Setting a new bitmap returns the view to fit-centre.
 */
package com.example.cameraalbumface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers and reports a one-finger tap to its OnMyClickListener.
 */
public class ScaleImageView extends ImageView {

    public interface OnMyClickListener {
        void onMyClick(View v);
    }

    private OnMyClickListener onMyClickListener;

    private final ScaleGestureDetector scaleDetector;

    /**
     * Set once a second finger touches, so lifting the fingers after a zoom is not a tap.
     */
    private boolean zooming;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix matrix = new Matrix(getImageMatrix());
                // Scale factors compose: pinching from 100 px apart to 150 px gives 1.5, applied
                // around the fingers' midpoint on top of the zoom already shown.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // ImageView honours the image matrix only in MATRIX scale type, so this switch is
                // needed for the zoom to show.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        onMyClickListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // a new photo starts unzoomed
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as a possible tap.
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!zooming && onMyClickListener != null) {
                    onMyClickListener.onMyClick(this);
                }
                break;
        }
        // Consuming ACTION_DOWN makes the view receive the rest of the gesture, including the
        // second finger and ACTION_UP.
        return true;
    }
}
