/*
 * Supplies the account authenticator for this app's account type, which MXPAuthenticationService
 * returns when bound. addAccount returns only a fixed name text. getAuthToken echoes the account
 * name and type and puts no token. hasFeatures answers false. editProperties throws.
 * confirmCredentials, getAuthTokenLabel and updateCredentials return null.
 */
package com.solvador.command.appcomm;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Accounts 모듈으로부터 계정을 추가하거나 accountType을 기반으로 Accounts 각각에 대한 정보를
 * 요청하거나 리턴하기 위해서 구현한 클래스. <br />
 */
public class MXPCustomAuthenticator extends AbstractAccountAuthenticator {
	
	/**
	 * 생성자.
	 * @param context Context 객체.
	 */
	public MXPCustomAuthenticator( Context context) {
		// AbstractAccountAuthenticator builds the binder from this context, and the service hands
		// that binder out through getIBinder.
		super( context );
	}
	
	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#addAccount(android.accounts.AccountAuthenticatorResponse, java.lang.String, java.lang.String, java.lang.String[], android.os.Bundle)
	 */
	@Override
	public Bundle addAccount( AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		// Accounts that MAppComm creates with AccountManager.addAccountExplicitly are added
		// directly and do not go through this method.
		Bundle reply = new Bundle();
        // The reply holds only this fixed text under KEY_ACCOUNT_NAME, with no account type and no
        // intent.
        reply.putString( AccountManager.KEY_ACCOUNT_NAME, "This account can not added");
		return reply;
	}

	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#confirmCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, android.os.Bundle)
	 */
	@Override
	public Bundle confirmCredentials( AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#editProperties(android.accounts.AccountAuthenticatorResponse, java.lang.String)
	 */
	@Override
	public Bundle editProperties( AccountAuthenticatorResponse response, String accountType) {
		// Any caller asking to edit properties for this account type gets
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#getAuthToken(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
	 */
	@Override
	public Bundle getAuthToken( AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException{
		// No KEY_AUTHTOKEN is put, so a caller gets back only the account's own name and type.
		Bundle reply = new Bundle();
		
		reply.putString( AccountManager.KEY_ACCOUNT_NAME, account.name);
        reply.putString( AccountManager.KEY_ACCOUNT_TYPE, account.type);
		return reply;
	}
	
	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#getAuthTokenLabel(java.lang.String)
	 */
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#hasFeatures(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String[])
	 */
	@Override
	public Bundle hasFeatures( AccountAuthenticatorResponse response, Account account, String[] features) {
		final Bundle result = new Bundle();
		// Answers false whatever the features array holds, including an empty array.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	/* 
	 * @see android.accounts.AbstractAccountAuthenticator#updateCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
	 */
	@Override
	public Bundle updateCredentials( AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}

}
