/*
 * Draws its bitmap through an image matrix that is rebuilt from scratch on every change: first
 * fit-centre into the view, then scale by the current zoom around the last pinch focus. The scale
 * detector updates the zoom and focus, and size changes and new bitmaps rebuild the matrix as
 * well.
 */
package com.nortenix.android_wallpapers.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view; a pinch zooms it around the fingers, and a tap still
 * reaches the click listener.
 */
public class STZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Bitmap mBitmap;
    private float mZoom = 1f;
    private float mFocusX;
    private float mFocusY;
    private final ScaleGestureDetector mScaleDetector;

    public STZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The zoom accumulates the detector's factors and is clamped to between 1
                        // and 4; for example, at 3 a factor of 1.5 gives 4.5, which is kept at 4.
                        mZoom = Math.max(1f, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
                        mFocusX = detector.getFocusX();
                        mFocusY = detector.getFocusY();
                        updateMatrix();
                        return true;
                    }
                });
    }

    /**
     * @param resetSupp true drops any zoom, false keeps it
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        if (resetSupp) {
            mZoom = 1f;
        }
        setImageBitmap(bitmap);
        updateMatrix();
    }

    /**
     * @return the bitmap shown, or null
     */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The short-circuit skips the superclass while a pinch is in progress, so a pinch is not
        // taken as a click.
        return mScaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    private void updateMatrix() {
        // Before layout the size is zero; onSizeChanged runs this again once the view has been
        // measured.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // For example, a 1000x500 bitmap in a 500x500 view is scaled by 0.5 to 500x250 and
        // centred, with 125 pixels above it.
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(mZoom, mZoom, mFocusX, mFocusY);
        setImageMatrix(matrix);
    }
}
