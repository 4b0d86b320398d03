/*
 * Plain holder filled by DeviceDescriptionParser and UpnpClient; service types and control URLs
 * are paired by index.
 */
package jp.co.wellavio.touclientlibrary.upnp;

import java.util.ArrayList;

/**
 * UPnP device info
 *
 */
public class UpnpDeviceInfo {
	public String _baseUrl = null;
	public String _vendor = null;
	public String _router = null;
	public ArrayList<String> _services = new ArrayList<String>();
	public ArrayList<String> _controlUrl = new ArrayList<String>();
	public ArrayList<String> _externalAddress = new ArrayList<String>(); 
	public String _lanAddress = null;
	
	public UpnpDeviceInfo()
	{
	}
	
	/**
	 * Skips null and empty entries and returns "" when none remain, so callers never receive null.
	 */
	public String getExternalAddress()
	{
		for(String ret: _externalAddress)
		{
			if(ret != null && ret.length() != 0)
			{
				return ret;
			}
		}
		return "";
	}
}
