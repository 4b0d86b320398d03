/*
 * Builds XML requests for a broker server's GetRoute, ConnectP2P, NotesNotification and
 * GetDeviceInfo interfaces, sends each as an HTTP POST on a background thread, and hands the
 * parsed reply to a listener. The public entry methods check their input first. When the XOR
 * scheme is set, they derive a fresh symmetric key from the PIN, the current time and the broker
 * address. They then serialize a DOM request and start a CommunicateThread that holds the URL,
 * body, key and conversion item. The key must be created before the XML is built, because every
 * encoded value reads _symmetricKey. ConnectP2P types 1 and 2 skip HTTP and use BrokerOob
 * synchronously, turning its reply into result XML locally.
 */
package jp.co.wellavio.touclientlibrary.broker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.wellavio.touclientlibrary.CLibEnum;
import jp.co.wellavio.touclientlibrary.CLibInitParam;
import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.TouClientLibrary_Config;
import jp.co.wellavio.touclientlibrary.stun.StunInfo;
import jp.co.wellavio.touclientlibrary.upnp.UPnPInfo;
import jp.co.wellavio.touclientlibrary.utlility.Base64;
import jp.co.wellavio.touclientlibrary.utlility.EncryptionUtility;
import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances can only be obtained through getInstance. Each request method overwrites the shared
 * key fields, and each started thread keeps the references it was given at construction.
 */
public class BrokerCommunication{
	
	/**
	 * Broker host. It serves as the host part of every request URL and is also hashed into the XOR
	 * key.
	 */
	protected String _ipAddress = null;
	/**
	 * A negative value means port 443 in every URL. Zero or any positive value is used exactly as
	 * given.
	 */
	protected int _port = 0;
	protected CLibEnum.EncryptionScheme _encryptionScheme = CLibEnum.EncryptionScheme.NONE;
	protected CLibEnum.CommunicationType _communicationType = CLibEnum.CommunicationType.HTTPS;
	protected BrokerResultListener _listener = null;
	/**
	 * Null until the first XOR request. Each XOR request replaces it, and encryptionHexString and
	 * the worker threads both read it.
	 */
	protected byte[] _symmetricKey = null;
	/**
	 * Hex form of the MD5 of the PIN plus timestamp. The thread sends it as the Conversion-item
	 * header so the broker can work out the same key.
	 */
	protected String _conversionItem = null;
	
	private BrokerCommunication(BrokerResultListener listener, String ipAddress, int port, CLibEnum.EncryptionScheme encryptionScheme, CLibEnum.CommunicationType communicationType){
		
		_listener = listener;
		_ipAddress = new String(ipAddress);
		_port = port;
		_encryptionScheme = encryptionScheme;
		_communicationType = communicationType;
	}
	
	/**
	 * Returns null when the address is null or empty, so callers must check the result. The
	 * listener, port and schemes are not validated.
	 */
	public static BrokerCommunication getInstance(BrokerResultListener listener, String ipAddress, int port, CLibEnum.EncryptionScheme encryptionScheme, CLibEnum.CommunicationType communicationType){
		
		if (null == ipAddress || ipAddress.length()==0){
			return null;
		}

		return new BrokerCommunication(listener, ipAddress, port, encryptionScheme, communicationType);
	}
	

	/**
	 * Returns true as soon as the worker thread has started. The actual outcome arrives later
	 * through the listener on that thread. upnpInfo may be null, but stunInfo and param are
	 * dereferenced while the XML is built.
	 */
	public boolean getRoute(String pinCode, UPnPInfo upnpInfo, StunInfo stunInfo, CLibInitParam param){
		
		if (null == pinCode || pinCode.length() == 0 || null == stunInfo){
			return false;
		}
		
		// Must run before createGetRouteXml, because encryptionHexString uses _symmetricKey to
		// encode each value.
		if (_encryptionScheme == CLibEnum.EncryptionScheme.XOR){
			createSymmetricKey(pinCode, _ipAddress);
		}

		String requestXml = createGetRouteXml(pinCode, upnpInfo, stunInfo, param);
		// A null result means the DOM builder or the transformer failed, and no request is sent.
		if (null == requestXml || requestXml.length() == 0){
			return false;
		}
		String connectHeader = _communicationType == CLibEnum.CommunicationType.HTTPS ? "https" : "http";
		int connectPort = _port < 0 ? 443 : _port;
		String url = String.format("%s://%s:%d/cs/GetRoute", connectHeader, _ipAddress, connectPort);
		CommunicateThread thread = new CommunicateThread(url, requestXml, BrokerInterfaceType.GET_ROUTE, _conversionItem, _ipAddress, _encryptionScheme, _symmetricKey);
		thread.start();
		
		return true;
	}

