package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;

/**
 * Test 1: a plain binding request to the server. Records the local and mapped addresses and, when
 * the server names an OTHER-ADDRESS, the alternate addresses the later tests use.
 */
public class BasicBindingTest extends StunClientTestBase {

    @Override
    public boolean isReadyToRun() {
        return _initialize && !_completed;
    }

    @Override
    public StunSocketAddress getDestAddress() {
        return _config._addrServer;
    }

    @Override
    public boolean notifyResult(ByteArrayInputStream bais, int size) {

        _stunResult = new StunTestResult();
        if (!_stunResult.parse(bais, size)) {
            return false;
        }
        // XOR-MAPPED-ADDRESS (0x0020) first, then MAPPED-ADDRESS (0x0001)
        StunSocketAddress mapped = _stunResult.getSocketAddress(0x0020);
        if ((mapped == null) || (mapped.getAddress() == null)) {
            mapped = _stunResult.getSocketAddress(0x0001);
        }
        if ((mapped == null) || (mapped.getAddress() == null)) {
            return false;
        }
        _completed = true;
        _results._bindingTestSuccess = true;
        _results._addrMapped = mapped;
        if ((_config._addrLocal != null) && (_config._addrLocal.getAddress() != null)) {
            _results._addrLocal = _config._addrLocal;
            // No NAT between us and the server when it saw our own address.
            _results._isDirect = _config._addrLocal.getAddress().equals(mapped.getAddress());
        }

        // OTHER-ADDRESS (0x802c): alternate IP and port of the server
        StunSocketAddress other = _stunResult.getSocketAddress(0x802c);
        if ((other != null) && (other.getAddress() != null)) {
            _results._hasOtherAddress = true;
            _results._addrAA = other;
            _results._addrAP = new StunSocketAddress(other.getAddress(), _config._addrServer.getPort());
        }
        return true;
    }

    @Override
    public void notifyTimeout() {
        _completed = true;
        _results._bindingTestSuccess = false;
    }
}
