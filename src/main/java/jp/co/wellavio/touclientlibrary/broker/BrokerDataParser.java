/*
 * Parses the broker service's XML replies into result objects. The route, P2P-connect and
 * notification parsers each require a results root and walk its child elements in document order.
 * They decode each value with decryptionString under the current scheme. That scheme starts as
 * BASE64 and changes once an enc_type tag is read. The route parser passes routing and port
 * elements to helpers that order entries by a 1-based attribute. parseGetDeviceInfoInfo instead
 * reads fixed paths with XPath and only trims the values. Every public parser catches any
 * exception, prints its stack trace and returns null.
 */
package jp.co.wellavio.touclientlibrary.broker;

import static jp.co.wellavio.touclientlibrary.CLibEnum.EncryptionScheme.isEnumExist;
import static jp.co.wellavio.touclientlibrary.broker.CommonFunction.isNullOrBlank;
import static jp.co.wellavio.touclientlibrary.broker.CommonFunction.isNumber;
import static jp.co.wellavio.touclientlibrary.utlility.EncryptionUtility.HexStringtoByteArray;
import static jp.co.wellavio.touclientlibrary.utlility.EncryptionUtility.decryption;
import static jp.co.wellavio.touclientlibrary.utlility.TouClientUtility.rot13;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import jp.co.wellavio.touclientlibrary.CLibEnum.EncryptionScheme;
import jp.co.wellavio.touclientlibrary.utlility.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ConnectionzApiの戻り値を解析します。
 */
