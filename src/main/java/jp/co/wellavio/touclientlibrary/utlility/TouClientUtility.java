/*
 * Collects static network and text helpers: resolving a host to its first IPv4 address, reading
 * the public IPv4 address from a web page, finding the local IPv4 address with an optional prefix
 * length, and finding the default gateway. The gateway comes from Android reflection or from
 * parsing netstat output, depending on the platform flags in TouClientLibrary_Config.
 * getAuthorization builds a Digest Authorization header from a 401 response, using
 * splitAuthFields, strip and a private lowercase hex encoder. rot13 and rot47 are independent
 * character rotations. HEX_LOOKUP is the only shared state and is constant.
 */
package jp.co.wellavio.touclientlibrary.utlility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.wellavio.touclientlibrary.TouClientLibrary_Config;

public class TouClientUtility {

	/**
	 * 非インスタンス化クラス設定
	 * This is the Constructor.
	 */
	private TouClientUtility() {
	}

	/**
	 * 指定したホスト情報に対するIPv4が存在しない場合、例外を返す。存在した場合は、最初のIPv4を返す。
	 * @param host IPアドレス
	 * @return 正常に設定された場合はInetAddress型を代入したものを返す。
	 * @throws UnknownHostException UnknownHostException例外
	 */
	public static InetAddress getByNameIPv4(String host) throws UnknownHostException {
		// getAllByName can list IPv6 addresses first, so the loop skips to the first Inet4Address.
		// If none exists, an UnknownHostException with an empty message is thrown.
		for (InetAddress addr : InetAddress.getAllByName(host))
			if (addr instanceof Inet4Address)
				return addr;
		throw new UnknownHostException("");
	}

