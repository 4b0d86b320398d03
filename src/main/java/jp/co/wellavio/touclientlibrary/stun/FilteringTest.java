package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;

/**
 * Filtering tests (RFC 5780 4.4), both sent to the primary server address. Test 2 asks for the
 * reply from the other IP and port; a reply means endpoint-independent filtering. Only when test 2
 * got none does test 3 run, asking for another port only: a reply means address-dependent, none
 * address-and-port-dependent filtering.
 */
public class FilteringTest extends StunClientTestBase {

    protected boolean _isTest3 = false;

    public void setTest3(boolean flag) {
        _isTest3 = flag;
    }

    @Override
    public boolean isReadyToRun() {
        // The server can change address only when it named an OTHER-ADDRESS.
        return _initialize && !_completed
                && _results._bindingTestSuccess
                && _results._hasOtherAddress
                && (_results._filtering == NatFiltering.UnknownFiltering);
    }

    @Override
    public StunSocketAddress getDestAddress() {
        return _config._addrServer;
    }

    @Override
    public byte[] createMessage() {
        byte[] message = super.createMessage();
        byte[] attr = StunUtlility.createChangeRequest(!_isTest3, true);
        System.arraycopy(attr, 0, message, 20, attr.length);
        return message;
    }

    @Override
    public boolean notifyResult(ByteArrayInputStream bais, int size) {
        _stunResult = new StunTestResult();
        if (!_stunResult.parse(bais, size)) {
            return false;
        }
        _completed = true;
        _results._filtering = _isTest3
                ? NatFiltering.AddressDependentFiltering
                : NatFiltering.EndpointIndependentFiltering;
        return true;
    }

    @Override
    public void notifyTimeout() {
        _completed = true;
        if (_isTest3) {
            _results._filtering = NatFiltering.AddressAndPortDependentFiltering;
        }
    }
}
