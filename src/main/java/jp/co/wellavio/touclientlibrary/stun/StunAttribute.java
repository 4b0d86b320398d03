/*
 * Holds one attribute from a STUN response, read with the address layout: type, length, a skipped
 * byte, family, port, then the address bytes. The response parser calls parse, then xor for the
 * XOR-mapped type so that port and address become plain, and createSocketAddress turns the fields
 * into a StunSocketAddress.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class StunAttribute {

    protected int _type = 0x0000;
    protected byte _protocolFamily = 0;
    protected int _port = 0;
    protected byte[] _address = null;

    public boolean parse(ByteArrayInputStream bitstream) {
        boolean ret = false;
        try {
            byte[] data2 = new  byte[2];
            bitstream.read(data2);
            _type = ((int)(data2[0] & 0x00ff) << 8) + (int)(data2[1] & 0x00ff);
            bitstream.read(data2);
            int length = ((int)(data2[0] & 0x00ff) << 8) + (int)(data2[1] & 0x00ff);
            byte[] data1 = new  byte[1];
            bitstream.read(data1);
            bitstream.read(data1);
            _protocolFamily = data1[0];
            bitstream.read(data2);
            _port = ((int)(data2[0] & 0x00ff) << 8) + (int)(data2[1] & 0x00ff);
            // Length counts the skipped byte, family and port, so the address takes length minus 4
            // bytes: 8 gives a 4-byte IPv4 address and 20 a 16-byte IPv6 one. Below 4 the
            // attribute is rejected after 8 of its bytes were already consumed.
            if (length < 4) {
                return false;
            }
            _address = new byte[length - 4];;
            bitstream.read(_address);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void xor(byte[] magicCookie, byte[] transactionId) {
        // The port is XORed with the first two cookie bytes. With the cookie createMessage sends,
        // 0x2112, a wire port of 0x2142 becomes 0x0050, that is 80.
        _port = (((int)magicCookie[0] & 0x00ff) << 8) + magicCookie[1] ^ _port;

        if (_address.length == 4) {
            for (int index = 0; index < _address.length; index++) {
                _address[index] = (byte)((_address[index] ^ magicCookie[index]) & 0x00ff);
            }
        } else {
            // For a 16-byte address the first 4 bytes use the cookie and the next 12 use the
            // transaction id.
            for (int index = 0; index < _address.length; index++) {
                if (index < 4) {
                    _address[index] = (byte)((_address[index] ^ magicCookie[index]) & 0x00ff);
                } else if ((index >= 4 )&&(index < 16)){
                    _address[index] = (byte)((_address[index] ^ transactionId[index - 4]) & 0x00ff);
                }
            }
        }
        return;
    }

    public StunSocketAddress createSocketAddress() {
        StunSocketAddress addr = null;
        try {
            addr = new StunSocketAddress();
            // If InetAddress rejects the byte count, the trace is printed and the object is still
            // returned, without the address or port assigned here.
            addr._address = InetAddress.getByAddress(_address);
            addr._port = _port;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return addr;
    }

    @Override
    public String toString() {
        StringBuilder buildStr = new StringBuilder();
        buildStr.append(String.format("type:0x%04x", _type));
        buildStr.append(String.format(" protocolFamily:%02x", _protocolFamily));
        buildStr.append(" port:" + _port);
        StringBuilder addr = new StringBuilder();
        // Each byte is printed unsigned and dot-separated, IPv6 bytes included, so 192,0,2,1
        // prints as 192.0.2.1.
        for (int index = 0; index < _address.length; index++){
            if (index != 0) {
                addr.append(".");
            }
            addr.append(_address[index] & 0x00ff);
        }
        buildStr.append(" address:" + addr.toString());
        return buildStr.toString();
    }

}
