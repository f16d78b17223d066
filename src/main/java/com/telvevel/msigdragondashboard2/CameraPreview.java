/*
 * Binds a Camera that the caller supplies to this view's surface. Each time the surface is created
 * or changed, the preview is pointed at it, frames go to the given preview callback and one
 * autofocus pass is asked for. When the surface is destroyed the preview stops, but this view
 * never releases the camera.
 */
package com.telvevel.msigdragondashboard2;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview; each frame goes to the preview callback, with autofocus running.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Without this registration none of the surface callbacks below run, and the preview never
        // starts.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) return;
        try {
            // On the first surfaceChanged the preview may not be running yet, so a throw from
            // stopPreview is ignored before the display is bound again.
            camera.stopPreview();
        } catch (Exception ignored) {
            // The preview was not running yet.
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Any exception from these four calls is only logged, so a failed start leaves the
            // view blank and the caller is not told.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception ex) {
            Log.d("CameraPreview", "startPreview " + ex.toString());
        }
    }
}