	/**
	 * IP確認ページからグローバルIPv4アドレスを取得する
	 * @return 取得できた場合はglobal ipアドレスを返す。失敗時はnullを返す。
	 */
	public static String getGlobalIPv4() {
		URL obj = null;
		HttpURLConnection connection = null;
		String globalIPAddress = null;
		try {
			obj = new URL("https://checkip.example/cgi-bin/ddns/check_ip.cgi");
			connection = (HttpURLConnection) obj.openConnection();
			connection.setRequestMethod("GET");
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				ByteBuffer bb = ByteBuffer.allocate(16*1024);
				InputStream in = connection.getInputStream();
				for (;;) {
					// Reads until end of stream into the 16 KiB backing array, advancing the
					// position by the number of bytes read.
					int len = in.read(bb.array(), bb.position(), bb.limit() - bb.position());
					if (-1 == len) break;
					bb.position(bb.position() + len);
				}
				in.close();
				bb.flip();
				// The whole array is decoded with the default charset, and the regex takes the
				// first dotted quad after the label. If nothing matches, the result stays null.
				String html = new String(bb.array());
				Pattern networkBlank = Pattern.compile("Current IP Address:(\\d+\\.\\d+\\.\\d+\\.\\d+)");
				Matcher match = networkBlank.matcher(html);
				if (match.find()) {
					if (1 <= match.groupCount())
						globalIPAddress = match.group(1);
				}
			}
		} catch (UnknownHostException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs on every path. A failed DNS lookup returns null silently, while
			// other I/O errors are printed and also return null.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return globalIPAddress;
	}
	/**
	 * • 自分自身のIPアドレス取得
	 * @return [IPアドレス]を取得する。失敗時はnullを返す
	 */
	public static String getLocalIpAddress() {
		// Returns the bare address with no prefix suffix.
		return getLocalIPv4WithMask(false, false);
	}
	/**
	 * 自分自身のIPv4アドレスを取得する
	 * @param withMask trueの場合は「/プレフィックス長」を付加する
	 * @param byclass trueの場合はアドレスクラスからプレフィックス長を決める
	 * @return IPアドレス文字列を返す。失敗時はnullを返す
	 */
	public static String getLocalIPv4WithMask(boolean withMask, boolean byclass) {
		/*
		 * UDPにダミーCONNECTして
		 * 自分自身のIPv4アドレスを特定する。
		 */
	    InetAddress addr = null;
	    DatagramSocket socket = null;
	    try {
			socket = new DatagramSocket();
			// Connecting a UDP socket sends no packet, but it makes the OS pick the route and
			// therefore the local address used to reach the target.
			socket.connect(new InetSocketAddress("192.0.2.0", 1024));
			addr = socket.getLocalAddress();
			if (null == addr) addr = Inet4Address.getLocalHost();
		} catch (UnknownHostException e) {
		} catch (SocketException e) {
		} finally {
			if (null != socket) socket.close();
		}
		if (null == addr) return null;
		// Non-IPv4, wildcard and loopback results all yield null, so callers only see a routable
		// IPv4 string.
		if (!(addr instanceof Inet4Address)) return null;
		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress()) return null;
		String maskaddrString = addr.getHostAddress();
		String bitmask = "";
		if (withMask) {
			if (byclass) {
				/*
				 * フラグがTrueの場合はサブネットまで求めない。
				 * 
				 * クラス分けだけでなんとかする。
				 */
				int i32 = ByteBuffer.wrap(addr.getAddress()).getInt();
				// These checks follow the classful address ranges. A leading 0 bit (first octet
				// 0–127) gives /8, bits 10 (128–191) give /16, and bits 110 (192–223) give /24.
				// Any other address keeps an empty suffix.
				if (! (0 != (0x80000000 & i32))) bitmask = "/8";
				if (0x80000000 == (0xC0000000 & i32)) bitmask = "/16";
				if (0xC0000000 == (0xE0000000 & i32)) bitmask = "/24";
			} else {
				/*
				 * 自分自身のIPv4アドレスでネットワークインターフェースを列挙し、
				 * 自分のいるインターフェースのプレフィックス長を取得する
				 */
				try {
					Enumeration<NetworkInterface> nieles = NetworkInterface.getNetworkInterfaces();
					/*
					 * 目的のインターフェースを見つけたら
					 * このフラグをfalseにする
					 */
					boolean requesting = true;
					// The scan stops at the first interface address equal to addr. If none
					// matches, or enumeration throws, the address is returned without a suffix.
					while ((requesting) && (nieles.hasMoreElements())) {
						NetworkInterface ni = nieles.nextElement();
						Iterator<InterfaceAddress> iaiter = ni.getInterfaceAddresses().iterator();
						while (iaiter.hasNext()) {
							InterfaceAddress ia = iaiter.next();
							InetAddress iaa = ia.getAddress();
							if (iaa.equals(addr)) {
								bitmask = String.format("/%d", ia.getNetworkPrefixLength());
								requesting = false;
								break;
							}
						}
					}
				} catch (SocketException e1) {
				}
			}
		}
		return maskaddrString + bitmask;
	}

	/** ゲートウェイを取得する
	 *  @param context Contextオブジェクト（nullの場合はアプリのContextを使用）
	 *  @return デフォルトゲートウェイの文字列を返す。取得できなかった場合はnullを返す。
	 */
	public static String getDefaultGatewayIPv4(Object context) {
		String gateway = null;
		try {
			// Exactly one platform branch runs, chosen by the config flags. If no flag is set, the
			// result is null.
			if (TouClientLibrary_Config.IS_ANDROID()) {
				if (context == null)
					context = TouClientLibrary_Config.getAppContext();

				/*
				 * 使用するAndroidのクラス
				 */
				Class classContext = Class.forName("android.content.Context");
				Class classWifiManager = Class.forName("android.net.wifi.WifiManager");
				Class classDHCPInfo = Class.forName("android.net.DhcpInfo");

				/*
				 * リフレクションでWifiManagerのDhcpInfoからGatewayを取得する
				 */
				if ((null != context)
					&& (context.getClass().getClassLoader().loadClass("android.content.Context") == classContext)
					) {
					Method methodGetSystemService = null;
					{
						Method[] methodarray = classContext.getMethods();
						// Finds the getSystemService overload that takes a single String, which is
						// then called with the WIFI_SERVICE constant.
						for (Method m : methodarray) {
							Class[] arguargs = m.getParameterTypes();
							if (m.getName().equals("getSystemService"))
								if (1 == arguargs.length)
									if (arguargs[0].getName().equals("java.lang.String"))
										{methodGetSystemService = m; break;}
						}
					}
					if (null != methodGetSystemService) {
						Object objInstanced = classWifiManager.getMethod("getDhcpInfo").invoke(
							methodGetSystemService.invoke(context, classContext.getField("WIFI_SERVICE").get(classContext))
						);
						InetAddress add = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(classDHCPInfo.getField("gateway").getInt(objInstanced)).array());
						if (!add.isAnyLocalAddress()) {
							if (!add.isLoopbackAddress()) {
								return add.getHostAddress();
							}
						}
					}
				}
			} else if (TouClientLibrary_Config.IS_WINDOWS()) {
				Process process = Runtime.getRuntime().exec("netstat -rn");
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (;;) {
					String str = reader.readLine();
					if (str == null) break;
					Pattern patter = Pattern.compile("^\\s+0\\.0\\.0\\.0\\s+0\\.0\\.0\\.0\\s+(\\d+\\.\\d+\\.\\d+\\.\\d+)\\s+");
					Matcher match = patter.matcher(str);
					if (match.find()) {
						if (1 <= match.groupCount())
							gateway = match.group(1);
						break;
					}
				}
			} else if (TouClientLibrary_Config.IS_MACOS()) {
				Process process = Runtime.getRuntime().exec("netstat -rn");
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				for (;;) {
					String str = reader.readLine();
					if (str == null) break;
					// Matches the first line starting with "default" followed by an IPv4 address.
					Pattern patter = Pattern.compile("^default\\s+(\\d+\\.\\d+\\.\\d+\\.\\d+)\\s+");
					Matcher match = patter.matcher(str);
					if (match.find()) {
						if (1 <= match.groupCount())
							gateway = match.group(1);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including reflection or process errors, is printed and null is
			// returned.
			e.printStackTrace();
		}
		return gateway;
	}

	/**
	 * 汎用ストリップ文字列
	 * @param str str
	 * @param delimiter delimiter
	 * @return 変換された文字列を返す。
	 */
	public static String strip(String str, String delimiter) {
		// Characters found anywhere in delimiter are trimmed from both ends. For example,
		// strip("\" abc\"", "\" ") gives "abc". An input made only of delimiters gives "", because
		// the second loop stops at i.
		int i = 0;
		int len = str.length();
		while ((i < len) && (-1 != delimiter.indexOf(str.charAt(i)))) i++;
		while ((i < len) && (-1 != delimiter.indexOf(str.charAt(len - 1)))) len--;
		return str.substring(i, len);
	}


	/**
	 * HTTPヘッダフィールドをHashMapにして返す
	 * @param values values
	 * @return hashMapを返す。
	 */
	private static HashMap<String, String> splitAuthFields(String values) {
		// Splits on commas, then on the first '=' only, so values such as a nonce ending in "=="
		// stay whole. Fragments without '=' are dropped, and a repeated key keeps its last value.
		HashMap<String, String> s = new HashMap<String, String>();
		for ( String val : values.split(",")) {
			String[] pairs = val.split("=", 2);
			if (2 == pairs.length)
				s.put(strip(pairs[0], "\" "), strip(pairs[1], "\" "));
		}
		return s;
	}

	private static final String HEX_LOOKUP = "0123456789abcdef";
	/**
	 * 16進数文字列変換
	 * @param bytes 変換するbyte配列
	 * @return 16進数文字文字列を返す。
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder result = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two lowercase digits, high nibble first, so 0xA5 gives "a5". The
			// digest values built below are lowercase text.
			result.append(HEX_LOOKUP.charAt((bytes[i] & 0xF0) >> 4));
			result.append(HEX_LOOKUP.charAt((bytes[i] & 0x0F)));
		}
		return result.toString();
	}

	/**
	 * Digest認証のAuthorizationヘッダ値を作成する
	 * @param redirecturl 401応答を受けたコネクション
	 * @param username ユーザー名
	 * @param password パスワード
	 * @return Authorizationヘッダ値を返す。エラーが発生した場合はnullを返す。
	 */
	public static String getAuthorization(HttpURLConnection redirecturl, String username,
			String password) {
		try {
			// Works only on a 401 response whose WWW-Authenticate header begins with "Digest ".
			// substring(7) removes that prefix, and realm and nonce must both be present.
			if (HttpURLConnection.HTTP_UNAUTHORIZED == redirecturl.getResponseCode()) {
				String authentication = redirecturl.getHeaderField("WWW-Authenticate");
				if (authentication == null)
					return null;
				if (false == authentication.startsWith("Digest "))
					return null;
				HashMap<String, String> authParams = splitAuthFields(authentication.substring(7));
				String realm = authParams.get("realm");
				String nonce = authParams.get("nonce");
				if ((realm == null) || (nonce == null))
					return null;
				try {
					// use RFC2069 format
					MessageDigest md = MessageDigest.getInstance("MD5");
					// HA1 = MD5(username:realm:password) and HA2 = MD5(method:path). The response
					// is MD5(HA1:nonce:HA2), with no qop or client nonce. The URI is the URL path
					// only, without the query.
					md.update(String.format("%s:%s:%s", username, realm, password).getBytes("ISO-8859-1"));
					String ha1 = bytesToHexString(md.digest());

					md.reset();
					md.update(String.format("%s:%s", redirecturl.getRequestMethod(),
							redirecturl.getURL().getPath()).getBytes("ISO-8859-1"));
					String ha2 = bytesToHexString(md.digest());

					md.reset();
					md.update(String.format("%s:%s:%s", ha1, nonce, ha2).getBytes("ISO-8859-1"));

					String response = bytesToHexString(md.digest());

					return String.format(
							"Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"",
							username, realm, nonce, redirecturl.getURL().getPath(), response);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ROT13変換
	 * @param m m
	 * @return 変換された文字列を返す。
	 */
	public static String rot13(String m)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.length(); i++){
			char c = m.charAt(i);
			// Letters rotate by 13 within their own case, so applying rot13 twice gives back the
			// input. Other characters pass through unchanged.
			if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) c += 13;
			else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) c -= 13;
			sb.append(c);
		}
		return sb.toString();
	}
	/**
	 * ROT47変換
	 * @param m m
	 * @return 変換された文字列を返す。
	 */
	public static String rot47(String m)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.length(); i++){
			char c = m.charAt(i);
			// Rotates the 94 printable ASCII characters '!'..'~' by 47, so '!' (33) becomes 'P'
			// (80). Applying it twice restores the input, and characters outside that range are
			// unchanged.
			if ('!' <= c && c <= 'O') c += 47;
			else if ('P' <= c && c <= '~') c -= 47;
			sb.append(c);
		}
		return sb.toString();
	}
}
