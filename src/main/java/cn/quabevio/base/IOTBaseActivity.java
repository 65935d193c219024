package cn.quabevio.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.google.gson.Gson;

import cn.quabevio.R;
import cn.quabevio.application.MQTTConstantsKt;
import cn.quabevio.application.MQTTMsgKey;
import cn.quabevio.application.MQTTMsgMap;
import cn.quabevio.ble.ConstantsKt;
import cn.quabevio.ble.common.BleDeviceInfo;
import cn.quabevio.ble.common.BluetoothLeService;
import cn.quabevio.ble.common.GenericBluetoothProfile;
import cn.quabevio.ble.profiles.AmbientTemperatureProfile;
import cn.quabevio.ble.profiles.BarometerProfile;
import cn.quabevio.ble.profiles.BatteryProfile;
import cn.quabevio.ble.profiles.DeviceInformationServiceProfile;
import cn.quabevio.ble.profiles.GPIOProfile;
import cn.quabevio.ble.profiles.GenericBluetoothProfileWithUpdate;
import cn.quabevio.ble.profiles.IRTemperatureProfile;
import cn.quabevio.ble.profiles.LuxometerProfile;
import cn.quabevio.ble.profiles.TLOADProfile;
import cn.quabevio.ble.sensortag.SensorTagGatt;
import cn.quabevio.entity.BLEData;
import cn.quabevio.entity.PlayPointRecord;
import cn.quabevio.entity.PlayRecord;
import cn.quabevio.entity.UploadData;
import cn.quabevio.interface_.TheCallback;
import cn.quabevio.ui.view.DoodleView;
import cn.quabevio.utils.extra.CompressUtils;

/**
 * Base of the play and firmware screens. It connects the toy chosen before the screen opened
 * (extras EXTRA_DEVICE, EXTRA_DEVICENAME, EXTRA_BLEDATA; with no device given, the strongest toy
 * the scan finds), feeds the toy's readings to the on...Update callbacks, drives its motor,
 * gathers the play into uploadData, and carries remote play over MQTT.
 */
public abstract class IOTBaseActivity extends BLEBaseActivity {
    private static final String TAG = "IOTBaseActivity";
    /** System property holding the MQTT broker URI; without it, a broker on this machine. */
    public static final String MQTT_BROKER_PROPERTY = "mqtt.broker";
    private static final String MQTT_BROKER_DEFAULT = "tcp://localhost:1883";

    public boolean bleEnable;
    public boolean mqttEnable;
    public boolean autoConnectMQTT;
    public String bleDeviceName;
    public BluetoothGatt bluetoothGatt;
    public TLOADProfile tlOadProfile;
    public GPIOProfile gpioProfile;
    public int width;
    public int height;
    public boolean replay;
    public boolean controlEnalbed;
    public int seconds;
    public int inOutCounts;
    public float tempSum;
    public int tempCount;
    public float pressureSum;
    public int pressureCount;
    public float alpha;
    public float lastAlpha;
    public long startTimestamp;
    public String joinUid = "";
    public PlayRecord playRecord;
    public UploadData uploadData = new UploadData();
    /** Sends the toy's readings to the play partner each second once both links are up. */
    public Timer countTimer = new Timer();
    public Handler updateCurrentPointHandler = new Handler(Looper.getMainLooper());
    public Handler drawCurrentPointHandler = new Handler(Looper.getMainLooper());
    private int replayIndex;
    private BluetoothGattCharacteristic motorC;
    private boolean motorOn;
    private int vibrationTimes;
    private String lastPressure = "";
    private String lastTemperature = "";
    private volatile MqttAsyncClient mqttClient;
    private volatile boolean mqttReady;
    private MQTTMsgCallback mqttMsgCallback;

    public abstract void onBleConnected();

    public abstract void onBleWritingChar(BluetoothGattCharacteristic c);

    public abstract void onMQTTConnect(boolean connected);

    public abstract void onBarometerUpdate(Map<String, String> map);

    public abstract void onLuxometerUpdate(Map<String, String> map);

    public abstract void onBatteryUpdate(Map<String, String> map);

    public abstract void onIrTempUpdate(Map<String, String> map);

