/*
 * Permission name strings kept as constants in nested classes for code to reference.
 */
package com.pellalia;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.pellalia.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.paradisepoint.permission.MAPS_RECEIVE";
		
	}
}
