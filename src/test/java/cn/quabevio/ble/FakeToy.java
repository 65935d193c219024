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
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import cn.quabevio.base.IOTBaseActivity;
import cn.quabevio.ble.common.BluetoothLeService;
import cn.quabevio.ble.sensortag.SensorTagGatt;
import cn.quabevio.utils.AESEncryption;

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

    /** The toy as Robolectric's scanner finds its advert: device id, owner uid 42, not bound, ten zeros. */
    public static BluetoothDevice advertise() {
        return advertise("PGT821");
    }

    /** As advertise(), with this local name, or none for null. */
    public static BluetoothDevice advertise(String name) {
        // 12 + 8 + 2 + 10 gives 32 hex characters. The advert carries them encrypted as one
        // 128-bit UUID.
        String cipher = AESEncryption.INSTANCE.encrypt("a1b2c3d4e5f6" + "0000002a" + "00" + "0000000000", null, true);
        byte[] uuid = AESEncryption.INSTANCE.toByteArray(cipher);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // 17 is the length: one type byte plus 16 UUID bytes.
        ad.write(17);
        ad.write(0x07); // complete list of 128-bit service UUIDs, least significant byte first
        for (int i = 15; i >= 0; i--) ad.write(uuid[i]);
        if (name != null) {
            // The name's length plus one for the type byte.
            ad.write(name.length() + 1);
            ad.write(0x09); // complete local name
            ad.write(name.getBytes(), 0, name.length());
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -40, 0));
        return device;
    }

    /** Connects the screen just opened to the toy, which shows its barometer and motor (IO) services. */
    public static BluetoothGatt connect(BooleanSupplier connected) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // connect waits 500 ms
        BluetoothGatt gatt = BluetoothLeService.getBtGatt();
        // Registered before notifyConnection, so the services are there when the app discovers
        // them.
        shadowOf(gatt).addDiscoverableService(service(gatt, SensorTagGatt.UUID_BAR_SERV, SensorTagGatt.UUID_BAR_DATA,
                SensorTagGatt.UUID_BAR_CONF, SensorTagGatt.UUID_BAR_PERI, SensorTagGatt.UUID_BAR_CALI));
        shadowOf(gatt).addDiscoverableService(service(gatt, SensorTagGatt.UUID_IO_SERV, SensorTagGatt.UUID_IO_TEST,
                SensorTagGatt.UUID_IO_CONF, SensorTagGatt.UUID_IO_FREQ, SensorTagGatt.UUID_IO_DUCY));
        shadowOf(gatt).notifyConnection(ADDRESS);
        waitFor(connected);
        return gatt;
    }

    /**
     * A primary service whose characteristics all read, write and notify. Each one starts as 16
     * zero bytes.
     */
    public static BluetoothGattService service(BluetoothGatt gatt, UUID uuid, UUID... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
                    PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
            ch.setValue(new byte[16]);
            s.addCharacteristic(ch);
            // Lets the app switch on notifications for this characteristic.
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        return s;
    }

    /** From now on, keeps the bytes the toy receives on this characteristic. */
    public static List<byte[]> writesTo(BluetoothGatt gatt, UUID characteristic) {
        // Writes arrive on the BLE worker's thread while the test reads the list, so it must take
        // concurrent use.
        List<byte[]> writes = new CopyOnWriteArrayList<>();
        // The app's own callback, which still gets each event forwarded.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // Only writes, reads and descriptor writes are passed on. Other callbacks, such as
        // onCharacteristicChanged, stop reaching the app after this.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Copied, because the characteristic's value changes with the next write.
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

    /** The toy reports 1000.00 hPa at 25.00 °C (the app shows the pressure as 13.25). */
    public static void squeeze(BluetoothGatt gatt) {
        BluetoothGattCharacteristic data = gatt.getService(SensorTagGatt.UUID_BAR_SERV).getCharacteristic(SensorTagGatt.UUID_BAR_DATA);
        // Two 24-bit little-endian values in hundredths. C4 09 00 is 2500, or 25.00 °C, and A0 86
        // 01 is 100000, or 1000.00 hPa.
        data.setValue(new byte[]{(byte) 0xC4, 0x09, 0, (byte) 0xA0, (byte) 0x86, 0x01});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
    }

    /** Runs the main looper until done holds (the BLE worker, sampling and MQTT run on their own threads). */
    public static void waitFor(BooleanSupplier done) {
        waitFor(null, done);
    }

    /** As waitFor(done), failing with this message, up to 5 s. */
    public static void waitFor(String message, BooleanSupplier done) {
        // 200 rounds of 25 ms give the 5 s limit. Each round first runs what is queued on the main
        // looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the loop. A null message fails without text.
        assertTrue(message, done.getAsBoolean());
    }

    /** An MQTT broker on a free port of this machine, which remote play uses until stopBroker. */
    public static Server startBroker() throws Exception {
        int port;
        // The socket is closed before the broker binds the port it was given.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty(IConfig.HOST_PROPERTY_NAME, "localhost");
        config.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        // Anonymous access lets the app's clients connect without credentials. With persistence
        // off, the broker writes no files.
        config.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        config.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(config));
        // Points remote play at this broker.
        System.setProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY, "tcp://localhost:" + port);
        return broker;
    }

    public static void stopBroker(Server broker) {
        // Cleared first, so later tests do not point at a stopped broker.
        System.clearProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY);
        broker.stopServer();
    }
}
