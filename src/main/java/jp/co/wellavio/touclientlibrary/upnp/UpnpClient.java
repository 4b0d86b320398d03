/*
 * Finds UPnP Internet gateway devices on the local network and reports the external address of the
 * one acting as default gateway. initialize must come first; collect then starts an
 * UpnpInfoCollectThread. That thread runs the SSDP search in mSearch, fetches and parses each
 * responder's description with getDeviceDescription, and asks each WAN connection service for its
 * address through postExternalIpAddr. It ends by calling the listener on the worker thread,
 * passing the gateway's data or nulls. collectCancel clears the listener reference that the worker
 * checks before calling back.
 */
package jp.co.wellavio.touclientlibrary.upnp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

/**
 * UPnP処理クラス
 *
 */
public class UpnpClient{

	public static interface UpnpClientListener {
		/**
		 * LANAddress is the host of the description URL, vendor is the manufacturer and router is
		 * the friendlyName, all read from the description.
		 */
		void didUpnpInfoCollectFinish(String mappedAddress, String LANAddress, String vendor, String router);
	}
	
	protected final String MAPPING_COMMENT = "TouClient";
	protected UpnpClientListener _listener = null;
	protected String _localIpAddr = null;
	protected String _externalIpAddr = null;
	protected RouterInfo _routerInfo = null;
	protected boolean _initialized = false;
	protected boolean _cancel = false;
	public UpnpClient()
	{
		super();
	}
    public RouterInfo getRouterInfo()
    {
    	return _routerInfo;
    }
	protected class UpnpInfoCollectThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			String mapped = null;
			String lan = null;
			// Keyed by the IP address of each SSDP responder, one entry per address.
			HashMap<String, RouterInfo> result = mSearch();
			//get xml description of each device
			for(String url: result.keySet())
			{
		    	RouterInfo r = result.get(url);
		    	// A failed fetch or parse gives null and the device is skipped, so it can never
		    	// match the gateway below.
		    	r._deviceInfo = getDeviceDescription(r._location);
		    	if(r._deviceInfo == null)
		    	{
		    		continue;
		    	}
		    	getExternalIpAddr(r._location, r._deviceInfo);
		    	result.put(url, r);
			}
			// The gateway address is compared as text with the responder addresses used as keys.
			String connAddr = TouClientUtility.getDefaultGatewayIPv4(null);
			if(connAddr != null && !connAddr.isEmpty())
			{
				for(String url: result.keySet())
				{
					if(url.equals(connAddr))
					{
				    	RouterInfo r = result.get(url);
				    	if(r._deviceInfo != null)
				    	{
					    	// getExternalAddress gives "" rather than null when no address was
					    	// obtained, so mapped may be empty here.
					    	mapped = r._deviceInfo.getExternalAddress();
							lan = r._deviceInfo._lanAddress;
							if(_listener != null)
							{
								_listener.didUpnpInfoCollectFinish(mapped, lan, r._deviceInfo._vendor, r._deviceInfo._router);
							}
							return;
				    	}
					}
				}
			}
			// Reached when no responder matches the default gateway or it has no description; the
			// listener then receives only nulls.
			if(_listener != null)
			{
				_listener.didUpnpInfoCollectFinish(mapped, lan, null, null);
			}
		}
	}
	
	public void initialize(UpnpClientListener listener)
	{
		_listener = listener;
		// Also checked by collect: a null local address makes collect return false.
		_localIpAddr = TouClientUtility.getLocalIpAddress();
		_externalIpAddr = null;
		_routerInfo = null;
		_cancel = false;
		_initialized = true;
	}

	/**
	 * Returns true as soon as the worker starts; results arrive only through the listener.
	 */
	public boolean collect()
	{
		//Worker
		if(_initialized && _localIpAddr != null)
		{
			UpnpInfoCollectThread t = new UpnpInfoCollectThread();
			t.start();
		}
		else
		{
			return false;
		}
	    return true;
	}
	public void collectCancel()
	{
		_cancel = true;
		_listener = null;
	}
	
	/**
     * SSDP search of UPnP devices<br>
     * 
     * SSDP search of UPnP devices on your local network
     * 
     * @return map of responder address to RouterInfo (e.g. _location = "http://192.168.5.1:50805/igddesc.xml")
     */
	protected HashMap<String, RouterInfo> mSearch() {
		HashMap<String, RouterInfo> upnpDevs = new HashMap<String, RouterInfo>();

		// Asks only for InternetGatewayDevice; MX: 2 allows responders up to 2 seconds, matching
		// the 2000 ms window below.
		String PROTOCOL_SEARCH = "M-SEARCH * HTTP/1.1\r\nHost: 239.255.255.250:1900\r\nMan: \"ssdp:discover\"\r\nMX: 2\r\nST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n";
		MulticastSocket sock = null;
		

		try {
			// Bound to the local address on an ephemeral port (0), which is where the unicast
			// replies arrive.
			sock = new MulticastSocket(new InetSocketAddress(TouClientUtility.getLocalIpAddress(), 0));

			// The system property tcl.ssdp.address can replace the multicast group; the port stays
			// 1900.
			String host = System.getProperty("tcl.ssdp.address", "239.255.255.250");
			int port = 1900;
			InetAddress addr = InetAddress.getByName(host);

			byte[] response = new byte[32768];
			byte[] buf = PROTOCOL_SEARCH.getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, addr, port);

			sock.send(packet);

			// The 1 s timeout lets the loop re-check its 2 s deadline; a receive started just
			// before the 2 s mark can stretch the search to about 3 s.
			sock.setSoTimeout(1000);
			String data;

			long start = System.currentTimeMillis();
			long current = System.currentTimeMillis();
			while ((current - start ) < 2000L) {
				try {
					packet = new DatagramPacket(response, response.length);
					sock.receive(packet);
				} catch (SocketTimeoutException ste) {
					current = System.currentTimeMillis();
					continue;
				}
				String srcAddr = packet.getAddress().getHostAddress();
				// Only the first reply from each address is kept; repeat replies are skipped.
				if(upnpDevs.containsKey(srcAddr))
				{
					current = System.currentTimeMillis();
					continue;
				}
				data = new String(packet.getData(), "UTF-8");
				// pick up the LOCATION header of the response

				String[] spt = data.split("\r\n");
				for(int i=0; i<spt.length; i++)
				{
					if(spt[i].toUpperCase(Locale.getDefault()).contains("LOCATION:"))
					{
						String location = spt[i].substring("LOCATION:".length()).trim();
						RouterInfo r = new RouterInfo();
						r._internalAddress = srcAddr;
						r._location = location;
						// Replies without a LOCATION line are not recorded.
						upnpDevs.put(srcAddr, r);
						break;
					}
					
				}
				current = System.currentTimeMillis();
			}
		} catch (SocketException e) {
			// Errors are only printed; whatever was collected before the failure is still
			// returned, possibly an empty map.
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(sock != null) {sock.close();}
		}
		return upnpDevs;
	}
	/**
	 * get device description, the root desc xml at the given location
	 * 
	 * @note
	 * serviceType and controlURL are taken only from the device of
	 * type "urn:schemas-upnp-org:device:WANConnectionDevice:1"
	 */
	protected UpnpDeviceInfo getDeviceDescription(String location)
	{
		HttpURLConnection conn = null;
		String xmlString = null;
		try
		{
			URL url;
			url = new URL(location);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			// Redirects are not followed, so a description that has moved counts as a failure.
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(false);
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer sb = new StringBuffer();
			while((line = in.readLine()) != null)
			{
				sb.append(line);
				// Lines are joined with '\r', so line breaks inside text values reach the parser
				// as '\r'.
				sb.append('\r');
			}
        	in.close();
        	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Turns off external entities where the parser supports it; if not, the exception
				// is ignored and parsing goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}
			SAXParser saxParser = factory.newSAXParser();
			// The location is passed so that relative control URLs can be resolved against it.
			DeviceDescriptionParser handler = new DeviceDescriptionParser(location);
			xmlString = sb.toString().trim();
			saxParser.parse(new ByteArrayInputStream(xmlString.getBytes("utf-8")), handler);
			UpnpDeviceInfo info = handler.getDeviceInfo();
			info._lanAddress = url.getHost();
			
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Works by index, since service i goes with control URL i, and appends each address obtained
	 * to _externalAddress. For example "urn:schemas-upnp-org:service:WANIPConnection:1" splits so
	 * that spt[3] is "WANIPConnection".
	 */
	protected void getExternalIpAddr(String location, UpnpDeviceInfo deviceInfo)
	{
        int index = 0;  
        for (String service : deviceInfo._services) { 
        	if(service == null)
        	{
        		break;
        	}
            String[] spt = deviceInfo._services.get(index).split(":");
            if (spt[3].equals("WANPPPConnection") || spt[3].equals("WANIPConnection"))  
            {  
            	String ext = postExternalIpAddr(deviceInfo._controlUrl.get(index), deviceInfo._services.get(index), "GetExternalIPAddress");
            	if(ext != null)
            	{
    	            deviceInfo._externalAddress.add(ext);  
            	}
            }  
            index++;  
        }  

	}
    /** 
     * Get external address that router has mapped to<br> 
     * 
     * Sends a SOAP request to the control URL of the router and parses the reply. 
     * 
     * @return the external address, or null if unsuccessfull 
     */  
	public String postExternalIpAddr(String controlUrl, String serviceType, String action)
	{
 
		HttpURLConnection conn = null;
		InputStream is = null;
		String ret = null;
		try {
			URL url = new URL(controlUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");

			// For example
			// "\"urn:schemas-upnp-org:service:WANIPConnection:1#GetExternalIPAddress\"", with
			// quotes included.
			conn.setRequestProperty("SOAPAction", "\"" + serviceType  + "#" + action + "\"");

			// The action element is empty and namespaced by the service type; GetExternalIPAddress
			// takes no arguments.
			String body =
					"<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
					"<s:Envelope s:encodingstyle=\"http://schemas.xmlsoap.org/soap/encoding/\"" +
					"xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<s:Body><u:" + action + " xmlns:u=\"" + serviceType + "\"/></s:Body></s:Envelope>";
			conn.setRequestProperty("content-type", "text/xml; charset=\"utf-8\"");

			conn.setDoOutput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);

			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());

			out.write(body);
			out.flush();
			out.close();
			is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line = "";
			StringBuffer sb = new StringBuffer();
        	while((line = in.readLine()) != null)
        	{
        		sb.append(line);
        		sb.append('\r');
        	}
        	in.close();
        	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}
			SAXParser saxParser = factory.newSAXParser();
			// The reply is parsed by GetExternalIPAddressParser, and its result is returned.
			GetExternalIPAddressParser handler = new GetExternalIPAddressParser();
			String xmlString = sb.toString().trim();
			saxParser.parse(new ByteArrayInputStream(xmlString.getBytes("utf-8")), handler);
			ret = handler.getExternalIPAddress();
        	
		} catch (Exception e) {
			// Any failure leaves ret null, so getExternalIpAddr adds nothing for that service.
			e.printStackTrace();
		} finally {
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return ret;
	}	// </postExternalIpAddr>
}
