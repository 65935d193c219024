package cn.quabevio.ble;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.quabevio.ble.common.BluetoothLeService;
import cn.quabevio.ble.sensortag.SensorTagGatt;

/** The toy as Robolectric's Bluetooth shadows: a GATT with the toy's services, shared by the BLE and play tests. */
public final class FakeToy {
    public static final String ADDRESS = "00:11:22:33:44:55";

    private FakeToy() {
    }

    /** Bluetooth on, location granted (asked before scanning), and the app's BLE service running. */
    public static BluetoothLeService start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(service.initialize());
        return service;
    }

    /** Connects the screen just opened to the toy, which shows its barometer and motor (IO) services. */
    public static BluetoothGatt connect(BooleanSupplier connected) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // connect waits 500 ms
        BluetoothGatt gatt = BluetoothLeService.getBtGatt();
        shadowOf(gatt).addDiscoverableService(service(gatt, SensorTagGatt.UUID_BAR_SERV, SensorTagGatt.UUID_BAR_DATA,
                SensorTagGatt.UUID_BAR_CONF, SensorTagGatt.UUID_BAR_PERI, SensorTagGatt.UUID_BAR_CALI));
        shadowOf(gatt).addDiscoverableService(service(gatt, SensorTagGatt.UUID_IO_SERV, SensorTagGatt.UUID_IO_TEST,
                SensorTagGatt.UUID_IO_CONF, SensorTagGatt.UUID_IO_FREQ, SensorTagGatt.UUID_IO_DUCY));
        shadowOf(gatt).notifyConnection(ADDRESS);
        waitFor(connected);
        return gatt;
    }

    public static BluetoothGattService service(BluetoothGatt gatt, UUID uuid, UUID... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
                    PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
            ch.setValue(new byte[16]);
            s.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        return s;
    }

    /** From now on, keeps the bytes the toy receives on this characteristic. */
    public static List<byte[]> writesTo(BluetoothGatt gatt, UUID characteristic) {
        List<byte[]> writes = new CopyOnWriteArrayList<>();
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(characteristic)) writes.add(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
        });
        return writes;
    }

    /** Runs the main looper until done holds (the BLE worker, sampling and MQTT run on their own threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
