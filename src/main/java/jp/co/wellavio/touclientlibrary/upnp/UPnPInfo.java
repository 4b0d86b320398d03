/*
 * Holds a router's mapped external address with its vendor and model names. Instances come only
 * from getInstance, which returns null for a null or empty address. The constructors and the
 * vendor and model setters turn null into "", so those two getters never return null.
 */
package jp.co.wellavio.touclientlibrary.upnp;

/**
 * ROUTER UPnP info
 *
 */
public class UPnPInfo {
	private UPnPInfo(String mappedAddress, String routerVendorName, String routerModelName)
	{
		_mappedAddress = null;
		_router_vendor_name = "";
		_router_model_name = "";
		// Goes through the setters so that null names become "".
		setMappedAddress(mappedAddress);
		setRouterVendorName(routerVendorName);
		setRouterModelName(routerModelName);
	}
	private UPnPInfo(String mappedAddress)
	{
		_mappedAddress = null;
		_router_vendor_name = "";
		_router_model_name = "";
		_mappedAddress = mappedAddress;
	}
	
	protected String _mappedAddress = null;
	
	protected String _router_vendor_name = "";
	
	protected String _router_model_name = "";

	public String getMappedAddress() {
		return _mappedAddress;
	}

	public void setMappedAddress(String mappedAddress) {
		this._mappedAddress = mappedAddress;
	}

	public String getRouterVendorName() {
		return _router_vendor_name;
	}

	public void setRouterVendorName(String routerVendorName) {
		this._router_vendor_name = routerVendorName != null ? routerVendorName : "";
	}

	public String getRouterModelName() {
		return _router_model_name;
	}

	public void setRouterModelName(String routerModelName) {
		this._router_model_name = routerModelName != null ? routerModelName : "";
	}
	
	
	/**
	 * Passes null names, which end up stored as "".
	 */
	public static UPnPInfo getInstance(String mappedAddress)
	{
		return getInstance(mappedAddress, null, null);
	}
	public static UPnPInfo getInstance(String mappedAddress, String routerVendorName, String routerModelName)
	{
		// A null or empty address yields no instance at all rather than an empty one.
		if(mappedAddress == null || mappedAddress.isEmpty())
		{
			return null;
		}
		return new UPnPInfo(mappedAddress, routerVendorName, routerModelName);
	}
}
