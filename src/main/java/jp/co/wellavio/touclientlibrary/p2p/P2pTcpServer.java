/*
 * Runs a non-blocking TCP listener on a port chosen by the OS and gives each accepted socket to a
 * new P2pConnection, tagged with a connection number from the bundle data manager. startServer
 * binds the channel and then starts the inner accept thread, which polls a selector and records
 * each accepted channel in the connection-number map. stopServer raises the thread's stop flag,
 * closes every mapped client socket and releases its number, closes the listener and joins the
 * thread. The accept thread is also the listener for each connection, so an open error or
 * disconnect closes that socket, removes it from the map and releases its number. The auth,
 * option-map and core fields are read only when a connection is accepted, so a setter call affects
 * only connections accepted after it.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.wellavio.touclientlibrary.CLibInitParam;
import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;
import jp.co.wellavio.touclientlibrary.cipher.rl3Auth;

/**
 * P2P TCP 通信サーバクラス。
 *
 */
public class P2pTcpServer {

    protected CLibInitParam _initParam = null;

    /** サーバ受付ソケット。 */
    protected ServerSocketChannel _serverSocketChannel = null;

    /** サーバ受付スレッド。 */
    protected P2pAcceptThread _acceptThread = null;

    /** クライアントソケット。key = 接続番号。 */
    protected volatile ConcurrentHashMap<Short, SocketChannel> _clientSocketMap = new ConcurrentHashMap<>();

    /** [OPT]値はオプション引数の値。key = オプション引数の項目名。 */
    HashMap<String, String> _mapOpts = null;

    /** [OPT]オプション引数。 */
    rl3Auth _rl3Auth = null;

    /** [OPT]TOU CLIENT コアへの参照。 */
    TouClientCore _core = null;

    /** [RCV] バンドル番号。 */
    protected short _bundleNo;
    /** [RCV] 暗号化方式。 (暗号化なし/XOR) */
    protected byte _encryptionType;
    /** [RCV] 共通鍵。 */
    protected byte[] _symmetricKey;
    /** [RCV] ポート番号(IPV4/IPV6)。 */
    protected short _portNo;
    /** [RCV] パラメータタイプ。 (IPV4/IPV6) */
    protected short _paramType;
    /** [RCV] IPアドレス(IPV4/IPV6)。 */
    protected byte[] _ipAddress;
    /** [RCV] P2P通信用ソケット。 */
    protected P2pSocket _p2pSocket;
    /** [RCV] ブローカへのP2P接続通知応答情報。 */
    protected BrokerConnectP2pInfo _p2pInfo;
    /** [RCV] バンドルごとの管理クラス。 */
    protected P2pBundleDataManager _bundleDataManager;

    /**
     * コンストラクタ。
     * @param bundleNo バンドル番号。
     * @param encryptionType 暗号化方式。 (暗号化なし/XOR)
     * @param symmetricKey 共通鍵。
     * @param portNo ポート番号(IPV4/IPV6)。
     * @param paramType パラメータタイプ。 (IPV4/IPV6)
     * @param ipAddress IPアドレス(IPV4/IPV6)。
     * @param p2pSocket P2P通信用ソケット。
     * @param p2pInfo ブローカへのP2P接続通知応答情報。
     * @param initParam 利用中の静的初期化パラメータ。
     * @param bundleDataManager バンドルごとの管理クラス。
     */
    public P2pTcpServer(short bundleNo, byte encryptionType, byte[] symmetricKey, short portNo, short paramType, byte[] ipAddress,
                        P2pSocket p2pSocket, BrokerConnectP2pInfo p2pInfo, CLibInitParam initParam, P2pBundleDataManager bundleDataManager) {
        this._bundleNo = bundleNo;
        this._encryptionType = encryptionType;
        this._symmetricKey = symmetricKey;
        this._portNo = portNo;
        this._paramType = paramType;
        this._ipAddress = ipAddress;
        this._p2pSocket = p2pSocket;
        this._p2pInfo = p2pInfo;
        this._initParam = initParam;
        this._bundleDataManager = bundleDataManager;
    }



