package cn.quabevio.ble;

import static cn.quabevio.ble.FakeToy.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import cn.quabevio.application.MQTTConstantsKt;
import cn.quabevio.application.MQTTMsg;
import cn.quabevio.application.MQTTMsgKey;
import cn.quabevio.application.MQTTMsgMap;
import cn.quabevio.base.IOTBaseActivity;

/** Two remote-play clients talk through a broker served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MqttExchangeTest {
    private final Server broker = new Server();

    @Before
    public void startBroker() throws Exception {
        cn.quabevio.TestServer.get();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty(IConfig.HOST_PROPERTY_NAME, "localhost");
        config.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        config.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        config.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        broker.startServer(new MemoryConfig(config));
        System.setProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY, "tcp://localhost:" + port);
        ToyActivity.withBle = false;
        ToyActivity.withMqtt = true;
    }

    @After
    public void stopBroker() {
        System.clearProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY);
        broker.stopServer();
    }

    @Test
    public void twoClientsExchangeAnMqttMsg() throws Exception {
        MQTTConstantsKt.setDeviceName("toyA");
        ToyActivity a = Robolectric.buildActivity(ToyActivity.class).setup().get();
        MQTTConstantsKt.setDeviceName("toyB");
        ToyActivity b = Robolectric.buildActivity(ToyActivity.class).setup().get();
        waitFor(() -> a.isOwernMqttOnline() && b.isOwernMqttOnline());

        a.sendMsg(new MQTTMsgMap(MQTTMsgKey.Companion.getTARGET(), "toyB")
                .add(MQTTMsgKey.Companion.getTYPE(), "connect")
                .add(MQTTMsgKey.Companion.getSTATUS(), "1"));

        waitFor(() -> !b.messages.isEmpty());
        MQTTMsg msg = new Gson().fromJson(new String(b.messages.get(0).getPayload(), StandardCharsets.UTF_8), MQTTMsg.class);
        assertEquals("connect", msg.getT());
        assertEquals("1", msg.getStatus());
        assertTrue(a.messages.isEmpty());
    }
}
