/*
 * Stand-in for the MQTT action callback that the YunBa push client hands back
 * (org.eclipse.paho.client.mqttv3); the served paho jar's token has no getResult, which the
 * YunBa client adds, so this pair comes with the YunBa stand-in.
 */
package org.eclipse.paho.client.mqttv3;

public interface IMqttActionListener {
	void onSuccess(IMqttToken asyncActionToken);

	void onFailure(IMqttToken asyncActionToken, Throwable exception);
}
