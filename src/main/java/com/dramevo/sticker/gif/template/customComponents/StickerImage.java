/*
 * A touchable ImageView for one sticker. It loads six drawables named by a prefix plus 1 to 6 and
 * shows one at a time. It draws the image mirrored while flipped and adds a cyan outline while
 * selected. Both construction and a finger press call EditorActivity's static
 * invalidateOtherStickers, mark this view selected and pass numberView to the activity's
 * setCurrentView. After a press, move events drag the sticker, kept inside its parent view.
 */
package com.dramevo.sticker.gif.template.customComponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dramevo.sticker.gif.template.EditorActivity;

/**
 * An animated sticker: cycles its six drawables prefix1..prefix6, can be flipped, shows a border
 * while selected, and is selected and dragged by touch inside its holder.
 */
public class StickerImage extends ImageView {
    private static final int FRAMES = 6;

    private final Drawable[] stickerDrawables = new Drawable[FRAMES];
    private final EditorActivity editorActivity;
    private final Paint borderPaint = new Paint();
    private int drawablePosition;
    /**
     * The value handed to setCurrentView when this sticker is selected; set_NumberView can change
     * it after construction.
     */
    private int numberView;
    private boolean selected;
    private boolean flipped;
    /**
     * Distance from the finger's screen position to the view's position at ACTION_DOWN. Keeping it
     * stops the sticker jumping so that its corner sits under the finger.
     */
    private float touchOffsetX, touchOffsetY;

    public StickerImage(Context context, String drawablePrefix, int numberView, EditorActivity editorActivity, int x, int y) {
        super(context);
        Resources resources = context.getResources();
        for (int i = 0; i < FRAMES; i++) {
            // getIdentifier resolves the names prefix1 to prefix6 at run time. A missing name
            // yields 0, and getDrawable then throws Resources.NotFoundException.
            stickerDrawables[i] = resources.getDrawable(resources.getIdentifier(drawablePrefix + (i + 1), "drawable", context.getPackageName()), null);
        }
        this.numberView = numberView;
        this.editorActivity = editorActivity;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.CYAN);
        setX(x);
        setY(y);
        setStickerDrawable(0);

        // The new sticker is the selected one.
        EditorActivity.invalidateOtherStickers(numberView);
        set_Selected(true);
        editorActivity.setCurrentView(numberView);
    }

    public void iterateDrawablePosition() {
        // The modulo wraps position 5 back to 0, so repeated calls cycle through all six frames.
        setStickerDrawable((drawablePosition + 1) % FRAMES);
    }

    public void setStickerDrawable(int position) {
        drawablePosition = position;
        setImageDrawable(stickerDrawables[position]);
    }

    public void set_NumberView(int numberView) {
        this.numberView = numberView;
    }

    public void set_Selected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /**
     * Hides the selection border, so that captured frames show the sticker alone.
     */
    public void removeBorderParams() {
        set_Selected(false);
    }

    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (flipped) {
            // Mirrors around the vertical centre line only for the image that super.onDraw draws.
            // restore() comes before the border, so the outline is drawn in unscaled coordinates.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
        canvas.restore();
        if (selected) {
            // Inset by 1 px so that most of the 3 px stroke, which is centred on the rectangle's
            // edge, stays inside the view bounds.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                EditorActivity.invalidateOtherStickers(EditorActivity._ViewsArray.size());
                set_Selected(true);
                editorActivity.setCurrentView(numberView);
                touchOffsetX = getX() - event.getRawX();
                touchOffsetY = getY() - event.getRawY();
                // Returning true claims the gesture, so the following MOVE events come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                View holder = (View) getParent();
                // Raw coordinates are screen-based, so moving the view doesn't change the finger
                // position reported in the next event. The result is clamped to 0 through holder
                // width minus sticker width. Example: with x 0 and DOWN at raw 10, the offset is
                // -10; a MOVE to raw 40 gives x 30.
                setX(Math.max(0, Math.min(event.getRawX() + touchOffsetX, holder.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(event.getRawY() + touchOffsetY, holder.getHeight() - getHeight())));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
