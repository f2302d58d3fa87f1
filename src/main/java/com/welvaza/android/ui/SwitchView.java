/*
 * Draws a two-state toggle from three bitmaps (on track, off track, handle) and lets the user flip
 * it by a short tap or by dragging the handle. Touch events update the drag offset handleDX. On
 * release, either changeValue or touchup picks the new value and starts a Scroller animation.
 * computeScroll copies the scroller position into handleX on each frame and calls the listener
 * once the animation ends. onDraw builds the picture from handleX plus handleDX, with the handle
 * at the left edge when checked and at the right edge when unchecked.
 */
package com.welvaza.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.welvaza.desktop.neko.R;

public class SwitchView extends View {
    
    private static final String TAG = SwitchView.class.getSimpleName();
    public static final boolean DEBUG = false;
    
    public static interface OnSwitchListener {
        void onChanged(boolean value);
    }
    
    private OnSwitchListener listener;
    /**
     * When true the switch is checked and the handle rests at x = 0.
     */
    private boolean value = true;
    
    /**
     * Size code from the XML attribute; any value other than 1 shrinks all three bitmaps to five
     * sixths.
     */
    private int size = 1;
    
    private Scroller scroller;
    private final Paint paint = new Paint();
    
    /**
     * Touch-down position, used both for the tap test and as the origin of the drag offset.
     */
    private int startX, startY;
    private boolean dragging;
    private int handleX, handleY;
    private int handleW, handleH;
    /**
     * Horizontal drag offset added to handleX while a finger is down; it is reset to 0 on release,
     * so the resting position lives only in handleX.
     */
    private int handleDX;
    
    private Bitmap onBmp;
    private Bitmap offBmp;
    private Bitmap handleBmp;
    
