/*
 * Two static scale factors that SharedPreferencesMgr.loadScreenInfo sets; both stay 1.0 until it
 * runs.
 */
package com.uc.prjcmn;

/**
 * Scale of the screen against the 320 x 480 design the layouts were drawn for.
 */
public class RS {
	public static float X_Z = 1.0f;
	public static float Y_Z = 1.0f;
}
