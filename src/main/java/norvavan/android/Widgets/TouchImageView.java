package norvavan.android.Widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose image is fitted to the view and can then be zoomed with two fingers (up to
 * maxZoom times) and dragged with one. keepProportions fits it without distortion; centerImage puts
 * it in the middle of the view instead of the top left corner.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float maxZoom = 3f;
    private boolean keepProportions;
    private boolean centerImage;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (zoom <= 1f) {
                    zoom = 1f;
                    userMatrix.reset();
                }
                updateMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setKeepProportions(boolean keepProportions) {
        this.keepProportions = keepProportions;
        fitImage();
    }

    public void setCenterImage(boolean centerImage) {
        this.centerImage = centerImage;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before this class's fields exist.
        if (userMatrix != null) {
            zoom = 1f;
            userMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to the view's inner area, keeping its proportions or filling the area.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        float scaleX = width / drawable.getIntrinsicWidth();
        float scaleY = height / drawable.getIntrinsicHeight();
        if (keepProportions)
            scaleX = scaleY = Math.min(scaleX, scaleY);
        baseMatrix.reset();
        baseMatrix.postScale(scaleX, scaleY);
        if (centerImage)
            baseMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scaleX) / 2f,
                    (height - drawable.getIntrinsicHeight() * scaleY) / 2f);
        updateMatrix();
    }

    private void updateMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    userMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    updateMatrix();
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        return true;
    }
}