public class BrokerDataParser
{
    /**
     * ConnectionApiを解析して、各ポート・接続方法情報を解析します。
     * @param xml ConnectionzApiのXMLデータ。
     * @param key 暗号化キー
     * @return {@link BrokerRouteInfo}
     */
    public static BrokerRouteInfo parseRouteInfo(InputStream xml,byte[] key)
    {
        // Counts result_code tags. At least one is required after the loop, and if several appear,
        // the last one's value is the one kept.
        int TagCount = 0;
        BrokerRouteInfo info = null;
        // Created before parsing so each tag's setter can fill it as it is met. Any failure later
        // replaces it with null.
        info = new BrokerRouteInfo();

        try
        {
            // 暗号タイプの初期値は BASE64
            int encryptionScheme = Integer.parseInt(EncryptionScheme.BASE64.toString());
            // ROOT要素の取得
            Element root = getDocumentElement(xml);

            // Only a root element named results is accepted. Any other name aborts the parse, so
            // the method returns null.
            if (!"results".equals(root.getNodeName()))
            {
                throw new Exception("タグ名(results)が不正です。  TagName:" + root.getNodeName());
            }
            if (root.hasChildNodes())
            {
                NodeList nodes = root.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Node node = nodes.item(i);
                    // Whitespace between elements arrives as nodes named "#text" and is skipped.
                    // An XML comment node is named "#comment", so it is not skipped and reaches
                    // the final else, which fails the parse.
                    if (isNullOrBlankTagName(node.getNodeName()))
                    {
                        continue;
                    }
                    else if ("result_code".equals(node.getNodeName()))
                    {
                        // Decoded with the scheme in force at this point. If result_code comes
                        // before enc_type, it is decoded as BASE64 even when the later enc_type
                        // names another scheme.
                        String resultCode = decryptionString(node.getTextContent(), encryptionScheme,key);
                        if (isNullOrBlank(resultCode) || isNumber(resultCode) == false)
                        {
                            throw new Exception("result_codeの値が不正です。  result_code:" + resultCode);
                        }
                        info.setResultCode(Integer.parseInt(resultCode));
                        TagCount++;
                    }
                    else if ("routing".equals(node.getNodeName()))
                    {
                        // Replaces the method list with the decoded method children of routing,
                        // ordered by their priority attribute.
                        setRoutingInfo(info, node, encryptionScheme, key);
                    }
                    else if ("device_address".equals(node.getNodeName()))
                    {
                        //ローカルアドレス
                        String addr = decryptionString(node.getTextContent(), encryptionScheme,key);
                        info.setDirectAddress(addr);
                    }
                    else if ("direct_port".equals(node.getNodeName()))
                    {
                        // true sends the ordered list to setDirectPorts; the ddns_port branch
                        // below passes false and fills setDdnsPorts instead.
                        setPortInfo(info, node, true,encryptionScheme, key);
                    }
                    else if ("ddns_port".equals(node.getNodeName()))
                    {
                        setPortInfo(info, node, false, encryptionScheme, key);
                    }
                    else if ("enc_type".equals(node.getNodeName()))
                    {
                        // The enc_type text is checked raw and never decoded. Once isEnumExist
                        // accepts it, its number becomes the scheme for every later tag in this
                        // loop; earlier tags keep the value they were decoded with.
                        if (isNullOrBlank(node.getTextContent()) ||
                                isEnumExist(node.getTextContent()) == false)
                        {
                            throw new Exception("enc_typeの値が不正です。  enc_type:" + node.getTextContent());
                        }
                        encryptionScheme = Integer.parseInt(node.getTextContent());
                    }
                    else
                    {
                        // Any element name not handled above aborts the whole parse.
                        throw new Exception("タグ名(result_code, routing)が不正です。  TagName:" + node.getNodeName());
                    }
                }
            }
            else
            {
                // A results root with no child nodes at all is rejected.
                throw new Exception("resultsタグ以下にノードが存在しません。");
            }
            if (TagCount < 1)
            {
                throw new Exception("result_codeタグが存在しません。");
            }
        }
        catch (Exception e)
        {
            // Callers get null instead of an exception, so they must null-check the result. The
            // cause is only printed.
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Collects the method children into a map from 0-based priority to decoded text, then copies
     * it into a list in priority order. Example: children priority="2" with text decoding to "tcp"
     * and priority="1" decoding to "udp" give the map {1:tcp, 0:udp}. The resulting list is [udp,
     * tcp].
     */
    private static void setRoutingInfo(
            BrokerRouteInfo info,
            Node node,
            int encryptionScheme,
            byte[] key) throws Exception
    {
        int order = 0;
        ArrayList<String> methods = new ArrayList<String>();
        HashMap<Integer, String> methodMap = new HashMap<Integer, String>();

        // A routing element with no child nodes sets nothing and raises no error. One holding only
        // whitespace passes this check, but then ends with TagCount 0 and throws below.
        if (node.hasChildNodes())
        {
            int TagCount = 0;
            NodeList methodNodes = node.getChildNodes();
            for (int j = 0; j < methodNodes.getLength(); j++)
            {
                Node methodNode = methodNodes.item(j);
                if (isNullOrBlankTagName(methodNode.getNodeName()))
                {
                    continue;
                }
                else if ("method".equals(methodNode.getNodeName()))
                {
                    // The attribute lookup is safe to call here because the name check above
                    // guarantees this node is a method element.
                    Node priority = methodNode.getAttributes().getNamedItem("priority");
                    if (priority == null)
                    {
                        throw new Exception("priority属性が存在していません。");
                    }
                    String prio = priority.getNodeValue();
                    if (isNullOrBlank(prio) || isNumber(prio) == false)
                    {
                        throw new Exception("priority属性値が不正です。  priority:" + prio);
                    }
                    // Priorities below 1 are rejected next, so 0 or a negative value never becomes
                    // a map key.
                    order = Integer.parseInt(prio);
                    if (order < 1)
                    {
                        throw new Exception("priority属性値が不正です。  priority:" + prio);
                    }
                    // Converts the 1-based priority into the 0-based key, so priority 1 is stored
                    // under key 0.
                    order--;
                    String method = null;
                    // A second method with the same priority aborts the parse instead of
                    // overwriting the first.
                    if (methodMap.get(order) != null)
                    {
                        method = decryptionString(
                                methodNode.getTextContent(),
                                encryptionScheme,
                                key);
                        throw new Exception("priority属性値が重複しています。  priority:" + method + ", Text:" + methodMap.get(order) + " : " + method);
                    }
                    method = decryptionString(
                            methodNode.getTextContent(),
                            encryptionScheme,
                            key);
                    methodMap.put(order, method);
                    TagCount++;
                }
                else
                {
                    throw new Exception("タグ名(method)が不正です。  TagName:" + methodNode.getNodeName());
                }
            }
            if (TagCount < 1)
            {
                throw new Exception("methodタグが存在しません。");
            }
            if (methodMap.size() > 0)
            {
                // Walking keys 0 through size-1 accepts only priorities numbered 1, 2, 3 and so on
                // without gaps. Priorities 1 and 3 give size 2, but key 1 is missing, so the
                // method throws.
                for (int i = 0; i < methodMap.size(); i++)
                {
                    String method = methodMap.get(i);
                    if (method == null)
                    {
                        throw new Exception("priority属性値が1からの連番で採番されていません。");
                    }
                    methods.add(method);
                }
                // The list handed to info is in ascending priority order, with index 0 for
                // priority 1.
                info.setMethods(methods);
            }
        }
    }

    /**
     * Same scheme as setRoutingInfo, but keyed by the id attribute of each port child, with each
     * decoded text parsed as an int. direct chooses whether the list goes to the direct or the
     * DDNS ports.
     */
    private static void setPortInfo(
            BrokerRouteInfo info,
            Node node,
            boolean direct,
            int encryptionScheme,
            byte[] key) throws Exception
    {
        int port = 0;
        int order = 0;
        ArrayList<Integer> ports = new ArrayList<Integer>();
        HashMap<Integer, Integer> portMap = new HashMap<Integer, Integer>();

        if (node.hasChildNodes())
        {
            int TagCount = 0;
            NodeList portNodes = node.getChildNodes();
            for (int j = 0; j < portNodes.getLength(); j++)
            {
                Node portNode = portNodes.item(j);
                if (isNullOrBlankTagName(portNode.getNodeName()))
                {
                    continue;
                }
                else if ("port".equals(portNode.getNodeName()))
                {
                    Node prio = portNode.getAttributes().getNamedItem("id");
                    if (prio == null)
                    {
                        throw new Exception("priority属性が存在していません。");
                    }
                    String priority = prio.getNodeValue();
                    if (isNullOrBlank(priority) || isNumber(priority) == false)
                    {
                        throw new Exception("id属性値が不正です。  id:" + priority);
                    }
                    order = Integer.parseInt(priority);
                    if (order < 1)
                    {
                        throw new Exception("priority属性値が不正です。  priority:" + priority);
                    }
                    // Converts the 1-based id to a 0-based key, so id 1 becomes key 0.
                    order--;
                    String p2p = null;
                    // A repeated id aborts the parse instead of overwriting the earlier port.
                    if (portMap.get(order) != null)
                    {
                        p2p = portNode.getTextContent();
                        throw new Exception("id属性値が重複しています。  id:" + (order + 1) + ", Text:" + portMap.get(order) + " : " + p2p);
                    }
                    p2p = decryptionString(
                            portNode.getTextContent(),
                            encryptionScheme,
                            key);
                    // The decoded text must be a decimal integer. Otherwise NumberFormatException
                    // propagates to parseRouteInfo, which returns null.
                    port = Integer.parseInt(p2p);
                    portMap.put(order, port);
                    TagCount++;
                }
                else
                {
                    throw new Exception("タグ名(method)が不正です。  TagName:" + portNode.getNodeName());
                }
            }
            if (TagCount < 1)
            {
                throw new Exception("methodタグが存在しません。");
            }
            if (portMap.size() > 0)
            {
                // As with methods, ids must run 1, 2, 3 without gaps. Ids 1 and 3 leave key 1
                // empty and throw.
                for (int i = 0; i < portMap.size(); i++)
                {
                    Integer val = portMap.get(i);
                    if (val == null)
                    {
                        throw new Exception("priority属性値が1からの連番で採番されていません。");
                    }
                    ports.add(val);
                }
                // Choosing the list here lets one helper serve both direct_port and ddns_port.
                if (direct)
                {
                    info.setDirectPorts(ports);
                }
                else
                {
                    info.setDdnsPorts(ports);
                }
            }
        }
    }

    /**
     * ConnectionzApiのXMLデータを解析して、P2Pアドレス・ポートを取得します。
     * @param xml ConnectionzApiのXMLデータ。
     * @param key 暗号化キー
     * @return {@link BrokerConnectP2pInfo}
     */
    public static BrokerConnectP2pInfo parseConnectP2pInfo(InputStream xml,byte[] key)
    {
        // Counts result_code tags. At least one must appear, or the method returns null.
        int tagKindCount = 0;
        BrokerConnectP2pInfo info = null;
        info = new BrokerConnectP2pInfo();
        try
        {
            // 暗号タイプの初期値は BASE64
            int encryptionScheme = Integer.parseInt(EncryptionScheme.BASE64.toString());
            // ROOT要素の取得
            Element root = getDocumentElement(xml);
            if (!"results".equals(root.getNodeName()))
            {
                throw new Exception("タグ名(results)が不正です。  TagName:" + root.getNodeName());
            }
            if (root.hasChildNodes())
            {
                NodeList nodes = root.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Node node = nodes.item(i);
                    if (isNullOrBlankTagName(node.getNodeName()))
                    {
                        continue;
                    }
                    else if ("result_code".equals(node.getNodeName()))
                    {
                        String resultCode = decryptionString(node.getTextContent(), encryptionScheme,key);
                        if (isNullOrBlank(resultCode) || isNumber(resultCode) == false)
                        {
                            throw new Exception("result_codeの値が不正です。  result_code:" + resultCode);
                        }
                        info.setResultCode(Integer.parseInt(resultCode));
                        tagKindCount++;
                    }
                    else if ("mapped_address".equals(node.getNodeName()))
                    {
                        // The address is read only when the result code already set is 0. If
                        // mapped_address comes before result_code in the document, the check sees
                        // whatever result code the new object started with.
                        if (info.getResultCode() == 0)
                        {
                            // 成功の場合のみ
                            if (isNullOrBlank(node.getTextContent()))
                            {
                                throw new Exception("mapped_portの値が不正です。  mapped_port:" + node.getTextContent());
                            }
                            String val = decryptionString(node.getTextContent(),encryptionScheme,key);
                            info.setAddress(val);
                        }
                    }
                    else if ("mapped_port".equals(node.getNodeName()))
                    {
                        // Same gating as mapped_address: the port is stored only when the result
                        // code read so far is 0.
                        if (info.getResultCode() == 0)
                        {
                            // 成功の場合のみ
                            if (isNullOrBlank(node.getTextContent()))
                            {
                                throw new Exception("mapped_portの値が不正です。  mapped_port:" + node.getTextContent());
                            }
                            String val = decryptionString(node.getTextContent(),encryptionScheme,key);
                            // A decoded value that is not an integer throws NumberFormatException,
                            // which makes the method return null.
                            info.setPort(Integer.parseInt(val));
                        }
                    }
                    else if ("enc_type".equals(node.getNodeName()))
                    {
						if (isNullOrBlank(node.getTextContent()) ||
								isEnumExist(node.getTextContent()) == false)
                        {
							throw new Exception("enc_typeの値が不正です。  enc_type:" + node.getTextContent());
                        }
                        // From here on, later tags are decoded with this scheme; tags already read
                        // keep their earlier decoding.
                        encryptionScheme = Integer.parseInt(node.getTextContent());
                    }
                    else
                    {
                        // Only result_code, mapped_address, mapped_port and enc_type are accepted
                        // under results; any other name fails the parse.
                        throw new Exception("タグ名(result_code, mapped_port)が不正です。  TagName:" + node.getNodeName());
                    }
                }
            }
            else
            {
                throw new Exception("resultsタグ以下にノードが存在しません。");
            }
            if (tagKindCount < 1)
            {
                throw new Exception("result_codeタグが存在しません。");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * 通知APIのXMLデータを解析して、結果コードを取得します。
     * @param xml XMLデータ
     * @param key 暗号化キー
     * @return {@link BrokerNotesNotificationInfo}
     */
    public static BrokerNotesNotificationInfo parseNotesNotificationInfo(InputStream xml, byte[] key)
    {
        // Counts result_code tags; none means the reply is rejected.
        int tagKindCount = 0;
        BrokerNotesNotificationInfo info = null;
        info = new BrokerNotesNotificationInfo();
        try
        {
            // 暗号タイプの初期値は BASE64
            int encryptionScheme = Integer.parseInt(EncryptionScheme.BASE64.toString());
            // ROOT要素の取得
            Element root = getDocumentElement(xml);
            // Same root checks and enc_type handling as the other parsers, but only result_code
            // and enc_type are allowed as children.
            if (!"results".equals(root.getNodeName()))
            {
                throw new Exception("タグ名(results)が不正です。  TagName:" + root.getNodeName());
            }
            if (root.hasChildNodes())
            {
                NodeList nodes = root.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Node node = nodes.item(i);
                    if (isNullOrBlankTagName(node.getNodeName()))
                    {
                        continue;
                    }
                    else if ("result_code".equals(node.getNodeName()))
                    {
                        String resultCode = decryptionString(node.getTextContent(), encryptionScheme,key);
                        if (isNullOrBlank(resultCode) || isNumber(resultCode) == false)
                        {
                            throw new Exception("result_codeの値が不正です。  result_code:" + resultCode);
                        }
                        info.setResultCode(Integer.parseInt(resultCode));
                        tagKindCount++;
                    }
                    else if ("enc_type".equals(node.getNodeName()))
                    {
						if (isNullOrBlank(node.getTextContent()) ||
								isEnumExist(node.getTextContent()) == false)
                        {
							throw new Exception("enc_typeの値が不正です。  enc_type:" + node.getTextContent());
                        }
                        // The new scheme applies only to result_code tags that come after
                        // enc_type.
                        encryptionScheme = Integer.parseInt(node.getTextContent());
                    }
                    else
                    {
                        throw new Exception("タグ名(enc_type, result_code)が不正です。  TagName:" + node.getNodeName());
                    }
                }
            }
            else
            {
                throw new Exception("resultsタグ以下にノードが存在しません。");
            }
            if (tagKindCount < 1)
            {
                throw new Exception("result_codeタグが存在しません。");
            }
        }
        catch (Exception e)
        {
            // Any failure, including a decoding error, yields null rather than a partly filled
            // object.
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * BrokerApiから取得した情報を解析します。
     * @param xml XMLデータ
     * @return {@link BrokerGetDeviceInfoInfo}
     */
    public static BrokerGetDeviceInfoInfo parseGetDeviceInfoInfo(InputStream xml)
    {
        // Starts with the constructor defaults, -1 and null. Fields whose tags are missing or
        // empty keep those values.
        BrokerGetDeviceInfoInfo info = new BrokerGetDeviceInfoInfo();

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DTDを受け付けない (外部エンティティ対策)
            try
            {
                // If the parser rejects this feature, the exception is swallowed and the default
                // settings stay in use.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
                // 未対応のパーサではそのまま続行する
            }
            DocumentBuilder	builder	= factory.newDocumentBuilder();
            // Takes no key and decodes nothing. Values are read as plain text, except
            // config/rl3/info, which has its own decoding below.
            Document doc = builder.parse(xml);

            XPathFactory xFactory = XPathFactory.newInstance();
            XPath path = xFactory.newXPath();

            // XPath文字列
            String xpathResultCode = "/results/result_code/text()";
            // A string XPath evaluation of a path that matches nothing returns "", so a missing
            // tag ends up in the isEmpty checks below rather than as null.
            String xpathProtocolMethod = "/results/routing/text()";
            String xpathLocalAddress = "/results/ipv4_local_address/text()";
            String xpathLocalPorts = "/results/direct_port/text()";
            String xpathGrobalAddress = "/results/ipv4_global_address/text()";
            String xpathddnsPorts = "/results/ddns_port/text()";
            String xpathLocalP2pPort = "/results/local_p2p_port/text()";
            String xpathGlobalP2pPort = "/results/global_p2p_port/text()";
            String xpathP2pPort = "/results/p2p_port/text()";
            String xpathConfigRl3Info = "/results/config/rl3/info/text()";

            // 正規表現パターン
            String regex = "^[\\s　]*";
            // Java's \s does not match the full-width space U+3000, so the two patterns list it
            // explicitly. Together they strip leading and trailing ASCII and full-width whitespace
            // from each value.
            String regex2 = "[\\s　]*$";

            // XMLから情報を抜き出す
            String resultCode = path.evaluate(xpathResultCode, doc).replaceAll(regex,"").replaceAll(regex2, "");
            String protocolMethodString = path.evaluate(xpathProtocolMethod, doc).replaceAll(regex,"").replaceAll(regex2, "");
            String localAddress = path.evaluate(xpathLocalAddress, doc).replaceAll(regex,"").replaceAll(regex2, "");
            String localPortsString = path.evaluate(xpathLocalPorts, doc).replaceAll(regex, "").replaceAll(regex2, "");
            String grobalAddress = path.evaluate(xpathGrobalAddress, doc).replaceAll(regex,"").replaceAll(regex2, "");
            String ddnsPortsString = path.evaluate(xpathddnsPorts, doc).replaceAll(regex, "").replaceAll(regex2, "");
            String localP2pPort = path.evaluate(xpathLocalP2pPort, doc).replaceAll(regex, "").replaceAll(regex2, "");
            String globalP2pPort = path.evaluate(xpathGlobalP2pPort, doc).replaceAll(regex, "").replaceAll(regex2, "");
            String p2pPort = path.evaluate(xpathP2pPort, doc).replaceAll(regex, "").replaceAll(regex2, "");
            String configRl3Info = path.evaluate(xpathConfigRl3Info, doc).replaceAll(regex, "").replaceAll(regex2, "");

            // resultCode
            if (resultCode.isEmpty() == false)
            {
                // A non-numeric result code throws NumberFormatException, and the method returns
                // null.
                info._resultCode = Integer.parseInt(resultCode);
            }
            if (protocolMethodString.isEmpty() == false)
            {
                // 接続順番
                info._methods = new ArrayList<String>();
                // The routing value is a "+"-joined list kept in its written order: "tcp+udp"
                // gives [tcp, udp].
                for (String method : protocolMethodString.split("\\+"))
                {
                    info._methods.add(method);
                }
            }
            if (localAddress.isEmpty() == false)
            {
                // localAddress
                info._localAddress = localAddress;
            }
            if (grobalAddress.isEmpty() == false)
            {
                // grobalAddress
                info._grobalAddress = grobalAddress;
            }
            if (localPortsString.isEmpty() == false)
            {
                // ローカルポート
                info._localPorts = new ArrayList<Integer>();
                for (String port : localPortsString.split("\\+"))
                {
                    // Each "+"-separated piece must parse as an int. "80+8080" gives [80, 8080],
                    // while "80++8080" yields an empty piece, fails to parse, and makes the method
                    // return null.
                    info._localPorts.add(Integer.parseInt(port));
                }
            }
            if (ddnsPortsString.isEmpty() == false)
            {
                info._ddnsPorts = new ArrayList<Integer>();
                for (String port : ddnsPortsString.split("\\+"))
                {
                    info._ddnsPorts.add(Integer.parseInt(port));
                }
            }
            if (localP2pPort.isEmpty() == false)
            {
                info._localP2pPort = Integer.parseInt(localP2pPort);
            }
            if (globalP2pPort.isEmpty() == false)
            {
                info._globalP2pPort = Integer.parseInt(globalP2pPort);
            }
            if (p2pPort.isEmpty() == false)
            {
                info._p2pPort = Integer.parseInt(p2pPort);
            }
            if (configRl3Info.isEmpty() == false)
            {
                // Undoes rot13 first, then Base64. The resulting bytes become a String in the
                // platform default charset.
                info._configRl3Info = new String(Base64.decode(rot13(configRl3Info)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * 文字列を復号します。
     * @param key 暗号化キー
     * @param encryptionScheme 暗号化スキーム
     * @param value 暗号化文字列。
     * @return 暗号化されていない文字列
     * @throws IOException
     */
    private static String decryptionString(String value,int encryptionScheme,byte[] key) throws IOException
    {
        // Null or empty input returns "" without decoding, so the callers' blank checks reject it.
        if(value == null || value.length() == 0)
        {
            return "";
        }
        // The int scheme is turned back into its enum through its decimal string form.
        EncryptionScheme scheme = EncryptionScheme.convertEncryptionScheme(String.valueOf(encryptionScheme));
        switch (scheme)
        {
            case XOR:
                 // XOR: the value is read as hex text, turned into bytes, passed to decryption
                 // with the key, and the result becomes a String in the platform default charset.
                 value = new String(decryption(
                    key,
                    HexStringtoByteArray(value)));
                break;
            case BASE64:
                // BASE64: the decoded bytes are read as UTF-8.
                byte[] buff = Base64.decode(value);
                value = new String(buff, "UTF-8");
                break;
            // Any other scheme returns the text unchanged.
            default:
                break;
        }
        return value;
    }

    /**
     * Parses the whole stream and returns its root element. Parse and I/O errors propagate to the
     * calling parser, which returns null.
     */
    private static Element getDocumentElement(InputStream xml) throws Exception
    {
        Element root = null;
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
        // DTDを受け付けない (外部エンティティ対策)
        try
        {
            // If the parser rejects this feature, parsing continues with the default settings.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            // 未対応のパーサではそのまま続行する
        }
        builder = factory.newDocumentBuilder();
        Document doc = builder.parse(xml);
        root = doc.getDocumentElement();
        return root;
    }

    /**
     * Returns true for blank names and for "#text" nodes, so callers skip whitespace text between
     * elements.
     */
    private static boolean isNullOrBlankTagName(final String tag) throws Exception
    {
        if(isNullOrBlank(tag) 
                || "#text".equals(tag))
        {
            return true;
        }
        return false;
    }
}
