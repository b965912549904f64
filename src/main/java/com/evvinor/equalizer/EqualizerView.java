/*
 * Receives band levels from the sound engine's thread and draws them on the UI thread. setLevels
 * stores a copy and posts at most one pending invalidate. onDraw clears that pending mark, so the
 * next setLevels can post again. Heights come from getBarHeights, which maps each level to a 0 to
 * 1 share on a log scale.
 */
package com.evvinor.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars of the levels the sound engine hands it, on a log scale up to a full-scale sample.
 */
public class EqualizerView extends View {
	/**
	 * The magnitude of the most negative 16-bit sample.
	 */
	private static final float FULL_SCALE = 32768f;

	private final Paint m_paint = new Paint();
	private float[] m_levels = new float[0];
	private boolean m_bDrawable = true;
	/**
	 * Guarded by the object lock; it collapses many setLevels calls between two draws into one
	 * invalidate.
	 */
	private boolean m_bInvalidatePending = false;

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setColor(0xFF43A047);
	}

	public void setDrawable(boolean bDrawable) {
		m_bDrawable = bDrawable;
	}

	/**
	 * Called from the engine's thread; redraws at most once per frame drawn.
	 */
	public synchronized void setLevels(float[] levels) {
		// Stored as its own copy, so later changes to the caller's array cannot alter what is
		// drawn.
		m_levels = levels.clone();
		if(m_bDrawable && !m_bInvalidatePending) {
			m_bInvalidatePending = true;
			postInvalidate();
		}
	}

	/**
	 * A level's height as a share of the view, 0 for silence and 1 for a full-scale sample.
	 */
	public synchronized float[] getBarHeights() {
		float[] heights = new float[m_levels.length];
		for(int i = 0; i < heights.length; i++)
			heights[i] = (float)(Math.log10(1 + Math.min(m_levels[i], FULL_SCALE)) / Math.log10(1 + FULL_SCALE));
		return heights;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] heights = getBarHeights();
		synchronized (this) {
			// Cleared before drawing, so levels arriving during this draw post a new invalidate.
			m_bInvalidatePending = false;
		}
		// With drawing disabled or before any levels arrive, nothing is painted over the
		// background.
		if(!m_bDrawable || heights.length == 0)
			return;
		float fBarWidth = (float)getWidth() / heights.length;
		for(int i = 0; i < heights.length; i++)
			canvas.drawRect(i * fBarWidth + 2, getHeight() * (1 - heights[i]), (i + 1) * fBarWidth - 2, getHeight(), m_paint);
	}
}
