package com.leo.api.control.camera;

/**
 * A user who uses camera should implement this class
 *
 */
public interface CameraUser {
	/**
	 * The method is to make this camera user stop using camera
	 */
	void stop();
}
