package cn.quabevio.ble.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the toy's service profiles: the service, its data, config and period characteristics,
 * and the BluetoothLeService that carries their requests. BluetoothLeService hands each profile
 * it is given (addProfile) every read, write and notification; subclasses pick theirs.
 */
public class GenericBluetoothProfile {
    protected Context context;
    protected BluetoothDevice mBTDevice;
    protected BluetoothGattService mBTService;
    protected BluetoothLeService mBTLeService;
    protected BluetoothGattCharacteristic dataC;
    protected BluetoothGattCharacteristic configC;
    protected BluetoothGattCharacteristic periodC;
    protected String profileName;
    protected boolean isConfigured;
    protected boolean isEnabled;

    public GenericBluetoothProfile(Context context, BluetoothDevice device, BluetoothGattService service,
                                   BluetoothLeService controller) {
        this.context = context;
        this.mBTDevice = device;
        this.mBTService = service;
        this.mBTLeService = controller;
        this.profileName = getClass().getSimpleName();
    }

    /** Switches the sensor on (config 0x01) and its data notifications on. */
    public void configureService() {
        mBTLeService.writeCharacteristic(configC, (byte) 0x01);
        mBTLeService.setCharacteristicNotification(dataC, true);
        isConfigured = true;
    }

    public void deConfigureService() {
        mBTLeService.writeCharacteristic(configC, (byte) 0x00);
        mBTLeService.setCharacteristicNotification(dataC, false);
        isConfigured = false;
    }

    public void enableService() {
        isEnabled = true;
    }

    public void disableService() {
        isEnabled = false;
    }

    /** A new update period in ms; the period characteristic counts tens of ms. */
    public void periodWasUpdated(int period) {
        mBTLeService.writeCharacteristic(periodC, (byte) Math.min(255, period / 10));
    }

    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic c) {
    }

    public void didWriteValueForCharacteristic(BluetoothGattCharacteristic c) {
    }

    public void didReadValueForCharacteristic(BluetoothGattCharacteristic c) {
    }

    public void didUpdateFirmwareRevision(String fwRev) {
    }

    /** The latest readings as MQTT status fields. */
    public Map<String, String> getMQTTMap() {
        return new HashMap<>();
    }
}
