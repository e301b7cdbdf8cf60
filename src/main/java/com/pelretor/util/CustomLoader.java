/*
 * Draws a 270° arc and turns it with a view animation instead of redrawing. spin starts an
 * endless, linear one-second rotation about the centre when the view is visible and has no
 * animation. It runs on attach and on every setVisibility(VISIBLE); the getAnimation() check keeps
 * these calls from stacking animations, so after clearAnimation() the next attach or show starts a
 * new one.
 */
package com.pelretor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 加载中的转圈动画：显示时一直旋转，clearAnimation()后停止。
 */
public class CustomLoader extends View {
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_oval = new RectF();

	public CustomLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setColor(Color.rgb(0xfb, 0x5c, 0x64));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		spin();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			spin();
		}
	}

	private void spin() {
		if (getVisibility() == VISIBLE && getAnimation() == null) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			startAnimation(rotate);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the oval is inset by a full stroke so the
		// line's half-width stays inside the view: a 100×100 view gets a 10 px stroke on an oval
		// from 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		m_paint.setStrokeWidth(stroke);
		m_oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		// Starts at 0° (three o'clock) and sweeps 270° clockwise, leaving a quarter gap; only the
		// arc is drawn, not lines to the centre.
		canvas.drawArc(m_oval, 0, 270, false, m_paint);
	}
}
