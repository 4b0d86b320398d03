/*
 * Works out the NAT mapping behaviour from extra binding requests that share one results object
 * with the other tests. With the test-3 flag off, it sends to _addrAP and stores the mapping it
 * sees in _addrMappingAP. If that mapping matches _addrMapped, the mapping is endpoint
 * independent. Otherwise the result stays open. With the flag on, it runs only after that, sends
 * to _addrAA and compares the new mapping with _addrMappingAP.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;

public class BehaviorTest extends StunClientTestBase {

    protected boolean _isTest3 = false;

    public void setTest3(boolean flag) {
        _isTest3 = flag;
        return;
    }

    @Override
    public boolean isReadyToRun() {
        boolean run = false;

        // Both instances need a successful binding and a known other address.
        if ((!_completed) 
            && _results._bindingTestSuccess 
            && _results._hasOtherAddress 
            && !_results._behaviorTestSuccess) {

            run = true;

        }

        // The test-3 instance also needs _addrMappingAP from the earlier instance. Once that
        // instance has set _behaviorTestSuccess, the first condition above already stops this one.
        if (_isTest3) {
            if ((run == true) && (_results._addrMappingAP != null)) {
                run =true;
            } else {
                run = false;
            }
        }
        return run;
    }

    @Override
    public void preRunCheck() {
        if (!_isTest3) {
            // A direct binding settles the behaviour before any request is sent, so the loop in
            // StunClientLogic skips the send because _completed is set.
            if (_results._bindingTestSuccess && _results._isDirect) {
                _completed = true;
                _results._behaviorTestSuccess = true;
                _results._behavior =NatBehavior.DirectMapping;
            }
        }
    }

    @Override
    public StunSocketAddress getDestAddress() {
        return _isTest3 ? _results._addrAA : _results._addrAP;
    }

    @Override
    public boolean notifyResult(ByteArrayInputStream bais, int size) {

        _stunResult = new StunTestResult();
        if(!_stunResult.parse(bais, size)) {
            return false;
        }
        // XOR-MAPPED-ADDRESS (0x0020) first, then MAPPED-ADDRESS (0x0001)
        StunSocketAddress addr = _stunResult.getSocketAddress(32);
        if (addr == null) {
            addr = _stunResult.getSocketAddress(1);
        }
        if (addr == null) {
            return false;
        }
        _completed = true;
        if (_isTest3) {
            _results._addrMappingAA = addr;
            _results._behaviorTestSuccess = true;
            if (addr.isSame(_results._addrMappingAP)) {
                _results._behavior = NatBehavior.AddressDependentMapping;
            } else {
                _results._behavior = NatBehavior.AddressAndPortDependentMapping;
            }

        } else {
            _results._addrMappingAP = addr;
            // On a mismatch _behaviorTestSuccess stays false, which is what lets the test-3
            // instance run next.
            if (_results._addrMappingAP.isSame(_results._addrMapped)) {
                _results._behaviorTestSuccess = true;
                _results._behavior = NatBehavior.EndpointIndependentMapping;
            }
        }
        return true;
    }

    @Override
    public void notifyTimeout() {

        _completed = true;
        _results._behaviorTestSuccess = false;

    }

}
