/*
 * Constants: the lane strip's row height, and the km/h speed that enables warnings.
 */
package com.priterel.onRoad;

public class Define {
	
	public static final int HEIGHT = 55;
	public static final float ENABLE_SPEED = 60;

}