    public abstract void onAmbientTempUpdate(Map<String, String> map);

    public void setBleEnable(boolean bleEnable) {
        this.bleEnable = bleEnable;
    }

    public void setMqttEnable(boolean mqttEnable) {
        this.mqttEnable = mqttEnable;
    }

    public void setAutoConnectMQTT(boolean autoConnectMQTT) {
        this.autoConnectMQTT = autoConnectMQTT;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public void setMqttMsgCallback(MQTTMsgCallback callback) {
        this.mqttMsgCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bleEnable) startBle();
        if (mqttEnable && autoConnectMQTT) connectMQTT();
    }

    @Override
    protected void onDestroy() {
        countTimer.cancel();
        updateCurrentPointHandler.removeCallbacks(updateCurrentPointRunnable);
        drawCurrentPointHandler.removeCallbacks(drawCurrentPointRunnable);
        onDestroyMqtt();
        super.onDestroy();
    }

    //<editor-fold desc="BLE">
    private void startBle() {
        Intent intent = getIntent();
        BluetoothDevice device = intent.getParcelableExtra(ConstantsKt.EXTRA_DEVICE);
        if (bleDeviceName == null) bleDeviceName = intent.getStringExtra(ConstantsKt.EXTRA_DEVICENAME);
        if (intent.getSerializableExtra(ConstantsKt.EXTRA_BLEDATA) instanceof BLEData) {
            setBleData((BLEData) intent.getSerializableExtra(ConstantsKt.EXTRA_BLEDATA));
        }
        setAutoScan(device == null);
        setConnectedCallback(t -> onGattReady());
        init();
        if (device != null) {
            setBluetoothDevice(device);
            connect();
        }
    }

    /** The scan ended: without a chosen toy, connect the strongest one it found. */
    @Override
    public void stopScanAnimation() {
        if (!bleEnable || getBluetoothDevice() != null || getDeviceInfoList().isEmpty()) return;
        BleDeviceInfo best = Collections.max(getDeviceInfoList(), (a, b) -> a.getRssi() - b.getRssi());
        setBluetoothDevice(best.getBluetoothDevice());
        setBleData(best.getBleData());
        if (bleDeviceName == null) bleDeviceName = best.getDeviceName();
        connect();
    }

    /** Services are known: make the profiles, switch them on off the main thread, then report. */
    private void onGattReady() {
        BluetoothLeService service = BluetoothLeService.getInstance();
        bluetoothGatt = BluetoothLeService.getBtGatt();
        if (service == null || bluetoothGatt == null) return;
        BluetoothDevice device = getBluetoothDevice() != null ? getBluetoothDevice() : bluetoothGatt.getDevice();
        List<GenericBluetoothProfile> profiles = new ArrayList<>();
        DeviceInformationServiceProfile deviceInfo = null;
        for (BluetoothGattService s : bluetoothGatt.getServices()) {
            if (BarometerProfile.Companion.isCorrectService(s)) {
                profiles.add(sampled(new BarometerProfile(this, device, s, service), map -> {
                    keepBarometer(map);
                    onBarometerUpdate(map);
                }));
            } else if (LuxometerProfile.Companion.isCorrectService(s)) {
                profiles.add(sampled(new LuxometerProfile(this, device, s, service), this::onLuxometerUpdate));
            } else if (BatteryProfile.Companion.isCorrectService(s)) {
                profiles.add(sampled(new BatteryProfile(this, device, s, service), this::onBatteryUpdate));
            } else if (IRTemperatureProfile.Companion.isCorrectService(s)) {
                profiles.add(sampled(new IRTemperatureProfile(this, device, s, service), this::onIrTempUpdate));
                profiles.add(sampled(new AmbientTemperatureProfile(this, device, s, service), this::onAmbientTempUpdate));
            } else if (GPIOProfile.Companion.isCorrectService(s)) {
                gpioProfile = new GPIOProfile(this, device, s, service);
                motorC = s.getCharacteristic(SensorTagGatt.UUID_IO_TEST);
                profiles.add(gpioProfile);
            } else if (TLOADProfile.Companion.isCorrectService(s)) {
                tlOadProfile = new TLOADProfile(this, device, s, service);
                profiles.add(tlOadProfile);
            } else if (DeviceInformationServiceProfile.Companion.isCorrectService(s)) {
                deviceInfo = new DeviceInformationServiceProfile(this, device, s, service);
                profiles.add(deviceInfo);
            }
        }
        for (GenericBluetoothProfile p : profiles) service.addProfile(p);
        final DeviceInformationServiceProfile info = deviceInfo;
        new Thread(() -> {
            for (GenericBluetoothProfile p : profiles) {
                p.configureService();
                p.enableService();
            }
            if (info != null && getBleData() != null) info.pseudoBind(getBleData());
            runOnUiThread(() -> {
                controlEnalbed = true;
                onBleConnected();
                if (mqttEnable) startStatusTimer();
            });
        }, "ble-profiles").start();
    }

