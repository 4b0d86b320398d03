package jp.co.wellavio.touclientlibrary.stun;

import java.io.ByteArrayInputStream;

/**
 * One STUN test as run by StunClientLogic: checked, sent to getDestAddress, then told the reply
 * or the timeout.
 */
public interface StunClientTestInterface {

    boolean init(StunClientLogicConfig config, StunClientResults results);

    void preRunCheck();

    boolean isReadyToRun();

    boolean isCompleted();

    byte[] createMessage();

    StunSocketAddress getDestAddress();

    boolean notifyResult(ByteArrayInputStream bais, int size);

    void notifyTimeout();
}
