// Stand-in for zcw's ToggleButton (com.zcw.togglebutton.ToggleButton), which no registry serves: a switch
// drawn as a track and a knob (green when on, grey when off, faded when disabled) that toggles when clicked.
// toggleOn()/toggleOff() and a click tell the OnToggleChanged listener; setToggleOff() does not.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean m_on;
    private OnToggleChanged m_listener;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs go only to View; zcw's ToggleButton also reads its colour and border attributes from
     * them.
     */
    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_on) {
                    toggleOff();
                } else {
                    toggleOn();
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        m_listener = listener;
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    public void setToggleOff() {
        m_on = false;
        invalidate();
    }

    private void setToggle(boolean on) {
        m_on = on;
        invalidate();
        if (m_listener != null) {
            m_listener.onToggle(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        m_paint.setColor(m_on ? Color.rgb(76, 175, 80) : Color.GRAY);
        m_paint.setAlpha(isEnabled() ? 255 : 110);
        m_rect.set(0, 0, w, h);
        canvas.drawRoundRect(m_rect, h / 2, h / 2, m_paint);
        m_paint.setColor(Color.WHITE);
        // The knob jumps to its new side at once, where zcw's button animates it.
        canvas.drawCircle(m_on ? w - h / 2 : h / 2, h / 2, h / 2 - 3, m_paint);
    }
}
