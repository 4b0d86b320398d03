/*
 * Parses one STUN response from a byte stream: a 20-byte header, then attributes until the stream
 * is empty. Only a binding success response is accepted. The four address attribute types it knows
 * are kept by type, and the XOR-mapped one is decoded in place. getSocketAddress later turns the
 * kept attribute for a type code into a socket address.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class StunTestResult {

    protected int _resultCode = 0;
    protected int _length= 0;
    protected byte[] _magicCookie = new byte[4];
    protected byte[] _transactionId = new byte[12];

    protected StunAttribute _mappedAddress = null;
    protected StunAttribute _responseOrigin = null;
    protected StunAttribute _otherAddress = null;
    protected StunAttribute _xorMappedAddress = null;

    public boolean parse(ByteArrayInputStream bitstream, int size) {
        boolean ret = false;

        byte[] data2 = new byte[2];
        try {
            bitstream.read(data2);
            _resultCode = ((int)(data2[0] & 0x00ff) << 8) + (int)(data2[1] & 0x00ff);
            // Binding Success Response
            if (_resultCode != 0x0101) {
                return false;
            }
            bitstream.read(data2);
            // A length of zero means there are no attributes to read, so the parse fails.
            int len = (data2[0] << 8) + (int)(data2[1] & 0x00ff);
            _length = len;
            if(len == 0) {
                return false;
            }
            // The cookie and transaction id are kept because the XOR-mapped attribute is decoded
            // with them.
            bitstream.read(_magicCookie);
            bitstream.read(_transactionId);

            // The loop runs on the bytes left in the stream, not on the header length. An
            // attribute that fails to parse ends it, and the attributes read before it are kept
            // while the parse still reports success.
            while(bitstream.available() != 0) {
                StunAttribute attr = new StunAttribute();
                if (!attr.parse(bitstream)) {
                    break;
                }
                // Unknown types are read and dropped. A type seen twice keeps its last value.
                switch(attr._type){
                    case 0x0001:
                        _mappedAddress = attr;
                        break;
                    case 0x802b:
                        _responseOrigin = attr;
                        break;
                    case 0x802c:
                        _otherAddress = attr;
                        break;
                    case 0x0020:
                        // Decoding here means getSocketAddress returns the plain mapped address
                        // for 0x0020, the same as for 0x0001.
                        _xorMappedAddress = attr;
                        // XORする
                        attr.xor(_magicCookie,_transactionId);
                        break;
                    default:
                }
            } 

            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The argument is the attribute type code, as in parse. An unknown code, or a type absent from
     * the response, gives null.
     */
    public StunSocketAddress getSocketAddress(int attr) {
        StunSocketAddress addr =null;
        switch(attr) {
            case 0x0001:
                if (_mappedAddress != null) {
                    addr = _mappedAddress.createSocketAddress();
                }
                break;
            case 0x802b:
                if (_responseOrigin != null) {
                    addr = _responseOrigin.createSocketAddress();
                }
                break;
            case 0x802c:
                if (_otherAddress != null) {
                    addr = _otherAddress.createSocketAddress();
                }
                break;
            case 0x0020:
                if (_xorMappedAddress != null) {
                    addr = _xorMappedAddress.createSocketAddress();
                }
                break;
            default:
        }
        return addr;
    }

    @Override
    public String toString() {
        StringBuilder buildStr = new StringBuilder();

        buildStr.append("resultCode:"+ _resultCode);
        buildStr.append(" length:" + _length);
        StringBuilder s0 = new StringBuilder();

        // The cookie and transaction id print as unseparated two-digit hex.
        for(int index = 0; index < _magicCookie.length; index++) {
            s0.append(String.format("%02x", _magicCookie[index]));
        }
        buildStr.append(" magicCookie:" + s0.toString());
        StringBuilder s1 = new StringBuilder();
        for(int index = 0; index < _transactionId.length; index++) {
            s1.append(String.format("%02x", _transactionId[index]));
        }
        buildStr.append(" transactionId:" + s1.toString());

        if (_mappedAddress != null) {
            buildStr.append(" mappedAddress:" + _mappedAddress.toString());
        }
        if (_responseOrigin != null) {
            buildStr.append(" responseOrigin:" + _responseOrigin.toString());
        }
        if (_otherAddress != null) {
            buildStr.append(" otherAddress:" + _otherAddress.toString());
        }
        if (_xorMappedAddress != null) {
            buildStr.append(" xorMappedAddress:" + _xorMappedAddress.toString());
        }

        return buildStr.toString();
    }
}
