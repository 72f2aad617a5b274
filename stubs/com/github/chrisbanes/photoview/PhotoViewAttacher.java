// Stand-in for PhotoView's PhotoViewAttacher (the library is not served here): pinch zoom around
// the fingers' focus, clamped to [minimum, maximum] scale, on top of a centred fit of the image.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float minScale = 1f, maxScale = 3f, scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ScaleGestureDetector detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                update();
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    /** Fits the image in the view again, centred, at the minimum scale. */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        if (d != null) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width(), height()), Matrix.ScaleToFit.CENTER);
        }
        zoomTo(minScale, width() / 2f, height() / 2f);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomTo(Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor())),
                detector.getFocusX() - imageView.getPaddingLeft(), detector.getFocusY() - imageView.getPaddingTop());
        return true;
    }

    /** Back at the minimum the image is centred again; otherwise it scales around the focus. */
    private void zoomTo(float target, float focusX, float focusY) {
        if (target == minScale) {
            zoomMatrix.setScale(target, target, width() / 2f, height() / 2f);
        } else {
            zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        }
        scale = target;
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        imageView.setImageMatrix(m);
    }

    private int width() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int height() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
