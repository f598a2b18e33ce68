/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.evsaro.twinsnake;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.evsaro.twinsnake.permission.C2D_MESSAGE";
	}
}
