/*
 * A bare IOTBaseActivity subclass for tests. Static flags, read in the constructor, turn BLE and
 * MQTT on or off, and the callbacks keep the connection flag, the latest barometer map and each
 * MQTT message for a test thread to poll.
 */
package cn.quabevio.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import cn.quabevio.base.IOTBaseActivity;

/** A bare play screen for the tests: keeps what IOTBaseActivity reports. */
public class ToyActivity extends IOTBaseActivity {
    static boolean withBle = true;
    static boolean withMqtt = false;
    /**
     * Volatile so a test polling from another thread sees what the callbacks write.
     */
    volatile boolean connected;
    volatile Map<String, String> barometer;
    /**
     * A copy-on-write list lets the test read while the MQTT callback adds.
     */
    final List<MqttMessage> messages = new CopyOnWriteArrayList<>();

    public ToyActivity() {
        // Reads the static flags, so tests set them before building the screen.
        setBleEnable(withBle);
        setMqttEnable(withMqtt);
        setAutoConnectMQTT(withMqtt);
        setMqttMsgCallback(messages::add);
    }

    @Override
    public void onBleConnected() {
        connected = true;
    }

    @Override
    public void onBarometerUpdate(Map<String, String> map) {
        barometer = map;
    }

    @Override
    public void onBleWritingChar(BluetoothGattCharacteristic c) {
    }

    @Override
    public void onMQTTConnect(boolean connected) {
    }

    @Override
    public void onLuxometerUpdate(Map<String, String> map) {
    }

    @Override
    public void onBatteryUpdate(Map<String, String> map) {
    }

    @Override
    public void onIrTempUpdate(Map<String, String> map) {
    }

    @Override
    public void onAmbientTempUpdate(Map<String, String> map) {
    }
}
