/*
 * Stand-in for the YunBa push client (io.yunba.android.manager.YunBaManager), which no registry
 * serves and which needs YunBa's cloud. It is an in-memory push service for this one device:
 * setAlias names the device, its topics are kept, and a message published to the device's own
 * alias is delivered as the client's MESSAGE_RECEIVED_ACTION broadcast. Messages to any other
 * alias are kept for the other side (a test or the example) to read with takePublished; the other
 * side says which aliases are online with setOnline. Listeners are called back on the main
 * looper, after the call has returned, as the client's network thread would.
 */
package io.yunba.android.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YunBaManager {

	public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.android.MESSAGE_RECEIVED_ACTION";

	private static String sAlias;
	private static final Set<String> sTopics = new LinkedHashSet<String>();
	private static final Set<String> sOnline = new HashSet<String>();
	private static final Map<String, List<String>> sPublished = new HashMap<String, List<String>>();

	public static synchronized void setAlias(Context context, String alias, IMqttActionListener listener) {
		sAlias = alias;
		succeed(listener, new JSONObject());
	}

	public static synchronized void subscribe(Context context, String topic, IMqttActionListener listener) {
		sTopics.add(topic);
		succeed(listener, new JSONObject());
	}

	public static synchronized void unsubscribe(Context context, String[] topics, IMqttActionListener listener) {
		for (String topic : topics) {
			sTopics.remove(topic);
		}
		succeed(listener, new JSONObject());
	}

	/** The topics of this device. */
	public static synchronized void getTopicListV2(Context context, IMqttActionListener listener) {
		succeed(listener, topics(sTopics));
	}

	/** The topics of the device that goes by alias; only this device's are known here. */
	public static synchronized void getTopicListV2(Context context, String alias, IMqttActionListener listener) {
		succeed(listener, topics(alias.equals(sAlias) ? sTopics : new HashSet<String>()));
	}

	public static synchronized void getState(Context context, String alias, IMqttActionListener listener) {
		boolean online = alias != null && (alias.equals(sAlias) || sOnline.contains(alias));
		JSONObject result = new JSONObject();
		try {
			result.put("status", online ? "online" : "offline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		succeed(listener, result);
	}

	public static synchronized void publishToAlias(Context context, String alias, String message,
			IMqttActionListener listener) {
		if (alias != null && alias.equals(sAlias)) {
			Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
			intent.addCategory(context.getPackageName());
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		} else {
			List<String> box = sPublished.get(alias);
			if (box == null) {
				box = new ArrayList<String>();
				sPublished.put(alias, box);
			}
			box.add(message);
		}
		succeed(listener, new JSONObject());
	}

	/** The other side: a device going by alias comes online or goes offline. */
	public static synchronized void setOnline(String alias, boolean online) {
		if (online) {
			sOnline.add(alias);
		} else {
			sOnline.remove(alias);
		}
	}

	/** The other side: the messages published to alias so far, which are then cleared. */
	public static synchronized List<String> takePublished(String alias) {
		List<String> box = sPublished.remove(alias);
		return box == null ? new ArrayList<String>() : box;
	}

	private static JSONObject topics(Set<String> topics) {
		JSONObject result = new JSONObject();
		try {
			result.put("topics", new JSONArray(new ArrayList<String>(topics)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void succeed(final IMqttActionListener listener, final JSONObject result) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(new IMqttToken() {
			@Override
			public JSONObject getResult() {
				return result;
			}
		}));
	}
}
