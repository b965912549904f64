/*
 * Holds the C2D_MESSAGE permission name as a constant, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.evvinor.babycrying;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String	C2D_MESSAGE = "com.evvinor.babycrying.permission.C2D_MESSAGE";
	}
}
