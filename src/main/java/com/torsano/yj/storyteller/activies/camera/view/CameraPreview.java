/*
 * Draws a Camera's preview on this SurfaceView. The view registers itself as its holder's
 * callback, and each surface creation or size change restarts the preview on the current camera,
 * as refreshCamera does when a new camera is handed in. While no camera is set or the surface does
 * not exist yet, a start does nothing.
 */
package com.torsano.yj.storyteller.activies.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on this view's surface, upright in portrait.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Moves the preview to another camera, after a switch has released the old one.
     */
    public void refreshCamera(Camera camera) {
        mCamera = camera;
        startPreview(getHolder());
    }

    /**
     * Stopping first lets a preview that is already running be pointed at this holder again; 90
     * degrees turns the displayed preview for a portrait screen.
     */
    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null || holder.getSurface() == null)
            return;
        try {
            mCamera.stopPreview();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
