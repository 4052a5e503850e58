/*
 * Draws one stroked arc driven by two infinite animators that start and cancel together. One spins
 * the whole view from 0 to 360 degrees through View.ROTATION. The other moves sweepAngle toward
 * 350 through sweepAngleProperty and flips solidPhase on every repeat. draw reads globalAngle,
 * sweepAngle and solidPhase to pick either the growing arc or its complement. Attaching or
 * becoming visible starts the animators, and detaching or any other visibility stops them.
 */
package com.evmeto.sdk.player.vod.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evmeto.sdk.player.R;

/**
 * An indeterminate progress view that rotates while its arc grows in a loop,
 * switching between a solid arc and its complement on every repeat.
 */
public class CircularProgress extends View {

    // Animation
    private static final int rotationDuration = 1000;
    /**
     * One sweep cycle lasts this long, so solidPhase flips about once a second.
     */
    private static final int sweepDuration = 1000;
    /**
     * End value of the sweep animation and the total span that draw shares between an arc and its
     * complement; the remaining 10 degrees stay as a gap.
     */
    private static final int maxSweepAngle = 350;
    /**
     * Used twice: as the default stroke width in dp, scaled by density, and as the divisor that
     * gives half the stroke width for the inset in onSizeChanged.
     */
    private static final int strokeFactor = 2;
    /**
     * Accelerate-decelerate easing makes each full turn start and end slowly, and since 360 equals
     * 0 the restart shows no jump.
     */
    private static final Interpolator rotationInterpolator = new AccelerateDecelerateInterpolator();
    private static final Interpolator sweepInterpolator = new LinearInterpolator();
    // Runtime variables
    private RectF arcBounds;
    private Paint paint;
    private ObjectAnimator rotationAnimator;
    private ObjectAnimator sweepAnimator;
    /**
     * Set before the animators start and cleared before they cancel, so startAnimation and
     * stopAnimation each act at most once in a row.
     */
    private boolean animating;
    private int startState;
    /**
     * True while the growing arc itself is drawn, false while its complement is drawn.
     */
    private boolean solidPhase;
    private int endState;
    private float sweepAngle;
    private float angleOffset;
    // Customizable variables
    private float globalAngle;
    private float strokeWidth;
    private int strokeColor;

    private Property<CircularProgress, Float> globalAngleProperty =
            new Property<CircularProgress, Float>(Float.class, "angle") {
                @Override
                public Float get(CircularProgress object) {
                    return object.getCurrentGlobalAngle();
                }

                @Override
                public void set(CircularProgress object, Float value) {
                }
            };

