/*
 * Starts a local MQTT broker for each test and stops it afterwards, switching the test screen to
 * MQTT without BLE. The test builds two screens under different device names, waits until both
 * report themselves online, sends one message from the first to the second, then decodes the
 * second screen's first received payload as JSON and checks its type and status, and that the
 * sender received nothing. The static flags and device names must be set before each screen is
 * built.
 */
package cn.quabevio.ble;

import static cn.quabevio.ble.FakeToy.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import io.moquette.broker.Server;

import cn.quabevio.application.MQTTConstantsKt;
import cn.quabevio.application.MQTTMsg;
import cn.quabevio.application.MQTTMsgKey;
import cn.quabevio.application.MQTTMsgMap;

/** Two remote-play clients talk through a broker served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MqttExchangeTest {
    private Server broker;

    @Before
    public void startBroker() throws Exception {
        cn.quabevio.TestServer.get();
        // Picks a free port, starts the broker on it and sets IOTBaseActivity.MQTT_BROKER_PROPERTY
        // to its tcp URL.
        broker = FakeToy.startBroker();
        // These flags are static and stay set for later tests in the same process.
        ToyActivity.withBle = false;
        ToyActivity.withMqtt = true;
    }

    @After
    public void stopBroker() {
        // Clears the broker property before stopping the server.
        FakeToy.stopBroker(broker);
    }

    @Test
    public void twoClientsExchangeAnMqttMsg() throws Exception {
        MQTTConstantsKt.setDeviceName("toyA");
        ToyActivity a = Robolectric.buildActivity(ToyActivity.class).setup().get();
        // toyB is the name the message below targets.
        MQTTConstantsKt.setDeviceName("toyB");
        ToyActivity b = Robolectric.buildActivity(ToyActivity.class).setup().get();
        // Polls the main looper for about 5 s and fails if either screen never comes online.
        waitFor(() -> a.isOwernMqttOnline() && b.isOwernMqttOnline());

        a.sendMsg(new MQTTMsgMap(MQTTMsgKey.Companion.getTARGET(), "toyB")
                .add(MQTTMsgKey.Companion.getTYPE(), "connect")
                .add(MQTTMsgKey.Companion.getSTATUS(), "1"));

        waitFor(() -> !b.messages.isEmpty());
        // The payload bytes are read as UTF-8 and parsed by Gson into MQTTMsg.
        MQTTMsg msg = new Gson().fromJson(new String(b.messages.get(0).getPayload(), StandardCharsets.UTF_8), MQTTMsg.class);
        assertEquals("connect", msg.getT());
        assertEquals("1", msg.getStatus());
        assertTrue(a.messages.isEmpty());
    }
}
