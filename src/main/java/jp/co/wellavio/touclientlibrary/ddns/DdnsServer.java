/*
 * Runs a local TCP listener on a port chosen by the system and forwards each accepted connection
 * to one configured relay host and port, optionally after a handshake and with byte scrambling in
 * both directions. Callers use createServer, then setRelayInfo and any setOpt calls, then
 * startServer, read the port with getPortNo and end with stopServer. An AcceptThread polls the
 * listener and starts one RelayThread per connection. The list of open client channels is shared
 * by all threads and guarded by the DdnsServer instance's lock. Each RelayThread decides from the
 * handshake result whether to pass bytes through, reject the client with a callback, or scramble
 * traffic.
 */
package jp.co.wellavio.touclientlibrary.ddns;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.wellavio.touclientlibrary.CLibInitParam;
import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.cipher.rl3Auth;
import jp.co.wellavio.touclientlibrary.cipher.rl3CipherSession;
import jp.co.wellavio.touclientlibrary.cipher.rl3CipherSessionParam;

public class DdnsServer {

	protected CLibInitParam _initParam = null;
	protected String _pinCode = null;
	protected int _routing = 2;

	protected ServerSocketChannel _serverSocketChannel  = null;
	protected AcceptThread _acceptThread = null;
	/**
	 * Capacity of each RelayThread's buffer, which bounds how many bytes one read can move;
	 * createServer turns zero into 50 * 1024 = 51200 bytes.
	 */
	protected int _bufferSize = 0;
	/**
	 * AcceptThread adds to this list, each RelayThread removes its own channel when it ends, and
	 * stopServer closes every entry; all three do so while holding the DdnsServer instance's lock.
	 */
	protected ArrayList<SocketChannel> _clientSocketList = new ArrayList<SocketChannel>();
	protected int _relayPort = 0;
	protected String _relayAddress = null;

	HashMap<String, String> _mapOpts = null;
	rl3Auth _rl3Auth = null;
	TouClientCore _core = null;


	private DdnsServer(int bufferSize, CLibInitParam initParam, String pinCode, int routing) {
		_bufferSize = bufferSize;
		_initParam = initParam;
		_pinCode = pinCode;
		_routing = routing;
	}

	/**
	 * Returns null when initParam is null or pinCode is null or empty; only a bufferSize of
	 * exactly zero is replaced by the default.
	 */
	public static DdnsServer createServer (int bufferSize, CLibInitParam initParam, String pinCode, int routing ) {
		if (initParam == null || pinCode == null || pinCode.length() == 0) {
			return null;
		}

		if (bufferSize == 0) {
			bufferSize = 50 * 1024;
		}

		return (new DdnsServer(bufferSize, initParam, pinCode, routing));
	}

	public boolean isStartServer () {
		return (_serverSocketChannel != null);
	}

	/**
	 * Returns -1 before startServer or after stopServer; otherwise returns the port the system
	 * picked, because startServer binds to port 0.
	 */
	public int  getPortNo () {
		if (_serverSocketChannel == null) {
			return (-1);
		}
		return (_serverSocketChannel.socket().getLocalPort());
	}

	public boolean setRelayInfo (String addrsRelay, int portRelay) {
		if (addrsRelay == null || addrsRelay.length() == 0) {
			return (false);
		}
		_relayAddress = new String(addrsRelay);
		_relayPort = portRelay;
		return (true);
	}