	/**
	 * connectType 1 or 2 asks the peer through BrokerOob and reports the result before returning.
	 * Any other value posts to the broker's ConnectP2P interface asynchronously.
	 */
	public boolean connectP2P(String pinCode, StunInfo stunInfo, int connectType, CLibInitParam param){
		if (null == pinCode || pinCode.length() == 0){
			return false;
		}
		
		if (_encryptionScheme == CLibEnum.EncryptionScheme.XOR){
			createSymmetricKey(pinCode, _ipAddress);
		}

		// The XML is built even for types 1 and 2, where it is later replaced. The call
		// dereferences stunInfo, so stunInfo must not be null.
		String requestXml = createConnectP2pXml(pinCode, stunInfo);
		if (null == requestXml || requestXml.length() == 0){
			return false;
		}
		if (1 != connectType && 2 != connectType) {
			String connectHeader = _communicationType == CLibEnum.CommunicationType.HTTPS ? "https" : "http";
			int connectPort = _port < 0 ? 443 : _port;
			String url = String.format("%s://%s:%d/cs/ConnectP2P", connectHeader, _ipAddress, connectPort);
			CommunicateThread thread = new CommunicateThread(url, requestXml, BrokerInterfaceType.P2P_CONNECTION, _conversionItem, _ipAddress, _encryptionScheme, _symmetricKey);
			thread.start();
		}
		else {
			String send_message = "";
			if (1 == connectType) {
				send_message = "!REQ.LP2P!," + stunInfo.getLocalAddress() + ":" + stunInfo.getLocalPort();
			}
			if (2 == connectType) {
				send_message = "!REQ.GP2P!," + stunInfo.getMappedAddress() + ":" + stunInfo.getMappedPort();
			}
			
			BrokerOob oob = new BrokerOob();
			// Runs on the caller's thread, so this method blocks until BrokerOob returns.
			String r_message = oob.oob(send_message, pinCode, param.getCenterServerAddr(), param.getCenterServerPort(), true);
				//!RES.LP2P!,00,[LOCAL_IP]:[LOCAL_PORT]\r\n 
				//!RES.LP2P!,99\r\n 								(error)
				//Userから自分の情報を受け取る。
				//接続タイプに従ってパラメータの割り振り先を決める（ローカル or グローバル）
			String result_code = "99";
			if (r_message != null) {
				String[] values = r_message.split(",");
				if (values.length >= 2){
					// The reply tag must match the request type. A GP2P reply to an LP2P request
					// leaves the code at 99.
					if (values[0].equals( 1 == connectType ? "!RES.LP2P!" : "!RES.GP2P!")) {
						String res_code = values[1].equals("00") ? "00" : "99";
						if (res_code.equals("00") && values.length >= 3) {
							String[] ips = values[2].split(":");
							// An address part with no colon, or with more than one, leaves
							// result_code at 99 even when the reply code is 00.
							if (ips.length == 2) {
								requestXml =   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
												+ "<results>" 
												+ "<enc_type>0</enc_type>" 
												+ "<result_code>00</result_code>" 
												+ "<mapped_port>" + ips[1] + "</mapped_port>" 
												+ "<mapped_address>" + ips[0] + "</mapped_address>" 
												+ "</results>";
								result_code = res_code;
							}
						} else {
							result_code = res_code;
						}
					}
				}
			}
			// Any path that did not yield 00 (null reply, too few fields, wrong tag or bad
			// address) ends in this failure XML.
			if (result_code.equals("99")) {
				requestXml =   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
								+ "<results>" 
								+ "<enc_type>0</enc_type>" 
								+ "<result_code>99</result_code>" 
								+ "</results>";
			}
			byte[] brokerResultbyte = null;
			try {
				// UTF-8 support is required of every Java platform, so this conversion does not
				// throw in practice.
				brokerResultbyte = requestXml.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The locally built XML uses the same parser as the HTTP path, so the listener gets a
			// BrokerConnectP2pInfo in both cases.
			BrokerConnectP2pInfo connectP2pInfo  = BrokerDataParser.parseConnectP2pInfo(new ByteArrayInputStream(brokerResultbyte), _symmetricKey);
			if (_listener != null){
				// Always reports true here, even for code 99. The outcome has to be read from
				// connectP2pInfo.
				_listener.onBrokerConnectFinish(true, connectP2pInfo);
			}
		}
		return true;
	}

	/**
	 * The thread started here never calls the listener (see the check at the end of run), so the
	 * returned boolean is the caller's only feedback.
	 */
	public boolean notesNotification(String pinCode, HashMap<String, String> notes){
		
		if (null == pinCode || pinCode.length() == 0 || null == notes){
			return false;
		}
		
		if (_encryptionScheme == CLibEnum.EncryptionScheme.XOR){
			createSymmetricKey(pinCode, _ipAddress);
		}

		// Returns null when the map is empty of usable structure or XML building fails. A null
		// here stops the request.
		String requestXml = createNotesNotificationXml(notes);
		if (null == requestXml || requestXml.length() == 0){
			return false;
		}
		String connectHeader = _communicationType == CLibEnum.CommunicationType.HTTPS ? "https" : "http";
		int connectPort = _port < 0 ? 443 : _port;
		String url = String.format("%s://%s:%d/cs/NotesNotification", connectHeader, _ipAddress, connectPort);
		CommunicateThread thread = new CommunicateThread(url, requestXml, BrokerInterfaceType.NOTES_NOTIFICATION, _conversionItem, _ipAddress, _encryptionScheme, _symmetricKey);
		thread.start();
		
		return true;
	}

	/**
	 * Sends terminal environment details in plain text: the encryption scheme is NONE and the
	 * scheme is always https, whatever was configured. When core is given, it is filled with the
	 * addresses and system string that were actually reported.
	 */
	public boolean getDeviceInfo(String pinCode, UPnPInfo upnpInfo, StunInfo stunInfo, CLibInitParam param, int disable, int p2p, TouClientCore core) {
		
	    if (null == pinCode || pinCode.isEmpty()) {
	        return false;
	    }

	    if (core != null) {
	        // Cleared first, so any value this call cannot find stays empty instead of carrying
	        // over from an earlier call.
	        core._gip = "";
	        core._eip = "";
	        core._dgw = "";
	        core._lip = "";
	        core._sysOs = "";
	    }

	    String requestXml = null;

	    try {
	        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	        Document document = documentBuilder.newDocument();
	        
	        Element request = document.createElement("request");
	        String localAddr = TouClientUtility.getLocalIPv4WithMask(true,false);
	        String gwAddr = TouClientUtility.getDefaultGatewayIPv4(TouClientLibrary_Config.getAppContext());
	        
	        Element pin = document.createElement("pin_code");
	        pin.appendChild(document.createTextNode(pinCode));
	        request.appendChild(pin);

	        // term_env ノードの作成
	        Element term_env = document.createElement("term_env");

	        // STUN（NAT越え）で取得したグローバルアドレスがある場合
	        if (stunInfo != null && stunInfo.getMappedAddress() != null && !stunInfo.getMappedAddress().isEmpty()) {
	            // The STUN mapped address is preferred. TouClientUtility.getGlobalIPv4 is
	            // consulted only when STUN gave none.
	            Element e = document.createElement("ipv4_global_address");
	            e.appendChild(document.createTextNode(stunInfo.getMappedAddress()));
	            term_env.appendChild(e);
	            if (core != null) core._gip = stunInfo.getMappedAddress();
	        } else {
	            // STUNで取得できなかった場合、デバイス自身のパブリックIPを取得
	            String globalIP = TouClientUtility.getGlobalIPv4();
	            if (globalIP != null && !globalIP.isEmpty()) {
	                Element e = document.createElement("ipv4_global_address");
	                e.appendChild(document.createTextNode(globalIP));
	                term_env.appendChild(e);
	                if (core != null) core._gip = globalIP;
	            }
	        }

	        // グローバルNAT越えポート
	        if (stunInfo != null && stunInfo.getMappedPort() > 0) {
	            // Port elements are added only for values above zero, so an unset port of 0 is
	            // left out.
	            Element e = document.createElement("ipv4_global_p2p_port");
	            e.appendChild(document.createTextNode(String.valueOf(stunInfo.getMappedPort())));
	            term_env.appendChild(e);
	        }

	        // デフォルトゲートウェイIPv4
	        if (gwAddr != null && !gwAddr.isEmpty()) {
	            Element e = document.createElement("ipv4_default_gateway");
	            e.appendChild(document.createTextNode(gwAddr));
	            term_env.appendChild(e);
	            if (core != null) core._dgw = gwAddr;
	        }

	        // ローカルIPv4アドレス（端末から取得したアドレスを優先、なければSTUNのローカルアドレス）
	        if ((localAddr != null && !localAddr.isEmpty()) || (stunInfo != null && stunInfo.getLocalAddress() != null && !stunInfo.getLocalAddress().isEmpty())) {
	            Element e = document.createElement("ipv4_local_address");
	            // The address read from the device wins over the STUN local address. Both
	            // core._lip and the element use the same choice.
	            e.appendChild(document.createTextNode((localAddr != null && !localAddr.isEmpty()) ? localAddr : stunInfo.getLocalAddress()));
	            term_env.appendChild(e);
	            if (core != null) core._lip = (localAddr != null && !localAddr.isEmpty()) ? localAddr : stunInfo.getLocalAddress();
	        }

	        // ローカルポート
	        if (stunInfo != null && stunInfo.getLocalPort() > 0) {
	            Element e = document.createElement("ipv4_local_p2p_port");
	            e.appendChild(document.createTextNode(String.valueOf(stunInfo.getLocalPort())));
	            term_env.appendChild(e);
	        }

	        // UPnPによる外部IP
	        if (upnpInfo != null && upnpInfo.getMappedAddress() != null && !upnpInfo.getMappedAddress().isEmpty()) {
	            Element e = document.createElement("ipv4_router_wan_address");
	            e.appendChild(document.createTextNode(upnpInfo.getMappedAddress()));
	            term_env.appendChild(e);
	            if (core != null) core._eip = upnpInfo.getMappedAddress();
	        }

	        // ルータメーカ名
	        if (upnpInfo != null && !upnpInfo.getRouterVendorName().isEmpty()) {
	            Element e = document.createElement("router_vendor_name");
	            e.appendChild(document.createTextNode(upnpInfo.getRouterVendorName()));
	            term_env.appendChild(e);
	        }

	        // ルータ型番
	        if (upnpInfo != null && !upnpInfo.getRouterModelName().isEmpty()) {
	            Element e = document.createElement("router_model_name");
	            e.appendChild(document.createTextNode(upnpInfo.getRouterModelName()));
	            term_env.appendChild(e);
	        }

	        // NAT動作
	        if (stunInfo != null && stunInfo.getNatBehavior() != null && !stunInfo.getNatBehavior().isEmpty()) {
	            Element e = document.createElement("nat_behavior");
	            e.appendChild(document.createTextNode(stunInfo.getNatBehavior()));
	            term_env.appendChild(e);
	        }

	        // NATフィルタリング動作
	        if (stunInfo != null && stunInfo.getNatFiltering() != null && !stunInfo.getNatFiltering().isEmpty()) {
	            Element e = document.createElement("nat_filtering");
	            e.appendChild(document.createTextNode(stunInfo.getNatFiltering()));
	            term_env.appendChild(e);
	        }

	        request.appendChild(term_env);
	        
			// Each of kind, os and other comes from param when set, and otherwise falls back to
			// TerminalInfo. param must therefore be non-null.
			Element term_info = document.createElement("term_info");

	        TerminalInfo terminalInfo = TerminalInfo.getInstance();
			Element elm0;
			elm0 = document.createElement("kind");
			elm0.appendChild(document.createTextNode(param.getTermInfoKind() != null? param.getTermInfoKind() : terminalInfo.getKind()));
			term_info.appendChild(elm0);
			
			elm0 = document.createElement("os");
			elm0.appendChild(document.createTextNode(param.getTermInfoOs() != null? param.getTermInfoOs() : terminalInfo.getOs()));
			term_info.appendChild(elm0);
			
			elm0 = document.createElement("other");
			elm0.appendChild(document.createTextNode(param.getTermInfoOther() != null? param.getTermInfoOther() : terminalInfo.getOther()));
			term_info.appendChild(elm0);

	   	    // JVM architecture string, such as amd64 or aarch64.
	   	    String userPlatform = System.getProperty("os.arch"); 
			elm0 = document.createElement("platform");
			elm0.appendChild(document.createTextNode(userPlatform));
			term_info.appendChild(elm0);
			   	    
	   	    // モデル名
	   	    if( !TouClientLibrary_Config.HW_MODEL().isEmpty()){
	   	        Element elmModel = document.createElement("model");
	   	        elmModel.appendChild(document.createTextNode(TouClientLibrary_Config.HW_MODEL()));
	   	        term_info.appendChild(elmModel);
	   	    }

	   	    // Produces "<os.version> JRE:<java.version> JVM:<java.vm.version>".
	   	    String userOsVersion = System.getProperty("os.version") 
							+ " JRE:" + System.getProperty("java.version")
							+ " JVM:" + System.getProperty("java.vm.version");
			elm0 = document.createElement("systemVersion");
			elm0.appendChild(document.createTextNode(userOsVersion));
			term_info.appendChild(elm0);

			request.appendChild(term_info);
			
		    // sw_info ノードの作成
		    Element sw_info = document.createElement("sw_info");

		    if (!TouClientLibrary_Config.APP_NAME().isEmpty()) {
		        Element e = document.createElement("app_name");
		        e.appendChild(document.createTextNode(TouClientLibrary_Config.APP_NAME()));
		        sw_info.appendChild(e);
		    }

		    if (!TouClientLibrary_Config.APP_VERSION().isEmpty()) {
		        Element e = document.createElement("app_version");
		        e.appendChild(document.createTextNode(TouClientLibrary_Config.APP_VERSION()));
		        sw_info.appendChild(e);
		    }

		    if (!TouClientLibrary_Config.RL3_VERSION().isEmpty()) {
		        Element e = document.createElement("rl3_module_version");
		        e.appendChild(document.createTextNode(TouClientLibrary_Config.RL3_VERSION()));
		        sw_info.appendChild(e);
		    }

		    if (!TouClientLibrary_Config.RL3_BUILD_DATE().isEmpty()) {
		        Element e = document.createElement("rl3_module_build_date");
		        e.appendChild(document.createTextNode(TouClientLibrary_Config.RL3_BUILD_DATE()));
		        sw_info.appendChild(e);
		    }

		    // sw_info を request に追加
		    request.appendChild(sw_info);
			
			// Always appended. It is an empty element when both disable and p2p are 0.
			Element action = document.createElement("action");
			
			if (disable != 0){
				Element disabled = document.createElement("disable");
				disabled.appendChild(document.createTextNode(String.valueOf(disable)));
				action.appendChild(disabled);
			}
			if (p2p != 0){
				Element p2pxml = document.createElement("p2p");
				p2pxml.appendChild(document.createTextNode(String.valueOf(p2p)));
				action.appendChild(p2pxml);
				
			}
			request.appendChild(action);


			// Example: HW_MODEL "X1" and kind "PC" give "X1; PC <systemVersion> for amd64". The
			// kind here always comes from TerminalInfo, even when param overrides it in the XML.
			if (core != null){
		        core._sysOs = "";
		   	    if( !TouClientLibrary_Config.HW_MODEL().isEmpty()) core._sysOs += (TouClientLibrary_Config.HW_MODEL() + "; ");
		        core._sysOs += terminalInfo.getKind() + " ";
		        if (userOsVersion != null) core._sysOs += userOsVersion + " ";
		        if (userPlatform != null) core._sysOs += "for " + userPlatform;
			}
			document.appendChild(request);
			requestXml = xmlDocumentToString(document);			

		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		// Hard-coded to https, unlike the other requests, which follow _communicationType.
		String connectHeader = "https";
		int connectPort = _port < 0 ? 443 : _port;
		String url = String.format("%s://%s:%d/cs/GetDeviceInfo", connectHeader, _ipAddress, connectPort);
		// With scheme NONE the thread adds no Conversion-item header, so the key passed here is
		// not sent.
		CommunicateThread thread = new CommunicateThread(url, requestXml, BrokerInterfaceType.GET_DEVICE_INFO, _conversionItem, _ipAddress, CLibEnum.EncryptionScheme.NONE, _symmetricKey);
		thread.start();

		return true;
	}

	/**
	 * Every value goes through encryptionHexString. Missing values become empty text nodes, so
	 * each stun_info child is always present. upnp_info is included only when upnpInfo is
	 * non-null. Returns null on builder or transformer failure.
	 */
	protected String createGetRouteXml(String pinCode, UPnPInfo upnpInfo, StunInfo stunInfo, CLibInitParam param){
		
		String rtnStr = null;
        
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			document.setXmlStandalone(true);
			
			// request ノード
			Element request = document.createElement("request");

			// 暗号化スキーム
			Element enc_type = document.createElement("enc_type");
			// The scheme name is sent unencoded (the enum name, such as XOR), so the broker can
			// tell how to decode the other fields.
			enc_type.appendChild(document.createTextNode(_encryptionScheme.toString()));
			request.appendChild(enc_type);

			// PIN CODE
			Element pincode = document.createElement("pin_code");
			pincode.appendChild(document.createTextNode(this.encryptionHexString(pinCode.getBytes())));
			request.appendChild(pincode);

			// upnp情報
			if (upnpInfo != null){
				Element upnp_info = document.createElement("upnp_info");
				
				// UPnPマップドIPアドレス
				Element upnp_mapped_address = document.createElement("mapped_address");
				if (upnpInfo.getMappedAddress() != null && upnpInfo.getMappedAddress().length() != 0){
					upnp_mapped_address.appendChild(document.createTextNode(this.encryptionHexString(upnpInfo.getMappedAddress().getBytes())));
				}else{
					upnp_mapped_address.appendChild(document.createTextNode(""));
				}
				upnp_info.appendChild(upnp_mapped_address);
				request.appendChild(upnp_info);
			}
			
			// Stun情報
			Element stun_info = document.createElement("stun_info");

			// ローカルIPアドレス
			Element local_address = document.createElement("local_address");
			if (stunInfo.getLocalAddress() != null && stunInfo.getLocalAddress().length() != 0){
				local_address.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getLocalAddress() + ":" + stunInfo.getLocalPort()).getBytes())));
			}else{
				local_address.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(local_address);
			
			// マップドIPアドレス
			Element mapped_address = document.createElement("mapped_address");
			if (stunInfo.getMappedAddress() != null && stunInfo.getMappedAddress().length() != 0){
				mapped_address.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getMappedAddress() + ":" + stunInfo.getMappedPort()).getBytes())));
			}else{
				mapped_address.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(mapped_address);
			
			// NatBehavior
			Element nat_behavior = document.createElement("nat_behavior");
			if (stunInfo.getNatBehavior() != null && stunInfo.getNatBehavior().length() != 0){
				nat_behavior.appendChild(document.createTextNode(this.encryptionHexString(stunInfo.getNatBehavior().getBytes())));
			}else{
				nat_behavior.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(nat_behavior);
			
			// NatFiltering
			Element nat_filtering = document.createElement("nat_filtering");
			if (stunInfo.getNatFiltering() != null && stunInfo.getNatFiltering().length() != 0){
				nat_filtering.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getNatFiltering()).getBytes())));
			}else{
				nat_filtering.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(nat_filtering);
			
			request.appendChild(stun_info);
			
			TerminalInfo terminalInfo = TerminalInfo.getInstance();
			Element term_info = document.createElement("term_info");
			
			Element elm0 = document.createElement("kind");
			// A value set in param takes precedence over the TerminalInfo default. Each is encoded
			// with the current scheme.
			if (null != param.getTermInfoKind()){
				elm0.appendChild(document.createTextNode(this.encryptionHexString(param.getTermInfoKind().getBytes())));
			}else{
				elm0.appendChild(document.createTextNode(this.encryptionHexString(terminalInfo.getKind().getBytes())));
			}
			term_info.appendChild(elm0);
			
			elm0 = document.createElement("os");
			if (null != param.getTermInfoOs()){
				elm0.appendChild(document.createTextNode(this.encryptionHexString(param.getTermInfoOs().getBytes())));
			}else{
				elm0.appendChild(document.createTextNode(this.encryptionHexString(terminalInfo.getOs().getBytes())));
			}
			term_info.appendChild(elm0);
			
			elm0 = document.createElement("other");
			if (null != param.getTermInfoOther()){
				elm0.appendChild(document.createTextNode(this.encryptionHexString(param.getTermInfoOther().getBytes())));
			}else{
				elm0.appendChild(document.createTextNode(this.encryptionHexString(terminalInfo.getOther().getBytes())));
			}
			term_info.appendChild(elm0);
			
			request.appendChild(term_info);

			document.appendChild(request);
			rtnStr = xmlDocumentToString(document);			
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return rtnStr;
	}

	/**
	 * Builds the same enc_type, pin_code and stun_info structure as createGetRouteXml, without
	 * upnp_info or term_info. stunInfo must not be null.
	 */
	protected String createConnectP2pXml(String pinCode, StunInfo stunInfo){

		String rtnStr = null;
		
		// XML文書の作成
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			// request ノード
			Element request = document.createElement("request");

			// 暗号化スキーム
			Element enc_type = document.createElement("enc_type");
			enc_type.appendChild(document.createTextNode(_encryptionScheme.toString()));
			request.appendChild(enc_type);

			// PIN CODE
			Element pincode = document.createElement("pin_code");
			pincode.appendChild(document.createTextNode(this.encryptionHexString(pinCode.getBytes())));
			request.appendChild(pincode);
	
			// Stun情報
			Element stun_info = document.createElement("stun_info");
	
			// ローカルIPアドレス
			Element local_address = document.createElement("local_address");
			if (stunInfo.getLocalAddress() != null && stunInfo.getLocalAddress().length() != 0){
				local_address.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getLocalAddress() + ":" + stunInfo.getLocalPort()).getBytes())));
			}else{
				local_address.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(local_address);
			
			// マップドIPアドレス
			Element mapped_address = document.createElement("mapped_address");
			if (stunInfo.getMappedAddress() != null && stunInfo.getMappedAddress().length() != 0){
				mapped_address.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getMappedAddress() + ":" + stunInfo.getMappedPort()).getBytes())));
			}else{
				mapped_address.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(mapped_address);
			
			// NatBehavior
			Element nat_behavior = document.createElement("nat_behavior");
			if (stunInfo.getNatBehavior() != null && stunInfo.getNatBehavior().length() != 0){
				nat_behavior.appendChild(document.createTextNode(this.encryptionHexString(stunInfo.getNatBehavior().getBytes())));
			}else{
				nat_behavior.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(nat_behavior);
			
			// NatFiltering
			Element nat_filtering = document.createElement("nat_filtering");
			if (stunInfo.getNatFiltering() != null && stunInfo.getNatFiltering().length() != 0){
				nat_filtering.appendChild(document.createTextNode(this.encryptionHexString((stunInfo.getNatFiltering()).getBytes())));
			}else{
				nat_filtering.appendChild(document.createTextNode(""));
			}
			stun_info.appendChild(nat_filtering);
	
			request.appendChild(stun_info);
	
			document.appendChild(request);
			rtnStr = xmlDocumentToString(document);			
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return rtnStr;
	}

	/**
	 * A map holding exactly one entry with the key "" is sent as a raw, unencoded log element. Any
	 * other map becomes one note per entry with encoded param and value. HashMap iteration order
	 * is unspecified, so the note order is too.
	 */
	protected String createNotesNotificationXml(HashMap<String, String> map){

		String rtnStr = null;
		
		// XML文書の作成
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			// request ノード
			Element request = document.createElement("request");

			// 暗号化スキーム
			Element enc_type = document.createElement("enc_type");
			enc_type.appendChild(document.createTextNode(_encryptionScheme.toString()));
			request.appendChild(enc_type);

			// apl_type
			Element apl_type = document.createElement("apl_type");
			// The constant "1" is still passed through the current encoding, like every other
			// field value.
			apl_type.appendChild(document.createTextNode(this.encryptionHexString("1".getBytes())));
			request.appendChild(apl_type);

			// information
			if (1==map.size() && map.containsKey("")){
				// ログ文字列
				Element logElm = document.createElement("log");
				logElm.appendChild(document.createTextNode(map.get("")));
				request.appendChild(logElm);
			}else{
				// INFORMATION
				Element information = document.createElement("information");
				
				// ノート
				Iterator it = map.entrySet().iterator();
				while(it.hasNext()){
					// A null or empty key or value becomes an empty element instead of being
					// encoded.
					Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
					Element outnote = document.createElement("note");
					Element param = document.createElement("param");
					if(pair.getKey() != null && pair.getKey().length() != 0){
						param.appendChild(document.createTextNode(this.encryptionHexString(pair.getKey().getBytes())));
					}else{
						param.appendChild(document.createTextNode(""));
					}
					outnote.appendChild(param);
					Element value = document.createElement("value");
					if(pair.getValue() != null && pair.getValue().length() != 0){
						value.appendChild(document.createTextNode(this.encryptionHexString(pair.getValue().getBytes())));
					}else{
						value.appendChild(document.createTextNode(""));
					}
					outnote.appendChild(value);
					information.appendChild(outnote);
				}
				request.appendChild(information);
			}
			document.appendChild(request);
			rtnStr = xmlDocumentToString(document);			
		}
		catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		return rtnStr;
	}

	/**
	 * The mix data is the MD5 of the PIN joined with the current local time to the second. It is
	 * combined with the MD5 of the broker address to form the key. Two calls in different seconds
	 * therefore give different keys. On empty input it returns early and leaves the previous key
	 * and conversion item in place.
	 */
	private void createSymmetricKey(String pinCode, String ipAddress){

		if (null == pinCode || pinCode.length() == 0 || null == ipAddress || ipAddress.length() == 0){
			return;
		}
		
		// Gives a 14-digit timestamp in the device's default time zone. The broker sees only its
		// hash, through the Conversion-item header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr  = sdf.format(new Date());
		byte[] mixData = EncryptionUtility.encryptMd5Hash(pinCode + dateStr);
		byte[] ipData = EncryptionUtility.encryptMd5Hash(ipAddress);
		_symmetricKey = EncryptionUtility.createSymmetricKey(mixData, ipData);
		_conversionItem = EncryptionUtility.bytesToHexString(mixData);
	}

	/**
	 * Returns "" for null or empty input. Otherwise it encodes according to _encryptionScheme: XOR
	 * yields a hex string of the encrypted bytes, and BASE64 yields standard Base64. Under XOR,
	 * _symmetricKey must already be set.
	 */
	private String encryptionHexString(byte[] datas){

		String rtnStr = "";
		
		if (null == datas || datas.length == 0){
			return rtnStr;
		}
		
		switch (_encryptionScheme) {
		case NONE:
		// NONE and any unlisted scheme send the bytes back as text in the platform default
		// charset, the same charset the callers' getBytes used.
		default:
			rtnStr = new String(datas);
			break;
			
		case XOR:
			rtnStr = EncryptionUtility.bytesToHexString(EncryptionUtility.encryption(_symmetricKey, datas));
			break;
			
		case BASE64:
			rtnStr = Base64.encodeBytes(datas);
			break;
		}
		
		return rtnStr;
	}
	
	/**
	 * Uses a default identity Transformer and returns null if the transformer cannot be created or
	 * run. The request methods treat that null as failure.
	 */
	protected String xmlDocumentToString(Document document){
		// Dom ソース
		DOMSource domSource = new DOMSource(document);

		//String-API に出力するように設定
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			// 出力実行
			transformer.transform(domSource, result);
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}


		return writer.toString();
	}

	/**
	 * Chooses which BrokerDataParser method reads the reply and whether the listener is notified.
	 */
	protected enum BrokerInterfaceType{
		GET_ROUTE,
		P2P_CONNECTION,
		NOTES_NOTIFICATION,
		GET_DEVICE_INFO,
	}

	/**
	 * An inner class, so run reads the enclosing instance's _listener when it finishes, not when
	 * it was created.
	 */
	protected class CommunicateThread extends Thread{
		
		protected String _url = null;
		protected String _request = null;
		protected BrokerInterfaceType _type = BrokerInterfaceType.GET_ROUTE;
		protected String _hostAddress = null;
		protected String _conversionItem = null;
		protected CLibEnum.EncryptionScheme _encryptionScheme = CLibEnum.EncryptionScheme.NONE;
		protected byte[] _symmetricKey = null;
		/**
		 * Username and password handed to TouClientUtility.getAuthorization to build the
		 * Authorization header for the second attempt.
		 */
		private final String AUTH_USER_NAME = "RemoteLink3";
		private final String AUTH_PASSWORD = "<AUTH_PASSWORD>";
		
	
		public CommunicateThread(String url, String request, BrokerInterfaceType type, String conversionItem, String hostAddress, CLibEnum.EncryptionScheme encryptionScheme, byte[] symmetryKey){
			_url = url;
			_request = request;
			_type = type;
			_conversionItem = conversionItem;
			_hostAddress = hostAddress;
			_encryptionScheme = encryptionScheme;
			_symmetricKey = symmetryKey;
		}
		
		
	    @Override
	    public void run() {

	        // Thread.run does nothing here, because the thread was created without a Runnable.
	        super.run();
	        
	        StringBuffer sb = new StringBuffer();
	        Object result = null;
	        boolean blnResult = false;

	        HttpURLConnection con = null;
	        try {
	        	HttpURLConnection con0 = (HttpURLConnection) new URL(_url).openConnection();
	        	con = con0;
	        	con0.setDoInput(true);
	        	con0.setDoOutput(true);
	        	con0.setUseCaches(false);
	        	con0.setInstanceFollowRedirects(false);
	        	con0.setRequestMethod("POST");
	        	if( _encryptionScheme == CLibEnum.EncryptionScheme.XOR){
	        		con0.setRequestProperty("Conversion-item", _conversionItem);
	        	}

	        	// The body is written before connect. getOutputStream already opens the
	        	// connection.
	        	if (_request != null && con0.getDoOutput() == true){
	        		con0.getOutputStream().write(_request.getBytes("UTF-8"));
	        	}
	    		con0.connect();

	        	// When a header value comes back, the request is repeated on a new connection to
	        	// the same URL, with the same settings and body plus Authorization. Otherwise con0
	        	// is used as is.
	        	String digestKey = TouClientUtility.getAuthorization(con0, AUTH_USER_NAME, AUTH_PASSWORD);
	    		if (digestKey != null) {
	            	// 認証情報を付けて同じ要求を送り直す
	            	con = (HttpURLConnection) con0.getURL().openConnection();
		        	con.setDoInput(con0.getDoInput());
		        	con.setDoOutput(con0.getDoOutput());
		        	con.setUseCaches(con0.getUseCaches());
		        	con.setInstanceFollowRedirects(con0.getInstanceFollowRedirects());
		        	con.setRequestMethod(con0.getRequestMethod());
		        	if( _encryptionScheme == CLibEnum.EncryptionScheme.XOR){
		        		con.setRequestProperty("Conversion-item", _conversionItem);
		        	}
		        	con.setRequestProperty("Authorization", digestKey);
		        	if (_request != null && con.getDoOutput() == true){
		        		con.getOutputStream().write(_request.getBytes("UTF-8"));
		        	}
	    		}else{
		        	con = con0;
	    		}
	        		        	
                // For con0, which is already connected, this call has no effect. For the retry
                // connection it opens the link if writing the body did not already.
                con.connect();

				int responseCode = con.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK) {

					InputStream is = new BufferedInputStream(con.getInputStream());
					BufferedReader _in = new BufferedReader(new InputStreamReader(is));
					
					String line;
					// readLine drops line breaks, so a multi-line reply is joined without
					// separators before parsing. The reader uses the default charset, and the text
					// is then re-encoded as UTF-8.
					while( (line = _in.readLine()) != null) {
						sb.append(line);
					}
					InputStream brokerResult = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
					
					switch(_type){
					case GET_ROUTE:
						result = BrokerDataParser.parseRouteInfo(brokerResult, _symmetricKey);
						break;
					case NOTES_NOTIFICATION:
						result = BrokerDataParser.parseNotesNotificationInfo(brokerResult, _symmetricKey);
						break;
					case GET_DEVICE_INFO:
						result = BrokerDataParser.parseGetDeviceInfoInfo(brokerResult);
						// The parser may return null. The HTTP status is recorded only on a
						// non-null result.
						BrokerGetDeviceInfoInfo info = (BrokerGetDeviceInfoInfo)result;
						if (info != null)
							info._httpResult = responseCode;
						break;
					case P2P_CONNECTION:
						result = BrokerDataParser.parseConnectP2pInfo(brokerResult, _symmetricKey);
						break;
					default:
						break;
					}
					blnResult = true;
				} else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND && _type == BrokerInterfaceType.GET_DEVICE_INFO) {
					blnResult = true;
                	BrokerGetDeviceInfoInfo info = new BrokerGetDeviceInfoInfo();
                	result = info;
                	blnResult = true;
                	info._httpResult = responseCode;
				} else {
					// Any other status gives false with a null result. An exception in the try
					// block has the same outcome.
					blnResult = false;
				}
				
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Disconnects the connection last used: the retry connection if one was opened,
				// otherwise con0.
				if (con != null) {
					con.disconnect();
				}
			}
	        
			// Runs on this worker thread. Notes notifications never reach the listener, and a null
			// listener makes the result go unreported.
			if (_listener != null && BrokerInterfaceType.NOTES_NOTIFICATION != _type){
				_listener.onBrokerConnectFinish(blnResult, result);
			}
	    }
	}

	/**
	 * brokerResult is the parser output for the request type, such as BrokerConnectP2pInfo or
	 * BrokerGetDeviceInfoInfo. It is null when result is false.
	 */
	public interface BrokerResultListener{
		public void onBrokerConnectFinish(boolean result, Object brokerResult);
	}
}
