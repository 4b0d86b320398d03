package jp.co.wellavio.touclientlibrary.upnp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the GetExternalIPAddress SOAP reply; keeps the text of NewExternalIPAddress.
 */
public class GetExternalIPAddressParser extends DefaultHandler{

	private boolean _isAddress = false;
	private StringBuilder _address = null;

	/**
	 * Null when the reply had no NewExternalIPAddress element.
	 */
	public String getExternalIPAddress()
	{
		return _address == null ? null : _address.toString().trim();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// The element may carry a namespace prefix, e.g. "u:NewExternalIPAddress".
		if (qName.equals("NewExternalIPAddress") || qName.endsWith(":NewExternalIPAddress")) {
			_isAddress = true;
			_address = new StringBuilder();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		_isAddress = false;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (_isAddress) {
			_address.append(ch, start, length);
		}
	}
}
