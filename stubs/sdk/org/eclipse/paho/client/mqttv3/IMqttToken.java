/*
 * Stand-in for the MQTT token as the YunBa push client extends it
 * (org.eclipse.paho.client.mqttv3): the answer of an action as JSON.
 */
package org.eclipse.paho.client.mqttv3;

import org.json.JSONObject;

public interface IMqttToken {
	JSONObject getResult();
}
