package com.solvador.command.url;

import com.solvador.command.MxpBaseProperties;
import com.solvador.log.MxpLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 화이트 리스트 기반 URL 처리 정책 적용 안전한 도메인의 경우 API를 노출 안전하지 않은 도메인의 경우 API를 통제
 * 
 */
public final class UrlWhitelist {

	private static UrlWhitelist INSTANCE = new UrlWhitelist();

	private ArrayList patterns;
	private HashMap matchedCache;

	private UrlWhitelist() {
		patterns = new ArrayList();
		matchedCache = new HashMap();

		loadWhiteList();

	}

	public static UrlWhitelist getInstance() {
		return INSTANCE;
	}

	private void loadWhiteList() {
		String urlWhiteList = MxpBaseProperties.urlWhiteList;
		String[] urls = urlWhiteList.split(","); 
		
		for (int i=0, l=urls.length; i<l; i++) {
			if (urls[i] == null || urls[i].length() == 0) {
				continue;
			}
			
			String url = urls[i].trim();
			try {

				// Removes query params if managed by user,
				// because whitelist checking is using these too
				if (url.contains("?")) {
					url = url.substring(0, url.lastIndexOf("?"));
				}
				if (url.compareTo("*") == 0) { // wildcard
					MxpLogger.system("Unlimited access to network resources");
                    patterns.add(Pattern.compile(".*"));
                } else { // specific url
					if(url.startsWith("*.")) {url=url.replaceFirst("\\*\\.", "(\\s{0}|*.)");}// wildcard match 0 or more subdomains
					url = url.replaceAll("\\.", "\\\\.");// Escape dots for regex
					url = wildcardsToRegex(url); // Allow wildcards
					if (url.startsWith("http")) {
						patterns.add(Pattern.compile(url.replaceFirst("https?://", "^https?://")));
					} else {
						patterns.add(Pattern.compile("^https?://" + url));
					}
					MxpLogger.system("Origin to allow = " + url);
				}
			} catch (Exception e) {
				MxpLogger.system("Failed to add origin = " + url);
			}
		}

	}

	private void addOrigin(String origin, boolean isIP) {

		try {
			// Removes query params if managed by user,
			// because whitelist checking is using these too
			if (origin.contains("?")) {
				origin = origin.substring(0, origin.lastIndexOf("?"));
			}
			if (origin.compareTo("*") == 0) { // wildcard
				MxpLogger.system("Unlimited access to network resources");
                patterns.add(Pattern.compile(".*"));
            } else { // specific origin
				if(origin.startsWith("*.")) {origin=origin.replaceFirst("\\*\\.", "(\\s{0}|*.)");}// wildcard match 0 or more subdomains
				origin = origin.replaceAll("\\.", "\\\\.");// Escape dots for regex
				origin = wildcardsToRegex(origin); // Allow wildcards
				if (origin.startsWith("http")) {
					patterns.add(Pattern.compile(origin.replaceFirst("https?://", "^https?://")));
				} else {
					patterns.add(Pattern.compile("^https?://" + origin));
				}
				MxpLogger.system("Origin to allow = " + origin);
			}
		} catch (Exception e) {
			MxpLogger.system("Failed to add origin = " + origin);
		}

	}

	/**
	 * Wildcards before the path stay within host and port; with no path in the entry the host
	 * must end where the entry ends (port, path or the end follows).
	 */
	private static String wildcardsToRegex(String entry) {
		int hostStart = entry.indexOf("://") < 0 ? 0 : entry.indexOf("://") + 3;
		int pathStart = entry.indexOf('/', hostStart);
		if (pathStart < 0) {
			return entry.replaceAll("[*]", "[^/]*") + "(?:(?<=[:/])|(?=[:/]|$))";
		}
		return entry.substring(0, pathStart).replaceAll("[*]", "[^/]*")
				+ entry.substring(pathStart).replaceAll("[*]", ".*");
	}

	public final boolean isAllowed(String url) {
		if (url.startsWith("about")) {
			return true;
		}
		
		try {
			URL component = new URL(url);
			int port = component.getPort() == -1 ? component.getDefaultPort() : component.getPort();

			String cacheKey = component.getProtocol() +  "://" + component.getHost() + ":" + port + component.getPath();

			if (matchedCache.get(cacheKey) == null) {
				Iterator pit = patterns.iterator();
				while (pit.hasNext()) {
					Pattern p = (Pattern) pit.next();
					Matcher m = p.matcher(cacheKey);
					if (m.find()) {
						matchedCache.put(cacheKey, true);
						return true;
					}
				}
			} else {
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
