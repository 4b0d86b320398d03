package jp.co.wellavio.touclientlibrary.upnp;

/**
 * One SSDP responder: its address, the LOCATION of its description and the parsed description.
 */
public class RouterInfo {
	public String _internalAddress = null;
	public String _location = null;
	public UpnpDeviceInfo _deviceInfo = null;

	public RouterInfo()
	{
	}
}