    /**
     * サーバポート番号を返す。
     * @return サーバポート番号。
     */
    public int getPortNo() {
        // Before startServer succeeds, and after stopServer, there is no channel, so -1 means no
        // port is open.
        if (null == this._serverSocketChannel) {
            return -1;
        }
        // Because startServer binds to port 0, the real port is known only after binding, and this
        // reads it from the bound socket.
        return this._serverSocketChannel.socket().getLocalPort();
    }




    /** サーバ開始。 */
    public boolean startServer() {
        // Returns true once the listener is bound; if open, configure or bind throws, the trace is
        // printed, the channel is cleared and false is returned without starting the thread.
        boolean result = false;
        try {
            this._serverSocketChannel = ServerSocketChannel.open();
            // The channel must be non-blocking because the accept thread registers it with a
            // Selector, which throws IllegalBlockingModeException for a blocking channel.
            this._serverSocketChannel.configureBlocking(false);
            // SO_REUSEADDR only takes effect when it is set before bind.
            this._serverSocketChannel.socket().setReuseAddress(true);
            // Port 0 on the wildcard address lets the OS pick a free port, which getPortNo
            // reports.
            this._serverSocketChannel.socket().bind(new InetSocketAddress(0));
            result = true;

            // サーバ開始
            this._acceptThread = new P2pAcceptThread();
            // The thread starts only after a successful bind, because its run method registers the
            // channel with the selector at once.
            this._acceptThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            this._serverSocketChannel = null;
        }
        return result;
    }