	/**
	 * Fails unless setRelayInfo has given an address. On IOException the channel field is reset to
	 * null, so isStartServer reports false.
	 */
	public boolean startServer () {
		if (_relayAddress==null || _relayAddress.length()==0) {
			return (false);
		}

		boolean ret = true;
		try {
			_serverSocketChannel = ServerSocketChannel.open ();
			_serverSocketChannel.configureBlocking (false);
			_serverSocketChannel.socket().setReuseAddress(true);
			InetSocketAddress sock = new InetSocketAddress (0);
			_serverSocketChannel.socket ().bind (sock);

			_acceptThread = new AcceptThread ();
			_acceptThread.start ();
		}
		catch (IOException e) {
			e.printStackTrace ();
			_serverSocketChannel = null;
			ret = false;
		}
		return (ret);
	}
	/**
	 * Raising the stop flag first lets the accept loop end within its 500 ms select timeout.
	 * Closing the client channels makes each RelayThread's isOpen check fail, and join waits until
	 * no new connections can be accepted.
	 */
	public void stopServer () {
		if (_acceptThread != null) {
			_acceptThread.setStop ();
		}
		synchronized(this) {
			for (SocketChannel sc : _clientSocketList) {
				try {
					sc.close();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (_serverSocketChannel != null) {
			try {
				_serverSocketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_serverSocketChannel = null;
		}
		if (_acceptThread != null) {
			try {
				_acceptThread.join ();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_acceptThread = null;
		}
	}


	/**
	 * Handshake and scrambling are enabled only when both this object and the options map are set;
	 * each RelayThread reads them when it starts, so they must be set before connections arrive.
	 */
	public void setOptAuth (rl3Auth oAuth) {
		_rl3Auth = oAuth;
	}
	public void setOptOpts (HashMap<String, String> mapOpts) {
		_mapOpts = mapOpts;
	}
	public void setOptCore (TouClientCore oCore) {
		_core = oCore;
	}



	private class AcceptThread extends Thread {

		/**
		 * Declared volatile so that a stop flag written by stopServer on another thread becomes
		 * visible to the accept loop.
		 */
		protected volatile boolean _isStop = false;

		public void setStop () {
			_isStop = true;
		}

		@Override
		public void run() {
			super.run();
			Selector selector = null;
			try {
				selector = Selector.open ();

				_serverSocketChannel.register (selector, SelectionKey.OP_ACCEPT);

				while (_isStop == false) {
					// The 500 ms timeout wakes the loop regularly so that it can recheck the stop
					// flag even when no connection arrives.
					int readySize = selector.select(500);
					if (readySize < 0)
						break;
					Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
					while (iterator.hasNext()) {
						SelectionKey key = iterator.next();
						// Removing the key from the selected set keeps it from being handled again
						// after the next select.
						iterator.remove();
						if( key.isAcceptable() ) {
							SocketChannel appSocketChannel = null;
							try {
								// On a non-blocking channel accept can return null when no
								// connection is pending; that case is skipped below.
								appSocketChannel = _serverSocketChannel.accept();
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (appSocketChannel == null)
								continue;

							// The channel must be non-blocking because RelayThread registers it
							// with its own selector.
							appSocketChannel.configureBlocking (false);
							synchronized(DdnsServer.this) {
								_clientSocketList.add (appSocketChannel);
							}
							RelayThread oThr = new RelayThread (appSocketChannel);
							oThr.start();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (selector != null) {
					try {
						selector.close ();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}



	protected class RelayThread extends Thread {

		protected SocketChannel _appSocketChannel = null;
		protected rl3CipherSession _rl3Session = null;


		public RelayThread (SocketChannel appSocketChannel) {
			_appSocketChannel = appSocketChannel;
		}

		@Override
		public void run() {
			super.run();

			SocketChannel relaySocketChannel = null;

			// One buffer per connection is reused, first to gather handshake bytes and then for
			// each relay chunk.
			ByteBuffer buf = ByteBuffer.allocate (_bufferSize);

			Selector selector = null;
			try {
				InetSocketAddress relaySocketAddress = new InetSocketAddress(_relayAddress, _relayPort);
				selector = Selector.open ();
				_appSocketChannel.register (selector, SelectionKey.OP_READ);

				// The connect to the relay blocks; the channel is switched to non-blocking only
				// afterwards so that it can join the selector.
				relaySocketChannel = SocketChannel.open (relaySocketAddress);
				relaySocketChannel.configureBlocking (false);
				relaySocketChannel.register (selector, SelectionKey.OP_READ);
				boolean channelIsClosed = false;

				if (_mapOpts != null  &&  _rl3Auth != null) {
					rl3CipherSessionParam oRl3Param = new rl3CipherSessionParam();
					String userName = _mapOpts.get("userName");
					String password = _mapOpts.get("password");
					// When the connect mode is 1, no handshake request is sent and the parameter
					// object keeps its initial values.
					if (1 != _rl3Auth.getModeConnect () ) {
						relaySocketChannel.write (ByteBuffer.wrap(_rl3Auth.HandshakeReqMk(oRl3Param, userName, password)));
						//　受信
						buf.clear ();
						buf.mark ();
						int iLenRecvTotal = 0;
						for(;;) {
							// Each pass parses the bytes gathered so far and gets back the total
							// length still needed. For example, with 20 bytes held and 32 needed,
							// 12 more bytes are requested; the loop stops when the result is zero
							// or less, or when enough bytes are held.
							int iLenNeed  = _rl3Auth.HandshakeResPs(oRl3Param, Arrays.copyOf(buf.array(), iLenRecvTotal), false);
							if (iLenNeed <= 0 ) {
								break;
							}
							if (iLenRecvTotal >= iLenNeed) {
								break;
							}

							ByteBuffer bbRecv = ByteBuffer.allocate (iLenNeed - iLenRecvTotal);
							int iLenRecvThis = relaySocketChannel.read (bbRecv);
							if (iLenRecvThis < 0) {
								break;
							}
							else if (iLenRecvThis > 0) {
								buf.put(Arrays.copyOf(bbRecv.array(), iLenRecvThis));
							}
							else {
								// A non-blocking read that returns zero means no data yet, so the
								// loop waits 10 ms and asks again.
								Thread.sleep(10);
							}

							iLenRecvTotal += iLenRecvThis;
						}
						buf.reset ();
					}

					// Integer.MIN_VALUE means the handshake set no cipher mode; in that case
					// relaying starts in plain form.
					if (Integer.MIN_VALUE != oRl3Param._cipherMode) {
						if (oRl3Param._cipherMode == 0) {
							//非暗号化通信の場合、認証結果だけを確認し、中継は暗号化せずに行う。
							if (1==oRl3Param._isUserAuth) {
								// When the bit with value 4 is clear, the client is rejected.
								if ((oRl3Param._flgStatus & 4) == 0) {
									//通知を行い、中継はしない。
									String strAddrsPort = "";
									try {
										//getRemoteAddress() をリフレクションで呼び出す。
										Class<?> SocketChannelClass;
										// If the lookup or call fails for any reason, the
										// exception is swallowed and the callback gets an empty
										// address string.
										SocketChannelClass = Class.forName ( "java.nio.channels.SocketChannel" );
										Method method2;
										method2 = SocketChannelClass.getMethod ( "getRemoteAddress" );
										SocketAddress oResult = (SocketAddress)method2.invoke ( _appSocketChannel );
										if ( oResult instanceof InetSocketAddress  ) {
											strAddrsPort = new StringBuilder().append(((InetSocketAddress) oResult).getHostName()).append(":").append(((InetSocketAddress) oResult).getPort()).toString();
										}
									}
									catch (Exception e) {
									}
									// Marking the channel closed skips the relay loop, so the
									// finally block closes both sides straight away.
									TouClientCore.execCallbackWithLog (false, _core, 20100, strAddrsPort);
									channelIsClosed = true;
								}
							}
						}
						else {
							// Any nonzero mode builds a session from the key and IV that the
							// handshake filled in.
							_rl3Session = new rl3CipherSession(oRl3Param._cipherMode, oRl3Param._ptrKey, oRl3Param._ptrIv);
							buf.clear();
						}
					}

				}


				// The loop ends when either side reaches end of stream, when a write gives up, or
				// when stopServer closes the client channel.
				while( channelIsClosed == false && _appSocketChannel.isOpen() ) {
					if( selector.select(500) < 0 )
						break;

					Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();

					while( iterator.hasNext() ) {
						SelectionKey key = iterator.next();
						iterator.remove ();
						if( key.isReadable() ){
							SocketChannel sc = (SocketChannel) key.channel();
							buf.clear();
							int iLen = sc.read (buf);
							if (iLen == 0) {
								continue;
							}
							else if (iLen < 0) {
								channelIsClosed = true;
								break;
							}

							ByteBuffer oByteBufOut;
							SocketChannel sc2 = null;
							// Data from the client is scrambled with the Self variant and sent to
							// the relay; data from the relay is scrambled with the Peer variant
							// and sent to the client.
							if (sc.equals(_appSocketChannel)) {
								if (_rl3Session == null) {
									oByteBufOut = (ByteBuffer.wrap (buf.array(), 0, iLen));
								}
								else {
									oByteBufOut = (ByteBuffer.wrap (_rl3Session.scrambleToBufSelf (buf.array(), 0, iLen)));
								}
								sc2 = relaySocketChannel;
							}
							else {
								if (_rl3Session == null) {
									oByteBufOut = (ByteBuffer.wrap (buf.array(), 0, iLen));
								}
								else {
									oByteBufOut = (ByteBuffer.wrap (_rl3Session.scrambleToBufPeer (buf.array(), 0, iLen)));
								}
								sc2 = _appSocketChannel;
							}

							//　送信しきれない場合は待ってから再送する。
							int nRetry = 0;
							// iPos counts the bytes still unsent. Writes of zero back off as
							// follows: 2 waits of 50 ms, 7 of 200 ms and 10 of 500 ms, about 6.5 s
							// in all. On the next zero write the connection is marked closed.
							for(int iPos = iLen; ; ) {
								int iSend = sc2.write (oByteBufOut);
								if(iSend == iLen) {
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									break;
								}
								else if (iSend > 0) {
									iPos -= iSend;
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (iPos == 0) {
										break;
									}
								}
								else if (nRetry == 20) {
									channelIsClosed = true;
									break;
								}
								else {
									nRetry += 1;
									try {
										if (nRetry < 3) Thread.sleep(50);
										else if (nRetry < 10) Thread.sleep(200);
										else if (nRetry < 20) Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (ClosedByInterruptException e) {
				e.printStackTrace();
			} catch (ClosedChannelException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				// However the thread ends, it closes the selector and both channels and then
				// removes its client channel from the shared list.
				if (selector != null) {
					try {
						selector.close ();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (relaySocketChannel != null) {
					try {
						relaySocketChannel.close ();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (_appSocketChannel != null) {
					try {
						_appSocketChannel.close ();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				synchronized(DdnsServer.this) {
					_clientSocketList.remove (_appSocketChannel);
				}
			}
		}

	}


}
