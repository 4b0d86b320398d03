/*
 * Stand-in for the STUN server the tunnel library asks (stun.service.example:3478): a UDP
 * responder for Binding Requests in the RFC 5389/5780 style the library's tests use. It listens on
 * a primary and an alternate address, each with a primary and an alternate port, and answers from
 * the socket that the request's CHANGE-REQUEST asks for. The reply carries the sender's address
 * as MAPPED-ADDRESS (first, as P2pSocket reads it at fixed offsets), XOR-MAPPED-ADDRESS,
 * RESPONSE-ORIGIN and OTHER-ADDRESS.
 */
package stubs.stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class StunServer {

    private static final int CHANGE_IP = 0x04;
    private static final int CHANGE_PORT = 0x02;

    // [ip][port]: 0 = primary, 1 = alternate
    private final DatagramSocket[][] sockets = new DatagramSocket[2][2];
    private volatile boolean running = true;

    /**
     * E.g. new StunServer(127.0.0.1, 3478, 127.0.0.2, 3479); the alternate address is named in
     * OTHER-ADDRESS.
     */
    public StunServer(InetAddress primary, int primaryPort, InetAddress alternate, int alternatePort)
            throws SocketException {
        InetAddress[] ips = {primary, alternate};
        int[] ports = {primaryPort, alternatePort};
        for (int i = 0; i < 2; i++) {
            for (int p = 0; p < 2; p++) {
                sockets[i][p] = new DatagramSocket(new InetSocketAddress(ips[i], ports[p]));
            }
        }
    }

    public void start() {
        for (DatagramSocket[] row : sockets) {
            for (DatagramSocket s : row) {
                Thread t = new Thread(() -> serve(s), "stun-" + s.getLocalSocketAddress());
                t.setDaemon(true);
                t.start();
            }
        }
    }

    public void stop() {
        running = false;
        for (DatagramSocket[] row : sockets) {
            for (DatagramSocket s : row) {
                s.close();
            }
        }
    }

    private void serve(DatagramSocket socket) {
        byte[] buf = new byte[1500];
        while (running) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                DatagramSocket from = replySocket(socket, changeFlags(buf, in.getLength()));
                byte[] reply = answer(from, in);
                if (reply != null) {
                    from.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Binding Success Response for a Binding Request, sent from 'from'; null for anything else. */
    private byte[] answer(DatagramSocket from, DatagramPacket in) {
        byte[] req = in.getData();
        if (in.getLength() < 20 || req[0] != 0x00 || req[1] != 0x01) {
            return null;
        }
        InetSocketAddress client = (InetSocketAddress) in.getSocketAddress();
        if (!(client.getAddress() instanceof Inet4Address)) {
            return null;
        }
        ByteBuffer out = ByteBuffer.allocate(20 + 4 * 12);
        out.putShort((short) 0x0101);
        out.putShort((short) (4 * 12));
        out.put(req, 4, 16); // magic cookie + transaction id, echoed
        putAddress(out, 0x0001, client, false, req);
        putAddress(out, 0x0020, client, true, req);
        putAddress(out, 0x802b, (InetSocketAddress) from.getLocalSocketAddress(), false, req);
        putAddress(out, 0x802c, (InetSocketAddress) sockets[1][1].getLocalSocketAddress(), false, req);
        return out.array();
    }

    /** IPv4 address attribute: 0, family 1, port, address; XORed with the cookie for 0x0020. */
    private static void putAddress(ByteBuffer out, int type, InetSocketAddress a, boolean xor, byte[] req) {
        byte[] ip = a.getAddress().getAddress();
        int port = a.getPort();
        if (xor) {
            port ^= ((req[4] & 0xff) << 8) | (req[5] & 0xff);
            for (int i = 0; i < 4; i++) {
                ip[i] ^= req[4 + i];
            }
        }
        out.putShort((short) type).putShort((short) 8).put((byte) 0).put((byte) 1)
                .putShort((short) port).put(ip);
    }

    /** Flags of the CHANGE-REQUEST attribute (0x0003), 0 when there is none. */
    private static int changeFlags(byte[] req, int length) {
        int pos = 20;
        while (pos + 4 <= length) {
            int type = ((req[pos] & 0xff) << 8) | (req[pos + 1] & 0xff);
            int len = ((req[pos + 2] & 0xff) << 8) | (req[pos + 3] & 0xff);
            if (type == 0x0003 && len == 4 && pos + 8 <= length) {
                return req[pos + 7] & 0xff;
            }
            pos += 4 + ((len + 3) & ~3);
        }
        return 0;
    }

    private DatagramSocket replySocket(DatagramSocket received, int flags) {
        for (int i = 0; i < 2; i++) {
            for (int p = 0; p < 2; p++) {
                if (sockets[i][p] == received) {
                    int ip = (flags & CHANGE_IP) != 0 ? 1 - i : i;
                    int port = (flags & CHANGE_PORT) != 0 ? 1 - p : p;
                    return sockets[ip][port];
                }
            }
        }
        return received;
    }
}
