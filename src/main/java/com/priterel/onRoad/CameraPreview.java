/*
 * Shows the live camera picture on a SurfaceView and drives the preview from the surface's
 * lifecycle callbacks. Creating the surface binds the camera, turns the display a quarter turn and
 * starts the preview; a size change binds and starts it again; destroying the surface stops it.
 * The holder and camera sit in static fields, so the activity can put a newly opened camera here
 * before the surface is created again.
 */
package com.priterel.onRoad;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 카메라 클래스
 *
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public static SurfaceHolder mHolder;
    public static Camera mCamera;

    public CameraPreview(Context context, Camera camera) { 
        super(context);
        mCamera = camera;
        mCamera.getParameters(); 
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {

        // A camera is opened here only when none was given to the constructor or set from outside.
        if(mCamera == null){
            mCamera = Camera.open();
        }

        try {
            mCamera.setPreviewDisplay(holder);

            // The preview is shown rotated a quarter turn clockwise.
            mCamera.setDisplayOrientation(90);
            
            mCamera.startPreview();
        } catch (IOException e) {
            // If binding fails, it is tried once more and the preview is started either way; a
            // second failure is only printed.
            try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            mCamera.startPreview();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        // Any error while stopping is swallowed, so surface teardown goes on.
        try{
            mCamera.stopPreview();
        }catch(Exception e){

        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
        System.out.println("surfaceChange");

        if (holder.getSurface() == null)
        {
            // preview surface does not exist
            System.out.println("mholder is null");
            return;
        }

        try
        {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            System.out.println("2");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
