/*
 * Holds the values parseGetDeviceInfoInfo reads from a device-info reply in public fields that are
 * assigned directly. A field still at -1 or null means its tag was missing or empty in the reply.
 */
package jp.co.wellavio.touclientlibrary.broker;

import java.util.ArrayList;

/**
 * BrokerApiを解析した情報
 */
public class BrokerGetDeviceInfoInfo {
	public int _resultCode;
	public ArrayList<String> _methods;
	public ArrayList<Integer> _localPorts;
	public ArrayList<Integer> _ddnsPorts;
	public String _localAddress;
	public String _grobalAddress;
	public int _localP2pPort;
	public int _globalP2pPort;
	public int _p2pPort;
	public String _configRl3Info;
	public int _httpResult;

	public BrokerGetDeviceInfoInfo()
	{
	    // These defaults mark absent values. The parser overwrites only the fields whose tags hold
	    // non-empty text.
	    _resultCode = -1;
	    _methods = null;
	    _localAddress = null;
	    _localPorts = null;
	    _grobalAddress = null;
	    _ddnsPorts = null;
	    _localP2pPort = -1;
	    _globalP2pPort = -1;
	    _p2pPort = -1;
	    // _httpResult is not set by parseGetDeviceInfoInfo, so it stays -1 unless other code
	    // assigns it.
	    _httpResult = -1;
	    _configRl3Info = null;
	}

	@Override
	public String toString()
	{
	    // Lists print through their own toString. Unset ints show as -1 and unset references as
	    // null.
	    return String.format("{_resultCode=%d,_methods=%s,_localAddress=%s,_localPorts=%s,_grobalAddress=%s,_ddnsPorts=%s,_localP2pPort=%d,_globalP2pPort=%d,_p2pPort=%d,_configRl3Info=%s,_httpResult=%d}",
	            _resultCode,
	            _methods != null ? _methods.toString() : "null",
	            _localAddress,
	            _localPorts != null ? _localPorts.toString() : "null",
	            _grobalAddress,
	            _ddnsPorts != null ? _ddnsPorts.toString() : "null",
	            _localP2pPort,
	            _globalP2pPort,
	            _p2pPort,
	            _configRl3Info,
	            _httpResult);
	}
}
