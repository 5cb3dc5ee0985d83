/*
 * Derives every server address from one host taken from a system property. Each value is stored
 * three times in a three-element array, and callers read index [2]. Page URLs build on URL_BASE or
 * SSL_URL.
 */
package jp.quavitor.android.dragonhighlow.names;

/**
 * 接続先の設定。各配列は [2] を使う。
 * The game's host is the system property "dragonhighlow.host" (host or host:port), game.example by default.
 */
public class ApplicationSettingNames {

	private static final String HOST = System.getProperty("dragonhighlow.host", "game.example");

	/**
	 * replaceFirst drops everything from the first colon, so "host:8080" gives "host".
	 */
	public static final String[] DOMAIN = each(HOST.replaceFirst(":.*", ""));
	public static final String[] URL_BASE = each("http://" + HOST + "/index.php");
	public static final String[] SSL_URL = each("https://" + HOST + "/index.php");
	public static final String[] LOGIN_URL = each(URL_BASE[2] + "?c=login&uuid=");
	public static final String[] ERROR_URL = each(URL_BASE[2] + "?c=error");
	public static final String[] SHOP_URL = each(SSL_URL[2] + "?c=shop");
	public static final String[] SHOP_MAIN_URL = each(SSL_URL[2] + "?c=shop&m=top");
	public static final String[] PURCHASE_VERIFY_URL = each(SSL_URL[2] + "?c=purchase&m=verify");

	private static String[] each(String url) {
		return new String[] { url, url, url };
	}
}
