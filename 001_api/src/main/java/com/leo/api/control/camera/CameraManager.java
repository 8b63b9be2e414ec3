/*
 * Owns one Android Camera. openCamera opens it if needed, attaches the preview surface, applies a
 * fixed 640x480 preview with flash off and a 90 degree display rotation, then starts the preview.
 * closeCamera clears the frame callback, stops the preview and releases the camera. Separately, a
 * static slot holds one CameraUser for all instances and tells the outgoing user to stop.
 */
package com.leo.api.control.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

	public static final int PREVIEW_WIDTH = 640;
	public static final int PREVIEW_HEIGHT = 480;
	
	private Camera mCamera;
	/**
	 * Static, so changeCameraUser and makeCameraUserStop see the same user whichever CameraManager
	 * instance is in use.
	 */
	private static CameraUser mUser;
	
	public void openCamera(SurfaceHolder holder) {
		// Reuses an already open camera, so calling openCamera again does not open a second one.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		if (mCamera == null) {
			Log.e("wss", "camera open failed");
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);

		} catch (IOException e) {
			
		}
		// Parameters and orientation are applied before startPreview is called.
		initParameters();
		mCamera.startPreview();
	}
	
	private void initParameters() {
		Camera.Parameters p = mCamera.getParameters();
		p.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
		p.set("flash-mode", "off");
		mCamera.setDisplayOrientation(90);
		mCamera.setParameters(p);
	}
	
	public void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so no frames reach it afterwards; nulling
			// mCamera makes isOpen report false and lets openCamera open the camera again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}
	
	public void requestAutoFocus(Camera.AutoFocusCallback callback) {
		mCamera.autoFocus(callback);
	}
	
	public boolean isOpen() {
		return mCamera != null;
	}
	
	/**
	 * Change foreground camera user, stop the previous user and remember the new one.
	 */
	public static void changeCameraUser(CameraUser user) {
		if (mUser != null) {
			mUser.stop();
		}
		mUser = user;
	}
	
	/**
	 * Notice the current camera user to stop using camera immediately.
	 */
	public static void makeCameraUserStop() {
		if (mUser != null) {
			mUser.stop();
		}
		mUser = null;
	}
}
