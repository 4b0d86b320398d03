package jp.co.wellavio.touclientlibrary.broker;

/**
 * ConnectP2P の解析結果: the device's P2P address and port.
 */
public class BrokerConnectP2pInfo {
	/**
	 * -1 until a result_code is read; the parser keeps the address and port only once it is 0.
	 */
	protected int _resultCode = -1;
	protected String _address = null;
	protected int _port = -1;

	public BrokerConnectP2pInfo() {
	}

	public int getResultCode() {
		return _resultCode;
	}

	public void setResultCode(int resultCode) {
		_resultCode = resultCode;
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		_address = address;
	}

	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		_port = port;
	}
}
