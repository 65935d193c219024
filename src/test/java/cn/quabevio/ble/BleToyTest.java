/*
 * Drives the app's BLE code against FakeToy under Robolectric. Each test starts the stub server
 * and the Bluetooth service, stores uid 42, and enables BLE with MQTT off for ToyActivity. The
 * tests cover decoding a scanned advert, skipping nameless adverts, connecting, writing shake
 * levels, barometer notifications, and unregistering the upgrade screen's receiver. The firmware
 * upload is checked packet by packet against a local CRC-16/MODBUS.
 */
package cn.quabevio.ble;

import static cn.quabevio.ble.FakeToy.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.quabevio.ble.common.BleDeviceInfo;
import cn.quabevio.ble.common.BluetoothLeService;
import cn.quabevio.ble.profiles.BarometerProfile;
import cn.quabevio.ble.profiles.TLOADProfile;
import cn.quabevio.ble.sensortag.SensorTagGatt;
import cn.quabevio.ui.activity.UpgradeFirmwareTelinkActivity;
import cn.quabevio.utils.extra.SPHelper;

/** The toy is Robolectric's Bluetooth stand-in: a scanned advert, a GATT with the toy's services. */
@RunWith(RobolectricTestRunner.class)
public class BleToyTest {
    /**
     * Shared with FakeToy so the remote device looked up here matches the one the fake advertises
     * and connects.
     */
    private static final String ADDRESS = FakeToy.ADDRESS;
    private BluetoothAdapter adapter;
    private BluetoothLeService service;
    /**
     * Set only by connectedToy and the firmware test; the other tests leave it unset.
     */
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        cn.quabevio.TestServer.get();
        service = FakeToy.start();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan test expects this uid back from the decoded advert.
        SPHelper.Companion.getInstance().putStringValue("uid", "42");
        // Static switches, so they are set before each activity is built.
        ToyActivity.withBle = true;
        ToyActivity.withMqtt = false;
    }

    @Test
    public void scanFindsDecodesAndConnectsTheToy() throws Exception {
        // The advert is queued before the activity exists, so the scan started in setup() finds
        // it.
        FakeToy.advertise();
        ToyActivity toy = Robolectric.buildActivity(ToyActivity.class).setup().get();

        BleDeviceInfo found = toy.getDeviceInfoList().get(0);
        assertEquals("PGT821", found.getDeviceName());
        assertEquals("a1b2c3d4e5f6", found.getBleData().getMac());
        assertEquals("42", found.getBleData().getUid());
        assertFalse(found.getBleData().getBound());
        // Advances the main looper by 6 seconds of virtual time so the scan timeout and the
        // delayed connect both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the scan ends, connect waits 500 ms
        assertEquals(ADDRESS, BluetoothLeService.getBtGatt().getDevice().getAddress());
        assertEquals("PGT821", toy.bleDeviceName);
    }

    @Test
    public void anAdvertWithoutANameIsLeftOut() throws Exception {
        // A device that advertises with no name.
        BluetoothDevice device = FakeToy.advertise(null);
        ToyActivity toy = Robolectric.buildActivity(ToyActivity.class).setup().get();
        assertFalse(toy.isFinishing()); // the scan goes on
        assertTrue(toy.getDeviceInfoList().isEmpty());
        assertFalse(FunctionsKt.isSensorTag2(device)); // the profiles ask it of the toy's name
    }

    @Test
    public void connectingTheChosenToyReachesOnBleConnected() throws Exception {
        ToyActivity toy = connectedToy();
        assertTrue(toy.connected);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A level of 2 is expected to reach the toy as the single byte {2}.
        toy.changeShake(2); // two fingers on the doodle view
        // waitFor polls until the write appears, rather than assuming it lands at once.
        waitFor(() -> Arrays.equals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void aBarometerNotificationReachesOnBarometerUpdate() throws Exception {
        ToyActivity toy = connectedToy();
        // The squeeze notification is expected to read as 13.25 pressure and 25.00 temperature.
        FakeToy.squeeze(gatt);
        waitFor(() -> toy.barometer != null); // readings are sampled once a second
        assertEquals("13.25", toy.barometer.get(BarometerProfile.Companion.getKey()));
        assertEquals("25.00", toy.barometer.get(BarometerProfile.Companion.getKey_temp()));

        BluetoothGattCharacteristic data = gatt.getService(SensorTagGatt.UUID_BAR_SERV).getCharacteristic(SensorTagGatt.UUID_BAR_DATA);
        data.setValue(new byte[]{(byte) 0xC4, 0x09, 0, (byte) 0xA0}); // a short packet: the temperature without the pressure
        // Cleared so the next waitFor only passes on a fresh reading.
        toy.barometer = null;
        // Calls the GATT callback directly to stand in for a notification carrying the short
        // packet.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        waitFor(() -> toy.barometer != null);
        assertEquals("25.00", toy.barometer.get(BarometerProfile.Companion.getKey_temp()));
    }

    @Test
    public void theUpgradeScreenUnregistersItsReceiverWhenItCloses() {
        Intent intent = new Intent().putExtra(ConstantsKt.EXTRA_DEVICE, adapter.getRemoteDevice(ADDRESS)).putExtra(ConstantsKt.EXTRA_DEVICENAME, "PGT821");
        ActivityController<UpgradeFirmwareTelinkActivity> screen = Robolectric.buildActivity(UpgradeFirmwareTelinkActivity.class, intent).setup();
        // Kept before the screen closes so the check below compares the same instance.
        BroadcastReceiver receiver = screen.get().oadUpdateUIReceiver;
        screen.pause().stop().destroy();
        // Passes only if no registration of that receiver is left after destroy.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() == receiver));
    }

    @Test
    public void firmwareGoesOutInPacketsWithTheirCrc() throws Exception {
        byte[] image = new byte[300];
        // Fills the image with i * 7 wrapped to a byte, so the checks below can catch bytes that
        // are shifted or swapped. 300 bytes in 16-byte packets makes 19 packets, the last holding
        // 12.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        // Connects through the service itself, with no activity involved.
        assertTrue(service.connect(ADDRESS));
        gatt = BluetoothLeService.getBtGatt();
        // Adds the OAD service with its data characteristic to the fake GATT so the profile has
        // somewhere to write.
        BluetoothGattService oad = FakeToy.service(gatt, UUID.fromString(TLOADProfile.Companion.getPxT82x_oad_service_UUID()),
                TLOADProfile.Companion.getOta_data());
        // Records every write to the data characteristic, in order.
        List<byte[]> writes = FakeToy.writesTo(gatt, TLOADProfile.Companion.getOta_data());
        Application app = RuntimeEnvironment.getApplication();
        boolean[] ended = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended[0] = true;
            }
        }, new IntentFilter(TLOADProfile.OADEND));
        // Added to the service so the service can route GATT events to this profile.
        TLOADProfile ota = new TLOADProfile(app, gatt.getDevice(), oad, service);
        service.addProfile(ota);
        SPHelper.Companion.getInstance().putStringValue("oadFile", file.getPath()); // chosen once the toy is there

        ota.DFUMode("OTABEGIN");
        waitFor(() -> ended[0]);

        assertEquals(2 + 19 + 1, writes.size()); // prepare, start, 19 packets of 16 bytes, end
        // Writes 0 and 1 are the prepare and start commands.
        assertArrayEquals(new byte[]{0x00, (byte) 0xFF}, writes.get(0));
        assertArrayEquals(new byte[]{0x01, (byte) 0xFF}, writes.get(1));
        // Checks the local CRC against the standard CRC-16/MODBUS check value before trusting it
        // on the packets.
        assertEquals(0x4B37, modbus("123456789".getBytes()));
        for (int i = 0; i < 19; i++) {
            byte[] packet = writes.get(2 + i);
            byte[] body = new byte[16];
            Arrays.fill(body, (byte) 0xFF);
            // For packet 18 only 300 - 288 = 12 bytes are copied, so its last 4 body bytes stay
            // 0xFF.
            System.arraycopy(image, i * 16, body, 0, Math.min(16, image.length - i * 16));
            // The packet index is little-endian in bytes 0 and 1.
            assertEquals(i, (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8);
            assertArrayEquals(body, Arrays.copyOfRange(packet, 2, 18));
            assertCrc(packet);
        }
        byte[] end = writes.get(21);
        // The end command carries the last index, 18, as 18 0, followed by its 16-bit complement
        // 0xFFED written low byte first.
        assertArrayEquals(new byte[]{0x02, (byte) 0xFF, 18, 0, (byte) 0xED, (byte) 0xFF}, Arrays.copyOf(end, 6));
        assertCrc(end);
    }

    /** The last two bytes hold CRC-16/MODBUS of the packet taken with them at 0. */
    private static void assertCrc(byte[] packet) {
        // Zeroes a copy so the packet under test is left unchanged.
        byte[] zeroed = Arrays.copyOf(packet, packet.length);
        zeroed[packet.length - 2] = 0;
        zeroed[packet.length - 1] = 0;
        assertEquals(modbus(zeroed), (packet[packet.length - 2] & 0xFF) | (packet[packet.length - 1] & 0xFF) << 8);
    }

    private static int modbus(byte[] bytes) {
        // Starts at 0xFFFF and shifts right with the reflected polynomial 0xA001, one bit at a
        // time, least significant bit first.
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /** Opens the play screen on the chosen toy, which then shows its barometer and motor services. */
    private ToyActivity connectedToy() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The name is set on the device so the play screen and the profiles see a named toy.
        shadowOf(device).setName("PGT821");
        Intent intent = new Intent().putExtra(ConstantsKt.EXTRA_DEVICE, device).putExtra(ConstantsKt.EXTRA_DEVICENAME, "PGT821");
        ToyActivity toy = Robolectric.buildActivity(ToyActivity.class, intent).setup().get();
        toy.showProgressDialog(true); // the play screens wait under this dialog, asking twice keeps it
        toy.showProgressDialog(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits until the activity reports the connection, and returns the fake GATT for tests
        // that write to it.
        gatt = FakeToy.connect(() -> toy.connected);
        return toy;
    }

}
