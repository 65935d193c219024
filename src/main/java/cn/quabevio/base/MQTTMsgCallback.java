package cn.quabevio.base;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Gets each MQTT message sent to this device, on the main thread.
 */
public interface MQTTMsgCallback {
    void execute(MqttMessage mqttMessage);
}