    public SwitchView(Context context) {
        super(context);
        
        initView();
    }
    
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, 0, 0);
        // Reads the first attribute of the SwitchView styleable by index, defaulting to 1
        // (full-size bitmaps).
        size = a.getInt(0, 1);
        a.recycle();
        
        initView();
    }
    
    public void setOnSwitchListener(OnSwitchListener l) {
        listener = l;
    }
    
    private void initView() {
        paint.setAntiAlias(true);
        // A linear interpolator moves the handle at a constant speed during the snap animation.
        scroller = new Scroller(getContext(), new LinearInterpolator());
        
        Resources res = getResources();
        
        onBmp = BitmapFactory.decodeResource(res, R.drawable.neko_switch_on);
        if (size != 1) onBmp = resizeBitmap(onBmp);
        offBmp = BitmapFactory.decodeResource(res, R.drawable.neko_switch_off);
        if (size != 1) offBmp = resizeBitmap(offBmp);
        handleBmp = BitmapFactory.decodeResource(res, R.drawable.neko_switch_handle);
        if (size != 1) handleBmp = resizeBitmap(handleBmp);
        handleX = 0;
        handleY = 0;
        // Handle size is taken after any resize, so hit tests and travel limits match the drawn
        // bitmap.
        handleW = handleBmp.getWidth();
        handleH = handleBmp.getHeight();
    }
    
    private Bitmap resizeBitmap(Bitmap original) {
        // Integer scaling truncates, so a 120 by 61 bitmap becomes 100 by 50.
        return resizeBitmap(original, original.getWidth() * 5 / 6, original.getHeight() * 5 / 6);
    }
    private Bitmap resizeBitmap(Bitmap original, int width, int height) {
        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(thumb);
        // The draw filter clears the dither flag on the paint while the bitmap is scaled.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));
        Rect src = new Rect(0, 0, original.getWidth(), original.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(original, src, dst, paint);
        
        return thumb;
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = onBmp.getWidth();
        int h = onBmp.getHeight();
        // The measure specs are ignored and the view always takes the on bitmap's size; the handle
        // is then moved to the edge that matches the current value.
        setMeasuredDimension(w, h);
        if (value) {
            handleX = 0;
            handleDX = 0;
        } else {
            handleX = w - handleW;
            handleDX = 0;
        }
    }
    
    @Override
    public void computeScroll() {
        // computeScrollOffset returns true on each animation step, including the one that finishes
        // it, so isScrolling is false exactly once inside this block and the listener fires one
        // time per animation.
        if (scroller.computeScrollOffset()) {
            handleX = scroller.getCurrX();
            handleY = 0;
            postInvalidate();
            
            if (!isScrolling() && listener != null) {
                listener.onChanged(value);
            }
        }
    }
    
    public boolean isChecked() {
        return value;
    }
    public void setChecked(boolean checked) {
        value = checked;
        if (checked) {
            handleX = 0;
            handleDX = 0;
        }
        else {
            // getWidth is the laid-out width; an unchecked handle sits flush right at width minus
            // handle width.
            handleX = getWidth() - handleW;
            handleDX = 0;
        }
        invalidate();
    }
    
    private boolean isScrolling() {
        return !scroller.isFinished();
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private boolean isNear(MotionEvent evt) {
        // A tap is a gesture shorter than 300 ms that ends within 50 px of the touch-down point.
        // The distance is compared squared, so dx 30 and dy 40 give 2500, which does not count as
        // a tap.
        if ((evt.getEventTime() - evt.getDownTime()) < 300) {
            int dx = (int) evt.getX() - startX;
            int dy = (int) evt.getY() - startY;
            if (dx * dx + dy * dy < 2500) {
                return true;
            }
        }
        return false;
    }
    private void changeValue() {
        if (value) {
            value = false;
            // When checked, the handle travels right by the free track width minus any drag
            // already made. With width 100, handle 40 and no drag, that is a 60 px scroll from x 0
            // lasting 30 ms.
            int left = getWidth() - handleW - handleDX;
            scroller.startScroll(handleX + handleDX, 0, left, 0, Math.abs(left) / 2);
        }
        else {
            value = true;
            // When unchecked, the handle starts at width minus handleW plus the drag, so this
            // negative distance brings it back to exactly 0.
            int left = -(getWidth() - handleW + handleDX);
            scroller.startScroll(handleX + handleDX, 0, left, 0, Math.abs(left) / 2);
        }
    }
    
    private boolean isHandle(int x, int y) {
        // Strict comparisons mean a touch on the handle's exact border is not a grab. handleDX is
        // left out because it is cleared after each release.
        return (handleX < x && x < (handleX + handleW))
                && (handleY < y && y < (handleY + handleH));
    }
    
    private void touchmove(int x) {
        handleDX = x - startX;
        // The offset is clamped to the free track width in either direction, so the handle never
        // leaves the view.
        if (handleDX > getWidth() - handleW) {
            handleDX = getWidth() - handleW;
        }
        else if (handleDX < -(getWidth() - handleW)) {
            handleDX = -(getWidth() - handleW);
        }
        invalidate();
    }
    
    private void touchup() {
        if (value) {
            // A drag counts only if it passes a third of the view width toward the other side.
            // With width 90 the handle must move more than 30 px; otherwise it springs back when
            // handleDX is cleared.
            if (handleDX > (getWidth() / 3)) {
                value = false;
                int left = getWidth() - handleW - handleDX;
                scroller.startScroll(handleX + handleDX, 0, left, 0, Math.abs(left) / 2);
            }
        }
        else {
            if (handleDX < -(getWidth() / 3)) {
                value = true;
                int left = -(getWidth() - handleW + handleDX);
                scroller.startScroll(handleX + handleDX, 0, left, 0, Math.abs(left) / 2);
            }
        }
        dragging = false;
        handleDX = 0;
        invalidate();
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while the snap animation runs, and true is always returned so the
        // view keeps receiving the rest of the gesture.
        if (!isScrolling()) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isHandle(x, y)) {
                    dragging = true;
                }
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchmove(x);
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                // a short tap toggles, otherwise the drag decides
                if (isNear(event)) {
                    changeValue();
                    dragging = false;
                    handleDX = 0;
                    invalidate();
                }
                else if (dragging) {
                    touchup();
                }
                break;
            }
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        // The on bitmap fills the view. The off bitmap is then painted only left of the handle's
        // center, so the split point follows the handle during drags and animations.
        canvas.drawBitmap(onBmp, 0, 0, paint);
        canvas.restore();
        
        canvas.save();
        canvas.clipRect(0, 0, handleX + handleW / 2 + handleDX, handleH);
        canvas.drawBitmap(offBmp, 0, 0, paint);
        canvas.restore();
        
        // The handle is drawn last, on top, at its resting position plus the drag offset.
        canvas.drawBitmap(handleBmp, handleX + handleDX, handleY, paint);
    }
}
