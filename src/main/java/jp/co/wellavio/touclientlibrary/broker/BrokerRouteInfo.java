/*
 * Holds what a GetRoute reply was parsed into: its result code, the route methods, the ports for
 * direct and DDNS routes and the direct address. Every field starts unset (null, or -1 for the
 * code), and the setters store the given objects as they are.
 */
package jp.co.wellavio.touclientlibrary.broker;

import java.util.ArrayList;

/**
 * GetRoute (old API) の解析結果
 */
public class BrokerRouteInfo {
	protected int _resultCode = -1;
	protected ArrayList<String> _methods = null;
	protected ArrayList<Integer> _directPorts = null;
	protected ArrayList<Integer> _ddnsPorts = null;
	protected String _directAddress = null;

	public BrokerRouteInfo() {
	}

	public int getResultCode() {
		return _resultCode;
	}

	public void setResultCode(int resultCode) {
		_resultCode = resultCode;
	}

	/**
	 * Route method names in priority order, e.g. ["DIRECT", "DDNS", "P2P"].
	 */
	public ArrayList<String> getMethods() {
		return _methods;
	}

	public void setMethods(ArrayList<String> methods) {
		_methods = methods;
	}

	public ArrayList<Integer> getDirectPorts() {
		return _directPorts;
	}

	/**
	 * The list is kept by reference, so later changes by the caller show through the getter.
	 */
	public void setDirectPorts(ArrayList<Integer> ports) {
		_directPorts = ports;
	}

	public ArrayList<Integer> getDdnsPorts() {
		return _ddnsPorts;
	}

	public void setDdnsPorts(ArrayList<Integer> ports) {
		_ddnsPorts = ports;
	}

	public String getDirectAddress() {
		return _directAddress;
	}

	public void setDirectAddress(String address) {
		_directAddress = address;
	}
}
