/*
 * Connects by PIN through RemoteLink3 and then sends plain HTTP through the first local relay port
 * it opened. NasFixture provides the servers for the whole class. A second test checks that an
 * unknown PIN fails with the error id built from the broker's route error. A third checks that
 * rl3Cert carries a pin code and a typed data field through its scrambled export and RSA import.
 */
package jp.wellavio.remotelink3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import jp.co.wellavio.touclientlibrary.cipher.rl3Cert;
import jp.co.wellavio.touclientlibrary.cipher.rl3CipherRsa;
import jp.wellavio.remotelink3.data.DeviceType;
import jp.wellavio.remotelink3.data.RL3ParamData;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import jp.wellavio.remotelinkfiles.NasFixture;

/**
 * Connect by PIN through RemoteLink3 and the tunnel library: the broker stand-in answers the
 * DIRECT route to the NAS stand-in, whose pages are then reached through the local relay ports.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLink3Test {

    private static final String PIN = NasFixture.PIN;
    private static NasFixture nas;

    @BeforeClass
    public static void startStandIns() throws Exception {
        nas = new NasFixture();
    }

    @AfterClass
    public static void stopStandIns() {
        nas.close();
    }

    @Test
    public void pinConnectRelaysBytesToTheDeviceAndBack() throws Exception {
        RemoteLink3 rl3 = new RemoteLink3(RuntimeEnvironment.getApplication(), DeviceType.NAS);
        // The PIN goes in lower case. getPinCode returning PIN shows that connect normalizes it,
        // and blockingGet waits for the whole connect to finish.
        RL3ParamData data = rl3.connect(PIN.toLowerCase(), "admin", "secret").blockingGet();

        assertEquals(PIN, data.getPinCode());
        // Two relay ports are expected, and the first one carries the HTTP request below.
        assertEquals(2, data.getPortNoList().size());
        // the device check ran through the relay and was kept under the PIN
        assertNotNull(rl3.getNasCommand().getCheckCurrentResDatas().get(PIN));
        try (Socket s = new Socket("127.0.0.1", data.getPortNoList().get(0))) {
            OutputStream out = s.getOutputStream();
            // HTTP/1.0 has the server close the connection after its reply, which is what lets
            // readAllBytes below return.
            out.write("GET /rl3/public/rl3devinfo.cgi HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = s.getInputStream();
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
            assertTrue(reply, reply.contains("NAS-TEST"));
        }
        // The connect result is kept under the PIN, so a later lookup returns equal data.
        assertEquals(data, rl3.getConnectData(PIN));
    }

    @Test
    public void unknownPinEndsInTheBrokersRouteError() {
        RemoteLink3 rl3 = new RemoteLink3(RuntimeEnvironment.getApplication(), DeviceType.NAS);
        // An unknown PIN must end in an exception, and reaching fail means connect succeeded.
        try {
            rl3.connect("FEDCBA9876543210FEDCBA9876543210", "admin", "secret").blockingGet();
            fail("connected to an unknown PIN");
        } catch (RuntimeException e) {
            // ERR_BROKER_GET_ROUTE (50201) with the broker's result code 1
            assertEquals("5020101", RemoteLink3.Companion.getErrorId(e.getMessage()));
        }
    }

    @Test
    public void aHandshakeReplyKeepsItsPinCodeAndRecordsWhenRead() {
        byte[] pin = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        rl3Cert sent = new rl3Cert(0x0102, pin);
        sent.appendData(16897, new byte[] {1, 2, 3});
        rl3Cert got = new rl3Cert();
        // The packet is exported with 0x1234 and imported through rl3CipherRsa, and a positive
        // return is taken as a good import before any field is read back.
        assertTrue(got.importEncryptedPacket(sent.exportScrambledPacket(0x1234), new rl3CipherRsa()) > 0);
        assertArrayEquals(pin, got.GetPinCode());
        // Field type 16897 is looked up by its number, and its three bytes must come back
        // unchanged.
        assertArrayEquals(new byte[] {1, 2, 3}, got.getRawVarDataFindType(16897));
    }
}
