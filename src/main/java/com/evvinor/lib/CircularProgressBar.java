/*
 * Draws a grey track ring with a red arc whose sweep is value over max. Every setter invalidates,
 * so changes show on the next draw. getSweepAngle holds the whole rule, so onDraw only sizes the
 * rectangle and paints. In indeterminate mode, which is the starting state, the sweep is 0.
 */
package com.evvinor.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the arc of value over max drawn over it, clockwise from the top. While
 * indeterminate it draws the ring only.
 */
public class CircularProgressBar extends View {
	private final Paint m_paintTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	private boolean m_bIndeterminate = true;
	private int m_nMax = 100;
	private int m_nValue = 0;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An 8 dp stroke, converted to pixels with the screen density.
		float fStroke = 8 * getResources().getDisplayMetrics().density;
		m_paintTrack.setStyle(Paint.Style.STROKE);
		m_paintTrack.setStrokeWidth(fStroke);
		m_paintTrack.setColor(0xFFE0E0E0);
		m_paintArc.setStyle(Paint.Style.STROKE);
		m_paintArc.setStrokeWidth(fStroke);
		m_paintArc.setColor(0xFFE53935);
	}

	public void setIndeterminate(boolean bIndeterminate) {
		m_bIndeterminate = bIndeterminate;
		invalidate();
	}

	public void setMax(int nMax) {
		m_nMax = nMax;
		invalidate();
	}

	public int getMax() {
		return m_nMax;
	}

	public void setValue(int nValue) {
		m_nValue = nValue;
		invalidate();
	}

	public float getSweepAngle() {
		// The value is clamped to max, and a max of 0 or less yields 0, avoiding a division by
		// zero. For example, 30 of 120 sweeps 90 degrees.
		return m_bIndeterminate || m_nMax <= 0 ? 0 : 360f * Math.min(m_nValue, m_nMax) / m_nMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the whole ring inside the view's bounds.
		float fInset = m_paintArc.getStrokeWidth() / 2;
		m_rect.set(fInset, fInset, getWidth() - fInset, getHeight() - fInset);
		canvas.drawOval(m_rect, m_paintTrack);
		// Canvas angles start at 3 o'clock and run clockwise, so -90 starts the arc at the top.
		canvas.drawArc(m_rect, -90, getSweepAngle(), false, m_paintArc);
	}
}
