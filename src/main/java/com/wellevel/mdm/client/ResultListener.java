/*
 * Callback that receives a pass or fail flag and a message, which is empty on success.
 */
package com.wellevel.mdm.client;

public interface ResultListener {
	public void setResult(boolean success, String message);
}
