/*
 * Declares native methods backed by the OnRoadLibrary library, plus integer codes naming pixel
 * formats from 8-bit gray to 32-bit RGB.
 */
package com.priterel.onRoadlib;

public class OnRoad {
	public static final int OROAD_RGB_FORMAT_8_BIT_GRAY = 0;
	public static final int OROAD_RGB_FORMAT_16_BIT_RGB_555 = 1;
	public static final int OROAD_RGB_FORMAT_16_BIT_RGB_565 = 2;
	public static final int OROAD_RGB_FORMAT_24_BIT_RGB = 3;
	public static final int OROAD_RGB_FORMAT_32_BIT_RGB = 4;
	
	static {
		// Runs once when the class is initialized; if the library cannot be found, the
		// UnsatisfiedLinkError leaves the class unusable.
		System.loadLibrary("OnRoadLibrary");
	}
	
	public native void SetEnvFromJni(int nHorizonOffset, int nCameraHeightCm,
			int nCameraMileageCm, int nCameraHorizontalAngleDegree,
			int nCameraPriAxisAngleDegree, int nProcessingImageWidth);
	
	/**
	 * Two overloads take the same image as either a byte array or an int array, with its width and
	 * height.
	 */
	public native int SetImgArrayFromJni(byte[] imgBuffer, int nWidth, int nHeight);
	public native int SetImgArrayFromJni2(int[] imgBuffer, int nWidth, int nHeight);
	
	public native int InitializeFromJni();
	public native int FindLaneFromJni();
	public native float[] GetResultFromJni();
	public native String getMsgFromJni();
	public native void ReleaseFromJni();
}