    private static GenericBluetoothProfile sampled(GenericBluetoothProfileWithUpdate profile,
                                                   TheCallback<Map<String, String>> callback) {
        profile.setSamplingCallback(callback);
        return profile;
    }

    private void keepBarometer(Map<String, String> map) {
        String pressure = map.get(BarometerProfile.Companion.getKey());
        String temperature = map.get(BarometerProfile.Companion.getKey_temp());
        if (pressure != null) {
            lastPressure = pressure;
            pressureSum += Float.parseFloat(pressure);
            pressureCount++;
        }
        if (temperature != null) lastTemperature = temperature;
    }

    /** Sets the motor to a level: the number of touching fingers, 0 to stop. */
    public void changeShake(int level) {
        boolean on = level > 0 && level < 255;
        if (on && !motorOn) vibrationTimes++;
        motorOn = on;
        if (gpioProfile == null) return;
        gpioProfile.clearRequestQue();
        if (gpioProfile.writeDataWithoutBlocking((byte) level) && motorC != null) onBleWritingChar(motorC);
    }

    /** A level from a mode button or the replay; dropped once play has stopped. */
    public void fingerNumChangedAsync(int level) {
        if (controlEnalbed) changeShake(level);
    }
    //</editor-fold>

    //<editor-fold desc="play data">
    /** Replay: moves through the recorded samples at the recorded interval. */
    public Runnable updateCurrentPointRunnable = new Runnable() {
        @Override
        public void run() {
            if (playRecord == null) return;
            if (replayIndex < playRecord.getPlayPointRecord().getPoint().size() - 1) {
                replayIndex++;
                float interval = Float.parseFloat(playRecord.getPlayPointRecord().getSampleTime());
                updateCurrentPointHandler.postDelayed(this, (long) (interval * 1000));
            }
        }
    };

    /** Replay: shows the current sample on the doodle view, which passes it on as a touch. */
    public Runnable drawCurrentPointRunnable = new Runnable() {
        @Override
        public void run() {
            DoodleView doodleView = findViewById(R.id.doodleView);
            if (playRecord == null || doodleView == null) return;
            PlayPointRecord record = playRecord.getPlayPointRecord();
            float recordWidth = Float.parseFloat(record.getWidth());
            float ratio = width > 0 && recordWidth > 0 ? width / recordWidth : 1f;
            List<DoodleView.Point> points = new ArrayList<>();
            List<int[]> sample = record.getPoint().get(replayIndex);
            for (int i = 0; i < sample.size(); i++) {
                int[] p = sample.get(i);
                if (p[0] == -43 && p[1] == -43) continue; // DoodleView's no-touch marker
                points.add(new DoodleView.Point(p[0] * ratio, p[1] * ratio, i, System.currentTimeMillis()));
            }
            doodleView.addPointArray(points);
            drawCurrentPointHandler.postDelayed(this, doodleView.getSamplingDuration());
        }
    };

