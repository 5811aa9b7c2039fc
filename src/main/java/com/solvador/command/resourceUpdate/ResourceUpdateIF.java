package com.solvador.command.resourceUpdate;

/**
 * Told how a resource update ended; the int is the result code.
 */
public interface ResourceUpdateIF {

	void sendFailCallback(int id);

	void sendSuccessCallback(int id);
}
