/*
 * Percent-encodes non-ASCII characters and other characters that are not allowed in a URL, as
 * UTF-8 bytes, while leaving the URL's structure alone. A second helper pulls one decoded query
 * parameter out of a URL.
 */
package com.example.leyugm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * 链接工具：编码链接中的中文与空格，读取链接参数
 */
public class UrlUtil {

	// 链接中原样保留的字符（已编码的 %XX 也保留）
	private static final String KEEP = "-_.~!*'();:@&=+$,/?#[]%";

	/**
	 * 把链接中的中文、空格等非法字符按 UTF-8 编码成 %XX，其余字符不变。
	 * 例：http://a.example:80/upload/游戏 1.png → http://a.example:80/upload/%E6%B8%B8%E6%88%8F%201.png
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only ASCII letters and digits pass here. isLetterOrDigit alone would also accept
			// Chinese characters, so c < 128 is tested first.
			if (c < 128 && (Character.isLetterOrDigit(c) || KEEP.indexOf(c) >= 0)) {
				sb.append(c);
				continue;
			}
			// 代理对（如表情）要一起编码
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
				// b & 0xff turns the signed byte into 0..255, so the byte -26 prints as E6.
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			// Skips the second char of a pair. The loop's i++ then moves on to index end.
			i = end - 1;
		}
		return sb.toString();
	}

	/**
	 * 读取链接中参数 name 的值（已解码），没有该参数时返回 null。
	 * 例：getValueByName("http://x.example/a?uuid=12&gameImage=/g.png", "gameImage") → "/g.png"
	 */
	public static String getValueByName(String url, String name) {
		if (url == null || name == null) {
			return null;
		}
		String query = url;
		// The fragment is cut off first, so text after # never ends up in the last value.
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		// With no ?, the whole URL is split on & as if it were the query.
		int q = query.indexOf('?');
		if (q >= 0) {
			query = query.substring(q + 1);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			// The first matching key wins. A key with no = yields an empty string.
			if (key.equals(name)) {
				String value = eq >= 0 ? pair.substring(eq + 1) : "";
				try {
					// URLDecoder turns + into a space and %XX back into characters. A malformed
					// escape makes it throw IllegalArgumentException, and the raw value is
					// returned instead.
					return URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					return value;
				}
			}
		}
		return null;
	}
}
