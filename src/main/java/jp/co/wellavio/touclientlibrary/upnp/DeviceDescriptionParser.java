/*
 * Turns a UPnP root device description into an UpnpDeviceInfo as a SAX handler. startDocument
 * resets the flags and allocates two 16-slot arrays. startElement raises a flag for an element of
 * interest, characters takes the next text chunk under that flag, and a closing device tag ends
 * the WANConnectionDevice section. serviceType and controlURL text is kept only inside that
 * section, so both arrays fill in step. endDocument makes each control URL absolute through
 * convertControlUrl and copies both arrays into the result's lists.
 */
package jp.co.wellavio.touclientlibrary.upnp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceDescriptionParser extends DefaultHandler{

	/**
	 * Recreated by startDocument, so getDeviceInfo returns null until parsing has begun.
	 */
	private UpnpDeviceInfo _deviceInfo = null;
	/**
	 * Description URL that convertControlUrl falls back on when URLBase is missing or not http;
	 * that method may shorten it in place.
	 */
	private String _locationUrl = null;
	private boolean _isUrlBase = false;
	/**
	 * True from a deviceType text equal to the WANConnectionDevice URN until the next closing
	 * device tag; it gates serviceType and controlURL.
	 */
	private boolean _isNeedDeviceType = false;
	private boolean _isDeviceType = false;
	private boolean _isService = false;
	private boolean _isFriendlyName = false;
	private boolean _isManufacturer = false;
	private boolean _isControlURL = false;
	/**
	 * Next free slot in _service (_index1) and in _control (_index2).
	 */
	private int _index1 = 0;
	private int _index2 = 0;
	/**
	 * Slots are filled from index 0 without gaps, so the used entries form a prefix followed by
	 * nulls.
	 */
	private String[] _service = null;
	private String[] _control= null;
	public UpnpDeviceInfo getDeviceInfo()
	{
		return _deviceInfo;
	}
	
	public DeviceDescriptionParser(String locationUrl){
		super();
		_locationUrl = locationUrl;
	}
	/**
	 * 解析
	 *
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		_deviceInfo = new UpnpDeviceInfo();
		_isUrlBase = false;
		_isNeedDeviceType = false;
		_isDeviceType = false;
		_isService = false;
		_isFriendlyName = false;
		_isManufacturer = false;
		_isControlURL = false;
		_index1 = 0;
		_index2 = 0;
		_service = new String[16];
		_control = new String[16];
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		// Stops at the first null because control URLs occupy a gap-free prefix of the array.
		for(int i=0;i<_control.length;i++)
		{
			if(_control[i] != null)
			{
				_control[i] = convertControlUrl(_control[i]);
			}
			else
			{
				break;
			}	
		}
		_deviceInfo._services.clear();
		_deviceInfo._controlUrl.clear();
		// Entries at the same index i stay paired in the two lists; getExternalIpAddr looks up the
		// control URL by the service's index.
		for(int i=0;i<_control.length;i++)
		{
			if(_service[i] != null)
			{
				_deviceInfo._services.add(_service[i]);
			}
			if(_control[i] != null)
			{
				_deviceInfo._controlUrl.add(_control[i]);
			}
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		super.startElement(namespaceURI, localName, qName, atts);
        // Only flags are set here; the element text is read later in characters.
        if("URLBase".equals(qName))
        {
        	_isUrlBase = true;
        }
		else if("deviceType".equals(qName))
		{
			_isDeviceType = true;
		}
		else if("friendlyName".equals(qName))		
		{
			_isFriendlyName = true;			
		}
		else if("manufacturer".equals(qName))
		{
			_isManufacturer = true;
		}
		else if("serviceType".equals(qName))
		{
			if(_isNeedDeviceType){
				_isService = true;
			}
		}
		else if("controlURL".equals(qName))
		{
			if(_isNeedDeviceType){
				_isControlURL = true;
			}
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		super.endElement(uri, localName, qName);
		// The WANConnectionDevice's own closing tag ends the section, so serviceType and
		// controlURL of any later device are ignored.
		if("device".equals(qName))
		{
			_isNeedDeviceType = false;
			_isDeviceType = false;
			_isService = false;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String str = new String(ch, start, length);

        // Each flag is cleared once its text is taken, so later text, such as whitespace between
        // tags, cannot overwrite the value.
        if(_isUrlBase)
        {
        	_deviceInfo._baseUrl = str;
    		_isUrlBase = false;
        }
		// Needs an exact match of the whole chunk; a partial or differently versioned type does
		// not open the section.
		if(_isDeviceType && "urn:schemas-upnp-org:device:WANConnectionDevice:1".equals(str))
		{
			_isNeedDeviceType = true;
		}
		if(_isService)
		{
			_service[_index1++] = str;
			_isService = false;
		}
		// friendlyName becomes _router and manufacturer becomes _vendor; the null check keeps the
		// first value met in the document.
		if(_isFriendlyName && _deviceInfo._router == null)
		{
			_deviceInfo._router= str;
			_isFriendlyName = false;
		}
		if(_isManufacturer && _deviceInfo._vendor == null)
		{
			_deviceInfo._vendor= str;
			_isManufacturer = false;
		}
		if(_isControlURL)
		{
			_control[_index2++] = str;
			_isControlURL = false;
		}
	}

	/**
	 * /gateconn.html, upnp/control1 etc. => http://xxxxxx/xxx
	 */
	protected String convertControlUrl(String src)
	{
		String ret = src;
		if(!src.startsWith("http://"))
		{
			if(_deviceInfo._baseUrl != null && _deviceInfo._baseUrl.startsWith("http://"))
			{
				if(_deviceInfo._baseUrl.endsWith("/") && src.startsWith("/"))
				{
					ret = _deviceInfo._baseUrl.substring(0, _deviceInfo._baseUrl.length()-1) + src;
				}
				else if(!_deviceInfo._baseUrl.endsWith("/") && !src.startsWith("/"))
				{
					ret = _deviceInfo._baseUrl + "/" + src;
				}
				else
				{
					ret = _deviceInfo._baseUrl + src;
				}
			}
			else if(_locationUrl.endsWith(".xml"))
			{
				String[] spt = _locationUrl.split("/");
				if(spt.length >= 3)
				{
					String base =  spt[0] + "//" + spt[2];
					if(src.startsWith("/"))
					{
						ret = base + src;
					}
					else
					{
						ret = base + "/" + src;
					}
				}
				else
				{
					ret = _locationUrl + src;
				}
			}
			else
			{
				if(_locationUrl.lastIndexOf("/") < _locationUrl.lastIndexOf("."))
				{
					_locationUrl = _locationUrl.substring(0, _locationUrl.lastIndexOf("/"));
				}
				if(_locationUrl.endsWith("/") && src.startsWith("/"))
				{
					ret = _locationUrl.substring(0, _locationUrl.length()-1) + src;
				}
				else if(!_locationUrl.endsWith("/") && !src.startsWith("/"))
				{
					ret = _locationUrl + "/" + src;
				}
				else
				{
					ret = _locationUrl + src;
				}
			}
		}
		return ret;
	}
}
