/*
 * Immutable value holder: the constructor copies five layout numbers into final public fields, and
 * nothing here computes from them.
 */
package com.evvinor.lib;

/**
 * Layout helper: the design width, the screen's dpi, its scale against the design and its density.
 */
public class LayoutLib {
	public final int m_nDesignWidth;
	public final int m_nDpi;
	public final float m_fScaleX;
	public final float m_fScaleY;
	public final float m_fDensity;

	public LayoutLib(int p_nDesignWidth, int p_nDpi, float p_fScaleX, float p_fScaleY, float p_fDensity) {
		m_nDesignWidth = p_nDesignWidth;
		m_nDpi = p_nDpi;
		m_fScaleX = p_fScaleX;
		m_fScaleY = p_fScaleY;
		m_fDensity = p_fDensity;
	}
}