    /**
     * Gives sweepAnimator access to sweepAngle through the public accessors; the setter
     * invalidates, so each animation frame triggers a redraw.
     */
    private Property<CircularProgress, Float> sweepAngleProperty =
            new Property<CircularProgress, Float>(Float.class, "arc") {
                @Override
                public Float get(CircularProgress object) {
                    return object.getCurrentSweepAngle();
                }

                @Override
                public void set(CircularProgress object, Float value) {
                    object.setCurrentSweepAngle(value);
                }
            };

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcBounds = new RectF();
        solidPhase = true;
        // Canvas angles start at three o'clock and run clockwise, so 270 puts the arc's start at
        // twelve o'clock.
        globalAngle = 270;
        float pixelDensity = context.getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgress,
                defStyleAttr, 0);
        // Without an XML value the stroke is strokeFactor dp wide, for example 6 px at density 3.
        strokeWidth = typedArray.getDimension(R.styleable.CircularProgress_borderWidth,
                strokeFactor * pixelDensity);
        strokeColor = typedArray.getColor(R.styleable.CircularProgress_borderColor,
                getResources().getColor(android.R.color.white));
        typedArray.recycle();
        startState = 0;
        endState = 1;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        initAnimators();
    }

    /**
     * Attaching and a visibility change can both land here; the animating check keeps a second
     * call from restarting the animators.
     */
    private void startAnimation() {
        if (!isAnimating()) {
            animating = true;
            rotationAnimator.start();
            sweepAnimator.start();
            invalidate();
        }
    }

    /**
     * cancel leaves the rotation and sweepAngle where the last frame put them.
     */
    private void stopAnimation() {
        if (isAnimating()) {
            animating = false;
            rotationAnimator.cancel();
            sweepAnimator.cancel();
            invalidate();
        }
    }

    private boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The visibility can come from an ancestor; INVISIBLE and GONE both stop the animators so
        // a hidden spinner uses no animation frames.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        startAnimation();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Update the bounds of the arc's circular constraint area
        arcBounds.left = strokeWidth / strokeFactor + 0.5f;
        // The stroke is centred on the bounds edge, so insetting by half the stroke width plus
        // half a pixel keeps it inside the view: a 100 px view with a 6 px stroke gets bounds from
        // 3.5 to 96.5.
        arcBounds.right = width - strokeWidth / strokeFactor - 0.5f;
        arcBounds.top = strokeWidth / strokeFactor + 0.5f;
        arcBounds.bottom = height - strokeWidth / strokeFactor - 0.5f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Example with globalAngle 270, angleOffset 0 and sweepAngle 100: the solid phase draws
        // from 270 across 100 degrees; the other phase draws from 370 across 250 degrees, so the
        // two shapes together cover the 350-degree span.
        float startAngle = globalAngle - angleOffset;
        float sweepAngle = this.sweepAngle;
        // Outside the solid phase draw the complement of the current arc
        if (solidPhase) {
            paint.setColor(strokeColor);
        } else {
            startAngle = startAngle + sweepAngle;
            sweepAngle = maxSweepAngle - sweepAngle;
        }
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    private static int blendColor(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = ((color2 & 0xff0000) >> 16) * ratio + ((color1 & 0xff0000) >> 16) * inverseRatio;
        float g = ((color2 & 0xff00) >> 8) * ratio + ((color1 & 0xff00) >> 8) * inverseRatio;
        float b = (color2 & 0xff) * ratio + (color1 & 0xff) * inverseRatio;
        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    /**
     * Called from the sweep animator's repeat callback.
     */
    private void toggleSolidPhase() {
        solidPhase = !solidPhase;
    }

    private void initAnimators() {
        // Rotates the whole View, canvas included, while the angles used in draw stay fixed
        // relative to the view.
        rotationAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotationAnimator.setInterpolator(rotationInterpolator);
        rotationAnimator.setDuration(rotationDuration);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Only an end value is given, so the animator reads its start value through the getter of
        // sweepAngleProperty.
        sweepAnimator = ObjectAnimator.ofFloat(this, sweepAngleProperty, maxSweepAngle);
        sweepAnimator.setInterpolator(sweepInterpolator);
        sweepAnimator.setDuration(sweepDuration);
        sweepAnimator.setRepeatMode(ObjectAnimator.RESTART);
        sweepAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // At each repeat sweepAngle jumps back to its start as the phase flips, so the
                // full 350-degree arc at the end of a solid cycle becomes a 350-degree complement.
                // That complement then shrinks as its start moves toward its fixed end, and it
                // reaches zero just before the next solid arc grows from zero.
                toggleSolidPhase();
            }
        });
    }

    /**
     * Redraws at once with the new start angle.
     */
    public void setCurrentGlobalAngle(float angle) {
        globalAngle = angle;
        invalidate();
    }

    public float getCurrentGlobalAngle() {
        return globalAngle;
    }

    /**
     * Called by sweepAnimator on each frame; the invalidate here is what makes the arc move.
     */
    public void setCurrentSweepAngle(float angle) {
        sweepAngle = angle;
        invalidate();
    }

    public float getCurrentSweepAngle() {
        return sweepAngle;
    }
}