    /** サーバ停止。 */
    public void stopServer() {
        // サーバ停止
        if (null != this._acceptThread) {
            // This only sets the flag; the loop sees it after its current select call, which waits
            // at most 500 ms.
            this._acceptThread.setStop();
        }

        // Iterating the ConcurrentHashMap's key set does not throw ConcurrentModificationException
        // if the accept thread adds or removes entries meanwhile.
        Set keys = this._clientSocketMap.keySet();
        for (Object key : keys) {
            Short conno = (Short) key;
            SocketChannel call = this._clientSocketMap.get(conno);
            if (null != call) {
                try {
                    call.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The number is released even when close threw, so the manager gets its slot back
            // either way.
            this._bundleDataManager.releaseConnectionNo(conno);
        }

        if (null != this._serverSocketChannel) {
            try {
                this._serverSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this._serverSocketChannel = null;
        }

        if (null != this._acceptThread) {
            try {
                // join waits until run has left its loop and closed the selector, at most about
                // one 500 ms select timeout after the flag is set.
                this._acceptThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this._acceptThread = null;
        }
    }


    /**
     * [OPT][SET] オプション引数ステータス保持クラスを設定。
     * @param auth オプション引数ステータス保持クラス。
     */
    public void setOptAuth(rl3Auth auth) {
        this._rl3Auth = auth;
    }
    /**
     * [OPT][SET] オプション引数のマップを設定。
     * @param mapOpts オプション引数のマップ。key = オプション引数の項目名。
     */
    public void setOptOpts(HashMap<String, String> mapOpts) {
        this._mapOpts = mapOpts;
    }
    /**
     * [OPT][SET] TOU CLIENT コアへの参照。
     * @param core TOU CLIENT コアへの参照。
     */
    public void setOptCore(TouClientCore core) {
        this._core = core;
    }



    /**
     * P2P TCPサーバ サーバ接続受付スレッドクラス。
     */
    private class P2pAcceptThread extends Thread implements P2pConnection.P2pConnectionListener {

        /**
         * volatile so that the flag written by the thread calling stopServer is seen by this loop
         * without locking.
         */
        protected volatile boolean _isStop = false;

        public void setStop() {
            this._isStop = true;
        }

        @Override
        public void run() {
            // Thread.run does nothing here, because no Runnable was passed to the thread's
            // constructor.
            super.run();

            Selector selector = null;
            try {
                selector = Selector.open();
                // Only OP_ACCEPT is registered, so every selected key in the loop belongs to the
                // listening channel.
                P2pTcpServer.this._serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

                while (true) {
                    if (this._isStop) {
                        break;
                    }

                    // select returns the number of ready keys after at most 500 ms; on a timeout
                    // it returns 0 and the selected-key set is empty, so the loop goes back to the
                    // stop check.
                    if (selector.select(500) >= 0) {
                        Iterator it = selector.selectedKeys().iterator();
                        while(it.hasNext()) {
                            SelectionKey selectionKey = (SelectionKey)it.next();
                            // A Selector never clears its selected-key set by itself, so without
                            // this removal the same key would be handled again on the next pass.
                            it.remove();

                            if (selectionKey.isAcceptable()) {
                                // On a non-blocking channel accept returns null when no connection
                                // is pending, which the next check skips.
                                SocketChannel channel = P2pTcpServer.this._serverSocketChannel.accept();
                                if (null == channel) {
                                    continue;
                                }
                                // 接続数オーバー
                                short connectionNo = P2pTcpServer.this._bundleDataManager.getConnectionNo();
                                // getConnectionNo returns -1 when no number is free; the new
                                // socket is then closed at once and the peer sees the connection
                                // drop.
                                if (connectionNo == -1) {
                                    channel.close();
                                    continue;
                                }
                                channel.configureBlocking(false);

                                // Passing this as the listener routes the connection's open-error
                                // and disconnect callbacks back to the methods below.
                                P2pConnection p2pConnection = new P2pConnection(channel, P2pTcpServer.this._bundleNo,
                                        P2pTcpServer.this._encryptionType, P2pTcpServer.this._symmetricKey,
                                        connectionNo, P2pTcpServer.this._p2pSocket,
                                        P2pTcpServer.this._portNo, P2pTcpServer.this._paramType, P2pTcpServer.this._ipAddress,
                                        P2pTcpServer.this._p2pInfo, P2pTcpServer.this._bundleDataManager,
                                        this);
                                // [OPT]オプション引数の引き渡し等。
                                p2pConnection.setOptAuth(P2pTcpServer.this._rl3Auth);
                                p2pConnection.setOptOpts(P2pTcpServer.this._mapOpts);
                                p2pConnection.setOptCore(P2pTcpServer.this._core);

                                p2pConnection.connect();
                                // The socket is stored under its connection number so that
                                // stopServer and didDisconnect can find and close it.
                                P2pTcpServer.this._clientSocketMap.put(connectionNo, channel);
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException ex) {
                // Any exception ends the accept loop, and no further connections are accepted,
                // while the listening channel stays open until stopServer closes it.
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing the selector also cancels the listener's registration, whichever way the
                // loop ended.
                if (null != selector) {
                    try {
                        selector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        //-------------------------------------------------------------------------------
        // P2pConnection.P2pConnectionListenerに準拠。
        //-------------------------------------------------------------------------------
        @Override
        public void didOpenError(short connectionNo) {
            // Reports the failure through the core's callback, then runs the same cleanup as a
            // disconnect.
            TouClientCore.execCallbackWithLog(false, P2pTcpServer.this._core, 3, null);
            didDisconnect(connectionNo);
        }
        @Override
        public void didDisconnect(short connectionNo) {
            // remove returns the socket only on the first call for a number, so a repeated
            // callback closes nothing, but it still calls releaseConnectionNo again.
            SocketChannel sc = P2pTcpServer.this._clientSocketMap.remove(connectionNo);
            if (sc != null) {
                try {
                    sc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            P2pTcpServer.this._bundleDataManager.releaseConnectionNo(connectionNo);
        }

    }

}
