/*
 * Checks certificate chains by delegating every client check, server check and issuer query to the
 * platform's default X509 trust manager. That manager is found once, in the constructor, and
 * stored for all later calls.
 */
package com.solvador.command.file;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {
	private FileTransfer transfer;
	private final X509TrustManager platformTrustManager;
	
	TrustAllCertificates(FileTransfer transfer){
		platformTrustManager = loadPlatformTrustManager();
	}
	
	/**
	 * Initializing the factory with a null KeyStore selects the platform's default trust store.
	 * The first X509TrustManager found is returned, and an IllegalStateException is thrown when
	 * none exists or setup fails.
	 */
	private static X509TrustManager loadPlatformTrustManager(){
		try{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for(TrustManager manager : factory.getTrustManagers()){
				if(manager instanceof X509TrustManager) return (X509TrustManager) manager;
			}
		} catch(GeneralSecurityException e){
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{
		platformTrustManager.checkClientTrusted(chain, authType);
	}
	
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers(){
		return platformTrustManager.getAcceptedIssuers();
	}
}
