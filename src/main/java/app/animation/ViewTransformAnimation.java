package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The Class ViewTransformAnimation.
 */
public final class ViewTransformAnimation extends Animation {

    /** The Constant LEGACY_SDK. */
    public static final boolean LEGACY_SDK = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

    /** The Constant instances. */
    private static final WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap<>();

    /** The camera. */
    private final Camera camera = new Camera();

    /** The alpha. */
    private float alpha = 1;

    /** The pivot y. */
    private float pivotY;

    /** The pivot x. */
    private float pivotX;

    /** The rotation z. */
    private float rotationZ;

    /** The rotation x. */
    private float rotationX;

    /** The rotation y. */
    private float rotationY;

    /** The scale x. */
    private float scaleX = 1;

    /** The scale y. */
    private float scaleY = 1;

    /** The translation x. */
    private float translationX;

    /** The translation y. */
    private float translationY;

    /** The use pivot. */
    private boolean usePivot;

    /** The start bounds. */
    private final RectF startBounds = new RectF();

    /** The end bounds. */
    private final RectF endBounds = new RectF();

    /** The matrix. */
    private final Matrix matrix = new Matrix();

    /** The view ref. */
    private final WeakReference<View> viewRef;

    /**
     * Instantiates a new view transform animation.
     *
     * @param view the view
     */
    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after keeps the last transformation applied once the animation
        // ends. The stored values therefore act as lasting view properties, not a timed animation.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        // The view is held weakly because this instance is a value in the static WeakHashMap keyed
        // by the same view. A strong reference here would keep the key reachable and the entry
        // would never be dropped.
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Apply matrix.
     *
     * @param matrix the matrix
     * @param view   the view
     */
    private void applyMatrix(Matrix matrix, View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        // The pivot defaults to the view centre and uses pivotX and pivotY only when usePivot is
        // true.
        float cx = usePivot ? pivotX : w / 2f;
        float cy = usePivot ? pivotY : h / 2f;

        float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;
        // With no rotation the camera is skipped and the matrix passed in is left as it was.
        if (rx != 0 || ry != 0 || rz != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the rotation and back after it makes the
            // rotation turn about (cx, cy) instead of the top-left corner.
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }

        float sx = scaleX;
        float sy = scaleY;
        if (sx != 1 || sy != 1) {
            // Scaling is about the origin, so the translate that follows moves the pivot back to
            // where it was. For example, with w = 100, cx = 50 and sx = 2, the shift is -(50/100)
            // * (200 - 100) = -50, and the pivot at 50 maps to 100 - 50 = 50.
            matrix.postScale(sx, sy);
            matrix.postTranslate(-(cx / w) * ((sx * w) - w), -(cy / h) * ((sy * h) - h));
        }

        // Translation is applied last, so it is never scaled or rotated.
        matrix.postTranslate(translationX, translationY);
    }

    /**
     * Gets the animation attached to the view, creating and attaching a new one if needed.
     *
     * @param view the view
     * @return the view transform animation
     */
    public static ViewTransformAnimation get(View view) {
        ViewTransformAnimation anim = instances.get(view);
        // A new instance is created when the view's current animation is no longer this one, for
        // example after it was replaced or cleared. Otherwise setters would change an animation
        // that is no longer drawn.
        if (anim == null || anim != view.getAnimation()) {
            anim = new ViewTransformAnimation(view);
            instances.put(view, anim);
        }
        return anim;
    }

    /**
     * Compute bounds.
     *
     * @param result the result
     * @param view   the view
     */
    private void computeBounds(RectF result, View view) {
        result.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(result);
        // mapRect works in view-local coordinates, and the offset moves the result into parent
        // coordinates because the invalidation is done on the parent.
        result.offset(view.getLeft(), view.getTop());
        // Both swaps keep left <= right and top <= bottom, so the union and the outward rounding
        // below see a normalised rectangle.
        if (result.right < result.left) {
            float f = result.right;
            result.right = result.left;
            result.left = f;
        }
        if (result.bottom < result.top) {
            float f = result.bottom;
            result.bottom = result.top;
            result.top = f;
        }
    }

    /**
     * Invalidate bounds.
     */
    private void invalidateBounds() {
        View view = viewRef.get();
        // A detached view has no parent to repaint, so there is nothing to invalidate.
        if (view == null || view.getParent() == null) {
            return;
        }
        final RectF a = endBounds;
        computeBounds(a, view);
        // The old and new bounds are joined so that both the area the view leaves and the area it
        // now covers are redrawn. floor and ceil round outward so partly covered pixels are
        // included.
        a.union(startBounds);
        ((View) view.getParent()).invalidate((int) Math.floor(a.left), (int) Math.floor(a.top), (int) Math.ceil(a.right), (int) Math.ceil(a.bottom));
    }

    /**
     * Capture bounds.
     */
    private void captureBounds() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        computeBounds(this.startBounds, view);
    }

    /*
     * (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float,
     * android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // interpolatedTime is ignored, so every frame applies the same stored state.
        t.setAlpha(alpha);
        applyMatrix(t.getMatrix(), view);
    }

    /**
     * Gets the alpha.
     *
     * @return the alpha
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Gets the rotation z.
     *
     * @return the rotation z
     */
    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * Gets the rotation x.
     *
     * @return the rotation x
     */
    public float getRotationX() {
        return rotationX;
    }

    /**
     * Gets the rotation y.
     *
     * @return the rotation y
     */
    public float getRotationY() {
        return rotationY;
    }

    /**
     * Gets the scale x.
     *
     * @return the scale x
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Gets the scale y.
     *
     * @return the scale y
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Gets the translation x.
     *
     * @return the translation x
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * Gets the translation y.
     *
     * @return the translation y
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * Gets the x.
     *
     * @return the x
     */
    public float getX() {
        View view = viewRef.get();
        // Returns 0 once the view has been collected.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    /**
     * Gets the y.
     *
     * @return the y
     */
    public float getY() {

        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * Sets the alpha.
     *
     * @param alpha the new alpha
     */
    public void setAlpha(float alpha) {
        // Alpha does not change the bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null)
                view.invalidate();
        }
    }

    /**
     * Sets the rotation z.
     *
     * @param rotation the new rotation z
     */
    public void setRotationZ(float rotation) {
        if (this.rotationZ != rotation) {
            // The old bounds must be captured before the field changes, because invalidateBounds
            // joins them with the new ones. The same order is kept in every setter below.
            captureBounds();
            this.rotationZ = rotation;
            invalidateBounds();
        }
    }

    /**
     * Sets the rotation x.
     *
     * @param rotationX the new rotation x
     */
    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    /**
     * Sets the rotation y.
     *
     * @param rotationY the new rotation y
     */
    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    /**
     * Sets the scale x.
     *
     * @param scaleX the new scale x
     */
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    /**
     * Sets the scale y.
     *
     * @param scaleY the new scale y
     */
    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    /**
     * Sets the translation x.
     *
     * @param translationX the new translation x
     */
    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    /**
     * Sets the translation y.
     *
     * @param translationY the new translation y
     */
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    /**
     * Sets the x.
     *
     * @param x the new x
     */
    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // The absolute position is turned into a translation relative to the current left
            // edge.
            setTranslationX(x - view.getLeft());
        }
    }

    /**
     * Sets the y.
     *
     * @param y the new y
     */
    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

}
