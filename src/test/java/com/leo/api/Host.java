package com.leo.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.control.ControlService;
import com.leo.api.control.desktop.DesktopManager;
import com.leo.api.control.handler.HeartBeatHandler;
import com.leo.api.control.music.MusicPlayer;
import com.leo.api.control.music.VolumeManager;
import com.leo.api.control.promptWord.PromptMusic;
import com.leo.api.control.wifi.WifiApHelper;
import com.leo.api.nav.NavBrandParser;
import com.leo.api.serialport.BackPackageProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the robot and its app give the library, for tests that run it as the app does. */
public final class Host {

	public static final String MEID = "A0000012345678";

	private Host() {
	}

	/**
	 * A new app process on the robot: the library's singletons, which keep the app they were made
	 * with, start anew, and the device has its MEID.
	 */
	public static Application freshProcess() {
		// Each singleton keeps the context it was first built with. Clearing them makes the next
		// getInstance use this test's Application.
		for (Class<?> type : new Class<?>[] { WifiApHelper.class, VolumeManager.class, MusicPlayer.class,
				LeoBTDeviceController.class, BackPackageProcessor.class, PromptMusic.class }) {
			ReflectionHelpers.setStaticField(type, "mInstance", null);
		}
		ReflectionHelpers.setStaticField(NavBrandParser.class, "instance", null);
		ReflectionHelpers.setStaticField(HeartBeatHandler.class, "instance", null);
		ReflectionHelpers.setStaticField(DesktopManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PromptMusic.class, "soundPool", null);
		// Static flags are reset along with the singletons.
		ReflectionHelpers.setStaticField(ControlService.class, "isRegistedYunBa", false);
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before the MEID is set, so reads of phone state succeed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setMeid(MEID);
		return app;
	}

	/** Starts ControlService as Android does once ControlService.startServer has asked for it. */
	public static ServiceController<ControlService> startControlService(Application app) {
		ControlService.startServer(app);
		// startServer only asks Android for the service. Its start intent is taken here and used
		// to build it.
		Intent intent = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(ControlService.class, intent).create().startCommand(0, 1);
	}

	/** Runs what the app's main looper has to run now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app's main looper, as Android would, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", await(condition, 5000));
	}

	public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// The bound is wall-clock time, so background threads get real time to run.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Advances the looper's clock by 50 ms, so delayed messages posted in that window run
			// too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			// Gives worker threads time between looper passes.
			Thread.sleep(20);
		}
		return false;
	}

	/** Writes a file the robot reads, with its folders. */
	public static void write(String path, String text) throws IOException {
		File file = new File(path);
		// The path must name a folder, or getParentFile is null.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("utf-8"));
		}
	}
}
