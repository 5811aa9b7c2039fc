package com.solvador.nativeapi.log;

/**
 * Transaction log: collected between start and end.
 */
public interface MXPLogTransactionIF {
	public boolean startTransactionLog();
	public boolean endTransactionLog();
	public String getTrasactionLog();
}
