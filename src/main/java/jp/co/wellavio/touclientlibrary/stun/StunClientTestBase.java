/*
 * Base for the tests run by StunClientLogic. init ties a test to the shared config and results,
 * and createMessage builds the binding request the test sends. The defaults let a test run once it
 * is initialized, do nothing before the run and reject any reply.
 */
package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

public abstract class StunClientTestBase implements  StunClientTestInterface {

    protected  boolean _initialize = false;
    protected  boolean _completed = false;
    protected StunClientLogicConfig _config = null;
    protected StunClientResults _results = null;
    protected StunTestResult _stunResult = null;
    protected byte[] _stunTransactionId = null;

    public boolean init(StunClientLogicConfig config, StunClientResults results) {
        if ((config == null) || (results == null)) {
            return false;
        }
        _config = config;
        _results = results;
        _initialize = true;
        return true;
	}

    public boolean isReadyToRun() {
        return _initialize;
    }

    public boolean isCompleted() {
        return _completed;
    }

    public byte[] createMessage() {

        // Header
        byte[] head = new byte[20];
        for (int idx = 0; idx < 20; idx++) {
            head[idx] = 0x0;
        }
        // Binding Request
        head[1] = 0x01;
        // magic cookie, repeated at the start of the transaction id
        head[4] = (byte)0x21;
        head[5] = (byte)0x12;
        head[6] = (byte)0xA4;
        head[7] = (byte)0x42;
        // Bytes 8 to 19 form the transaction id that matchesTransaction compares: a copy of the
        // cookie plus 8 random bytes.
        head[8] = (byte)0x21;
        head[9] = (byte)0x12;
        head[10] = (byte)0xA4;
        head[11] = (byte)0x42;
        byte[] randomId = new byte[8];
        new SecureRandom().nextBytes(randomId);
        System.arraycopy(randomId, 0, head, 12, 8);
        byte[] attr = StunUtlility.createChangeRequest(false, false);

        // Only the low length byte is written and byte 2 stays zero, so the attribute must stay
        // under 256 bytes.
        head[3] = (byte)attr.length;

        ByteBuffer b = ByteBuffer.allocate(20 + attr.length);
        b.put(head);
        b.put(attr);
        return b.array();
	}
    public void preRunCheck() {
    }

    public boolean notifyResult(ByteArrayInputStream bais, int size) {
        return false;
    }

}
