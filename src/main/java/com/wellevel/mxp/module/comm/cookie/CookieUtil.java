/*
 * Wraps the process-wide WebView CookieManager, fetched once at class load, in static helpers that
 * read a URL's cookie string raw or as a name-to-value map, store cookie strings under the URL's
 * host, and remove session cookies.
 */
package com.wellevel.mxp.module.comm.cookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public final class CookieUtil {

   private static CookieManager cookieManager = CookieManager.getInstance();

   public static String getCookie(String url) {
      return cookieManager.getCookie(url);
   }

   public static HashMap getCookies(String url) {
      String cookieValue = cookieManager.getCookie(url);

      HashMap cookies = new HashMap();

      if (cookieValue != null) {
         // The manager returns one "a=1; b=2" string; splitting on ';' and trimming yields names
         // "a" and "b".
         String[] splittedCookies = cookieValue.split(";");
         String[] splittedCookie = null;

         for (String cookie : splittedCookies) {
            // 값에 '=' 가 포함될 수 있으므로 첫 '=' 에서만 나눈다
            splittedCookie = cookie.split("=", 2);
            cookies.put(splittedCookie[0].trim(), splittedCookie.length > 1 ? splittedCookie[1].trim() : "");
         }
      }

      return cookies;
   }

   public static void clearSessionCookies() {
      cookieManager.removeSessionCookie();
   }

   public static void setCookies(String url, List cookies) {
      for (String cookie : (List<String>) cookies) {
         try {
            // A malformed URL skips only the current cookie.
            cookieManager.setCookie(new URL(url).getHost(), cookie);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
      }

      // Sync runs whenever the list is non-empty, even if every cookie failed.
      if (!cookies.isEmpty())
         CookieSyncManager.getInstance().sync();
   }
}