    /** Puts the finished play into uploadData: sums, averages, the touch track and the controls. */
    public void arrangeUploadData(DoodleView doodleView) {
        doodleView.toggleRecord(false);
        PlayPointRecord record = new PlayPointRecord(String.valueOf(height), String.valueOf(width),
                new ArrayList<>(doodleView.getRecordPoints()), "", "0.01");
        uploadData.setJoin_uid(joinUid == null ? "" : joinUid);
        uploadData.setTotal_duration(String.valueOf(seconds));
        uploadData.setVibration_times(String.valueOf(vibrationTimes));
        uploadData.setPressure(pressureCount == 0 ? "0" : String.format(Locale.ROOT, "%.2f", pressureSum / pressureCount));
        uploadData.setAmbientTemp(tempCount == 0 ? "0" : String.format(Locale.ROOT, "%.2f", tempSum / tempCount));
        uploadData.setPlay_orbit(CompressUtils.compressForGzip(new Gson().toJson(record)));
        uploadData.setPlay_info(doodleView.generateControls());
    }
    //</editor-fold>

    //<editor-fold desc="MQTT">
    /** Connects as deviceName and listens on its topic (subTopic); others send to it there. */
    public void connectMQTT() {
        String name = MQTTConstantsKt.getDeviceName();
        String topic = MQTTConstantsKt.getSubTopic();
        try {
            MqttAsyncClient client = new MqttAsyncClient(System.getProperty(MQTT_BROKER_PROPERTY, MQTT_BROKER_DEFAULT),
                    name.isEmpty() ? MqttAsyncClient.generateClientId() : name, new MemoryPersistence());
            mqttClient = client;
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    mqttReady = false;
                    runOnUiThread(() -> onMQTTConnect(false));
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    runOnUiThread(() -> {
                        if (mqttMsgCallback != null) mqttMsgCallback.execute(message);
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            if (!name.isEmpty()) {
                options.setUserName(name);
                options.setPassword(MQTTConstantsKt.getDeviceSecret().toCharArray());
            }
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    try {
                        client.subscribe(topic, 1, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken token) {
                                mqttReady = true;
                                runOnUiThread(() -> onMQTTConnect(true));
                            }

                            @Override
                            public void onFailure(IMqttToken token, Throwable e) {
                                runOnUiThread(() -> onMQTTConnect(false));
                            }
                        });
                    } catch (MqttException e) {
                        Log.e(TAG, "subscribe: " + e);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    Log.e(TAG, "MQTT connect: " + e);
                    runOnUiThread(() -> onMQTTConnect(false));
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "MQTT: " + e);
            onMQTTConnect(false);
        }
    }

    /** Connected to the broker and listening on this device's topic. */
    public boolean isOwernMqttOnline() {
        MqttAsyncClient client = mqttClient;
        return mqttReady && client != null && client.isConnected();
    }

    /** Sends the message to the topic of its TARGET device. */
    public void sendMsg(MQTTMsgMap msg) {
        MqttAsyncClient client = mqttClient;
        if (!isOwernMqttOnline()) {
            Log.e(TAG, "MQTT offline, not sent: " + msg);
            return;
        }
        String topic = MQTTConstantsKt.topicOf(String.valueOf(msg.get(MQTTMsgKey.Companion.getTARGET())));
        try {
            client.publish(topic, new MqttMessage(new Gson().toJson(msg).getBytes(StandardCharsets.UTF_8)));
        } catch (MqttException e) {
            Log.e(TAG, "publish: " + e);
        }
    }

    public void onDestroyMqtt() {
        MqttAsyncClient client = mqttClient;
        mqttClient = null;
        mqttReady = false;
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnectForcibly(1000);
            client.close();
        } catch (MqttException e) {
            Log.e(TAG, "MQTT close: " + e);
        }
    }

    private void startStatusTimer() {
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendMsg(new MQTTMsgMap(MQTTMsgKey.Companion.getTARGET(), MQTTConstantsKt.getDeviceName1())
                        .add(MQTTMsgKey.Companion.getTYPE(), "status")
                        .add(MQTTMsgKey.Companion.getPRESSURE(), lastPressure)
                        .add(MQTTMsgKey.Companion.getTEMPERATURE(), lastTemperature)
                        .add(MQTTMsgKey.Companion.getINOUTCOUNTS(), String.valueOf(inOutCounts))
                        .add(MQTTMsgKey.Companion.getDEVICEMODULE(), bleDeviceName == null ? "" : bleDeviceName));
            }
        }, 1000, 1000);
    }
    //</editor-fold>
}
