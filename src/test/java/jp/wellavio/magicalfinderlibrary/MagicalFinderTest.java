package jp.wellavio.magicalfinderlibrary;

import static org.junit.Assert.assertEquals;

import io.reactivex.subscribers.TestSubscriber;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The LAN search against a device that answers on loopback; the search's broadcast address is
 * pointed at 127.0.0.1 by the property the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicalFinderTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @After
    public void tearDown() {
        System.clearProperty("magicalfinder.broadcast");
    }

    @Test
    public void deviceAnswersTheDiscoveryAndIsReportedOnce() throws Exception {
        System.setProperty("magicalfinder.broadcast", "127.0.0.1");
        byte[] request = new byte[132];
        TestSubscriber<DeviceReceiveData> found;
        // The device holds the port first and takes the search's first request; the finder's
        // receiver binds once the device lets go (it retries every second).
        try (DatagramSocket device = new DatagramSocket(51065, LOOPBACK)) {
            device.setSoTimeout(5000);
            found = new MagicalFinder(RuntimeEnvironment.getApplication()).searchObservable().test();
            device.receive(new DatagramPacket(request, request.length));
        }
        assertEquals(0, request[0]); // DISCOVER
        assertEquals("IO-DATA", new String(request, 115, 7, StandardCharsets.US_ASCII)); // where the reply has it too

        byte[] reply = new byte[132];
        reply[0] = 7; // a LANDISK's reply
        System.arraycopy(request, 1, reply, 1, 4); // XID
        reply[5] = 1;
        System.arraycopy(new byte[] {(byte) 192, 0, 2, 10, (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, 0, 2, 1},
                0, reply, 14, 12);
        System.arraycopy(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, (byte) 0xAB}, 0, reply, 28, 6);
        byte[] name = "NAS01@WORKGROUP".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, reply, 34, name.length);
        for (int i = 99; i < 114; i++) {
            reply[i] = (byte) 0xFF;
        }
        System.arraycopy("IO-DATA".getBytes(StandardCharsets.US_ASCII), 0, reply, 115, 7);
        try (DatagramSocket out = new DatagramSocket()) {
            for (int i = 0, extra = 3; i < 50 && extra > 0; i++) {
                out.send(new DatagramPacket(reply, reply.length, LOOPBACK, 51065));
                Thread.sleep(100);
                extra -= found.valueCount() > 0 ? 1 : 0;
            }
        }
        found.dispose();

        found.assertValueCount(1); // the same address is reported once per search
        DeviceReceiveData d = found.values().get(0);
        assertEquals("192.0.2.10", d.getIp());
        assertEquals("255.255.255.0", d.getSubnetmask());
        assertEquals(DeviceType.Landisk, d.getDeviceType());
        assertEquals("00:11:22 33:44:AB", d.getMac());
        assertEquals("NAS01", d.getHostName());
        assertEquals("WORKGROUP", d.getWorkGroup());
        assertEquals("01", d.getAuthStatus());
        assertEquals("Base64-encorded-password", d.getPassword());
    }
}
