/*
 * Checks hostnames by handing every call to the platform's default HTTPS hostname verifier, which
 * is read once when the class loads.
 */
package com.solvador.command.file;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	@Override
	public final boolean verify(String hostname, SSLSession session){
		return platformVerifier.verify(hostname, session);
	}
}
