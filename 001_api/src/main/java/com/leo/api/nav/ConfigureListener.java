/*
 * Watches the given path and, when a file there is closed after a write, reloads the robot
 * settings into Commands through FileUtils.xmlget. Logging is switched on only for that reload, so
 * core records the change message only in that window.
 */
package com.leo.api.nav;

import android.os.FileObserver;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class  ConfigureListener extends FileObserver {

	public ConfigureListener(String path) {
		super(path);
	}

	@Override
	public void onEvent(int event, String path) {
		switch (event) {
		case FileObserver.ACCESS:
			break;
		case FileObserver.ATTRIB:
			break;
		case FileObserver.CLOSE_NOWRITE:
			break;
		// Reacting to CLOSE_WRITE rather than MODIFY reads the settings once, after the writer has
		// finished, instead of part-way through a write.
		case FileObserver.CLOSE_WRITE:
			Log.d("Create", "path:"+path);
			// needlog must be true before core and xmlget run, because core writes nothing while
			// it is false; it is cleared again after the reload.
			FileUtils.needlog=true;
			FileUtils.core("bull have changed the file!");
			try {
				FileUtils.xmlget();
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
			}
			FileUtils.needlog=false;
			break;
		case FileObserver.CREATE:
			break;
		case FileObserver.DELETE:
			break;
		case FileObserver.DELETE_SELF:
			break;
		case FileObserver.MODIFY:
			break;
		case FileObserver.MOVED_FROM:
			break;
		case FileObserver.MOVED_TO:
			break;
		case FileObserver.MOVE_SELF:
			break;
		case FileObserver.OPEN:
			break;
		default:
			// just ignore
			break;
		}
	}


}
