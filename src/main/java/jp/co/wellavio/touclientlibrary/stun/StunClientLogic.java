/*
 * Runs the STUN test sequence on a background thread and hands a summary to a listener. initialize
 * must succeed before binding will start a worker. Each worker holds the outer object's lock for
 * its whole run, so runs do not overlap, and it rebuilds the shared results and the five tests.
 * The tests use one UDP socket in list order, each sending one request and waiting for one reply,
 * and later tests read what earlier ones wrote. The worker then builds a StunInfo from the results
 * and passes it, or null, to the listener.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.wellavio.touclientlibrary.TouClientCore;

public class StunClientLogic {
    public interface StunClientLogicListener {
        void didStunTestFinish(StunInfo stunInfo);
    }

    protected StunClientLogicListener _listener = null;
    protected StunClientLogicConfig _config = null;
    protected StunClientResults _results = new StunClientResults();
    protected boolean _initialized = false;
    protected StunInfo _stunInfo = null;

    public StunClientLogic() {
    }

    /**
     * A null config is refused and leaves the object uninitialized. A null listener is accepted
     * and only means there is no callback.
     */
    public boolean initialize(final StunClientLogicConfig config,
                              final StunClientLogicListener listener) {

        if (config == null) {
            return false;
        }
        _config = config;
        _listener = listener;
        _initialized = true;
        return true;
    }

    /**
     * Returns as soon as the thread starts. The outcome arrives only through the listener, called
     * on that worker thread.
     */
    public boolean binding() {
        if(!_initialized) {
            return false;
        }

        BindingThread bindingThread = new BindingThread();
        bindingThread.start();
        return true;
    }

    protected class BindingThread extends Thread{

        protected BasicBindingTest _testBinding = null;
        protected BehaviorTest _testBehavior2 = null;
        protected BehaviorTest _testBehavior3 = null;
        protected FilteringTest _testFiltering2 = null;
        protected FilteringTest _testFiltering3 = null;

        protected ArrayList<StunClientTestBase> _testlist = new ArrayList<StunClientTestBase>();

        /**
         * Compares bytes 8 to 19, which createMessage fills with the cookie copy and random bytes,
         * so a reply to another request is ignored.
         */
        private boolean matchesTransaction(byte[] request, byte[] response, int length) {
            if ((length < 20) || (request.length < 20)) {
                return false;
            }
            for (int index = 8; index < 20; index++) {
                if (request[index] != response[index]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The order of additions is the run order: BehaviorTest waits on _bindingTestSuccess, and
         * each test-3 instance depends on what its test-2 counterpart stored.
         */
        private void initialize() {

            _testlist.clear();
            // Replacing the outer results gives every test of this run one fresh object and drops
            // a previous run's values.
            _results = new StunClientResults();
            _stunInfo = null;

            _testBinding = new BasicBindingTest();
            _testBinding.init(_config, _results);
            _testlist.add(_testBinding);

            _testBehavior2 = new BehaviorTest();
            _testBehavior2.init(_config, _results);
            _testlist.add(_testBehavior2);

            _testBehavior3 = new BehaviorTest();
            _testBehavior3.init(_config, _results);
            _testBehavior3.setTest3(true);
            _testlist.add(_testBehavior3);

            _testFiltering2 = new FilteringTest();
            _testFiltering2.init(_config, _results);
            _testlist.add(_testFiltering2);

            _testFiltering3 = new FilteringTest();
            _testFiltering3.init(_config, _results);
            _testFiltering3.setTest3(true);
            _testlist.add(_testFiltering3);

        }

        @Override
        public void run() {
            super.run();
            synchronized (StunClientLogic.this) {
           
            initialize();
            byte[] receiptBuffer = new byte[800];

            int localPort = 0;
            
            try {
                DatagramSocket datagramSocket = new DatagramSocket();
                // A socket left in TouClientCore by an earlier run is closed and replaced, so that
                // field points at the socket these tests use.
                if (TouClientCore._stunsocket != null) {
                    if (!TouClientCore._stunsocket.isClosed()) {
                        TouClientCore._stunsocket.close();
                    }
                    TouClientCore._stunsocket = null;
                }
                TouClientCore._stunsocket = datagramSocket;
                localPort =  datagramSocket.getLocalPort();

                for (StunClientTestBase test : _testlist) {
                    // preRunCheck may settle a test without a send, and the completed check then
                    // skips it.
                    test.preRunCheck();
                    if (test._completed) {
                        continue;
                    }
                    if (!test.isReadyToRun()) {
                        continue;
                    }
                    byte[] stunMessage = test.createMessage();
                    StunSocketAddress destAddress = test.getDestAddress();
                    // A missing destination ends the whole loop, not only this test, so no later
                    // test runs.
                    if ((destAddress == null) || (destAddress.getAddress() == null)) {
                        break;
                    }

                    try {
                        DatagramPacket packet = new DatagramPacket(stunMessage,stunMessage.length, destAddress.getAddress(),destAddress.getPort());
                        StringBuilder destInfo = new StringBuilder();
                        destInfo.append("address:" + destAddress.getAddress().toString());
                        destInfo.append(" port:" + destAddress.getPort());

                        datagramSocket.send(packet);
                        // Each test gets one reply window of 1000 ms. A timeout goes to
                        // notifyTimeout and the loop moves on.
                        datagramSocket.setSoTimeout(1000);
                        DatagramPacket packetReceipt = new DatagramPacket(receiptBuffer, 800);
                        if (packetReceipt.getLength() == 0)  {
                            continue;
                        }
                        datagramSocket.receive(packetReceipt);
                        StringBuilder hexDump = new StringBuilder();
                        for(int index = 0; index < packetReceipt.getLength(); index++) {
                            hexDump.append(String.format("%02x", receiptBuffer[index] & 0x00ff));
                        }

                        // Only replies longer than the 20-byte header that carry this request's
                        // transaction id reach the test. Other packets are dropped without a
                        // retry.
                        if ((packetReceipt.getLength() > 20)
                                && matchesTransaction(stunMessage, receiptBuffer, packetReceipt.getLength())) {
                            test.notifyResult(new ByteArrayInputStream(receiptBuffer, 0, packetReceipt.getLength()),
                                    packetReceipt.getLength());
                        }
                    }catch(UnknownHostException e) {
                        e.printStackTrace();
                    } catch(SocketTimeoutException e) {
                        test.notifyTimeout();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
 
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // Without a local address no StunInfo is built and the listener receives null. The
            // mapped fields are filled only when a mapped address was found.
            if (_results._addrLocal != null) {
                _stunInfo = new StunInfo();
                _stunInfo._localAddress = _results._addrLocal.getAddress().getHostAddress();
                _stunInfo._localPort = localPort;
                if (_results._addrMapped != null) {
                    _stunInfo._mappedAddress = _results._addrMapped.getAddress().getHostAddress();
                    _stunInfo._mappedPort = _results._addrMapped.getPort();
                }
                _stunInfo._natBehavior = StunUtlility.natBehaviorToString(_results._behavior);
                _stunInfo._natFiltering = StunUtlility.natFilteringToString(_results._filtering);
            }

            if (_listener != null) {
                _listener.didStunTestFinish(_stunInfo);
            }
            }
        }
    }
}
