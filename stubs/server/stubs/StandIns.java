/*
 * Starts the stand-ins the tunnel reaches on this machine, as one set: STUN (127.0.0.1:3478,
 * alternate 127.0.0.2:3479), the broker (127.0.0.1:443, its key store at the client JVM's
 * javax.net.ssl.trustStore), the information pages' web service (127.0.0.3:80 and :443), the push
 * registration web service (127.0.0.4:443) and,
 * where a folder is given, the NAS, entered in the broker's device table. Used by the tests and by the start command.
 */
package stubs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import stubs.broker.BrokerServer;
import stubs.info.InfoServer;
import stubs.nas.NasServer;
import stubs.push.PushServer;
import stubs.stun.StunServer;

public final class StandIns implements AutoCloseable {

    public final StunServer stun;
    public final BrokerServer broker;
    public final InfoServer info;
    public final PushServer push;
    public NasServer nas;

    public StandIns() throws Exception {
        stun = new StunServer(InetAddress.getByName("127.0.0.1"), 3478, InetAddress.getByName("127.0.0.2"), 3479);
        stun.start();
        Path keyStore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stubs/broker.p12"));
        broker = new BrokerServer(new InetSocketAddress("127.0.0.1", 443), keyStore);
        broker.start();
        info = new InfoServer(InetAddress.getByName("127.0.0.3"), 80, 443, keyStore, "remotelinkfiles");
        info.start();
        push = new PushServer(new InetSocketAddress("127.0.0.4", 443), keyStore);
        push.start();
        NasServer.brokerHook = broker::addDevice;
    }

    /** Starts a NAS over folder (each top-level folder a share) with the given settings. */
    public NasServer startNas(Path folder, Properties settings) throws Exception {
        nas = new NasServer(folder, settings, 0, 0).start();
        return nas;
    }

    @Override
    public void close() {
        if (nas != null) {
            nas.stop();
        }
        info.stop();
        push.stop();
        broker.stop();
        stun.stop();
        NasServer.brokerHook = null;
    }
}
