/*
 * Clips a view's content to a rounded rectangle or a circle and draws an optional stroke along
 * that outline. loadAttributes must run first, because it reads the styled attributes and creates
 * bounds, path, clipRegion and paint. setSize then stores the view size and calls updatePath,
 * which rebuilds path and clipRegion inside the view's padding. draw uses that path to paint the
 * stroke and erase everything outside the outline. updateStrokeColor picks the stroke color from
 * the view's current drawable states.
 */
package com.dranorex.api.group.view.help;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dranorex.api.group.R;

import java.util.ArrayList;

public class RCHelper {
    public int strokeWidth;

    public int strokeColor;
    /**
     * Fallback that updateStrokeColor returns when the color list has no entry for the view's
     * current states.
     */
    public int defaultStrokeColor;

    public ColorStateList strokeColorStateList;

    /**
     * top-left, top-right, bottom-right, bottom-left
     */
    public float[] cornerRadii = new float[8];
    /**
     * Full view size from setSize, starting at zero; padding is applied only when the path is
     * built.
     */
    public RectF bounds;

    public Path path;

    public Paint paint;

    public Region clipRegion;

    /**
     * Image like CircleImageView
     */
    public boolean roundAsCircle = false;

    public boolean clipBackground;

    public boolean checked;

    public OnCheckedChangeListener checkedChangeListener;


    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);

        roundAsCircle = ta.getBoolean(R.styleable.RCAttrs_round_as_circle, false);

        strokeColorStateList = ta.getColorStateList(R.styleable.RCAttrs_stroke_color);

        // Without a stroke_color attribute, both the current and the fallback stroke color start
        // as white.
        if (strokeColorStateList != null) {
            strokeColor = strokeColorStateList.getDefaultColor();
            defaultStrokeColor = strokeColorStateList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultStrokeColor = Color.WHITE;
        }

        strokeWidth = ta.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
        clipBackground = ta.getBoolean(R.styleable.RCAttrs_clip_background, false);

        // Use a default value if the corner is not set
        int cornerRadiusDefault = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);
        // Each corner falls back to round_corner, which itself falls back to 0. For example,
        // round_corner 8px with round_corner_top_left 16px gives 16 at top left and 8 at the other
        // three corners.
        int cornerRadiusTopLeft = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left, cornerRadiusDefault);
        int cornerRadiusTopRight = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right, cornerRadiusDefault);
        int cornerRadiusBottomLeft = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left, cornerRadiusDefault);
        int cornerRadiusBottomRight = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right, cornerRadiusDefault);
        // Recycled only after every attribute has been read; the TypedArray must not be touched
        // afterwards.
        ta.recycle();

        // Each corner fills an x slot and a y slot, in the top-left, top-right, bottom-right,
        // bottom-left order that addRoundRect reads pairwise.
        cornerRadii[0] = cornerRadiusTopLeft;
        cornerRadii[1] = cornerRadiusTopLeft;
        cornerRadii[2] = cornerRadiusTopRight;
        cornerRadii[3] = cornerRadiusTopRight;
        cornerRadii[4] = cornerRadiusBottomRight;
        cornerRadii[5] = cornerRadiusBottomRight;
        cornerRadii[6] = cornerRadiusBottomLeft;
        cornerRadii[7] = cornerRadiusBottomLeft;

        bounds = new RectF();
        path = new Path();
        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * Needs loadAttributes to have run, since bounds and path are created there; call it again
     * whenever the view size changes.
     */
    public void setSize(View view, int w, int h) {
        bounds.set(0, 0, w, h);
        updatePath(view);
    }

    public void updatePath(View view) {
        // The path area is the view size minus padding. For a 200x100 view with 10px padding on
        // every side, it spans 10,10 to 190,90.
        int w = (int) bounds.width(), h = (int) bounds.height();
        RectF pathBounds = new RectF();
        pathBounds.left = view.getPaddingLeft();
        pathBounds.top = view.getPaddingTop();
        pathBounds.right = w - view.getPaddingRight();
        pathBounds.bottom = h - view.getPaddingBottom();

        path.reset();

        if (roundAsCircle) {
            // The radius is half the shorter side of the padded area, 40 in that example, so the
            // circle fits inside it.
            float radius = (pathBounds.width() >= pathBounds.height() ? pathBounds.height() : pathBounds.width()) / 2.0F;
            // The center uses integer halves of the full view size, so a height of 101 gives a
            // center y of 50.
            PointF startPoint = new PointF(w / 2, h / 2);
            // Up to API 27 the circle is added directly, followed by moves to the view's top-left
            // and bottom-right corners.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(startPoint.x, startPoint.y, radius, Path.Direction.CW);
                path.moveTo(0, 0);
                path.moveTo(w, h);
            } else {
                // On newer versions the circle's center y is xOffset plus radius, which comes back
                // to the same h / 2 as the start point.
                float xOffset = h / 2 - radius;
                path.moveTo(pathBounds.left, xOffset);
                path.addCircle(startPoint.x, xOffset + radius, radius, Path.Direction.CW);
            }
        } else {
            // Uses cornerRadii as loaded, so radius changes need another updatePath before they
            // show.
            path.addRoundRect(pathBounds, cornerRadii, Path.Direction.CW);
        }
        // The region is the path limited to the padded rectangle, cut to whole pixels.
        Region clip = new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom);
        clipRegion.setPath(path, clip);
    }

    /**
     * Must follow setSize, since it draws the path built there.
     */
    public void draw(Canvas canvas) {
        if (strokeWidth > 0) {
            // First erases a band twice the stroke width, centered on the outline, so the colored
            // stroke does not blend with the content beneath it; in this mode only the paint's
            // alpha counts.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE); // this color doesn't matter
            paint.setStrokeWidth(strokeWidth * 2); // double for centering

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            // Then draws the stroke in strokeColor over the cleared band. The half outside the
            // outline is removed by the masking step below, leaving strokeWidth pixels visible
            // inside.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Up to API 27, a filled path in DST_IN mode keeps existing pixels only where the path
        // covers them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        } else {
            // On later versions the area outside the outline is built as the full view rectangle
            // minus the path, then erased with DST_OUT, which also leaves only the pixels inside
            // the outline.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Path outer = new Path();
            outer.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);

            outer.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(outer, paint);

        }
    }

    /**
     * Does nothing unless the view implements RCAttrs, and changes the color only when
     * strokeColorStateList is stateful.
     */
    public void updateStrokeColor(View view) {
        if (view instanceof RCAttrs) {
            // Collects the view's active states. For example, an enabled, pressed view yields
            // state_enabled and state_pressed, plus state_window_focused when its window has
            // focus.
            ArrayList<Integer> stateList = new ArrayList<>();
            if (view instanceof Checkable) {
                stateList.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    stateList.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                stateList.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                stateList.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                stateList.add(android.R.attr.state_pressed);
            }

            if (view.isHovered()) {
                stateList.add(android.R.attr.state_hovered);
            }

            if (view.isSelected()) {
                stateList.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                stateList.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                stateList.add(android.R.attr.state_window_focused);
            }

            if (strokeColorStateList != null && strokeColorStateList.isStateful()) {

                int[] stateSet = new int[stateList.size()];
                for (int i = 0; i < stateList.size(); i++) {
                    stateSet[i] = stateList.get(i);
                }
                // Falls back to defaultStrokeColor when no entry matches the collected states, and
                // hands the result to the view's own setStrokeColor.
                int defaultColor = strokeColorStateList.getColorForState(stateSet, defaultStrokeColor);
                ((RCAttrs) view).setStrokeColor(defaultColor);
            }
        }
    }

    /**
     * Callback type for checked-state changes, held in checkedChangeListener.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }
}
