/*
 * Contract for an action run against the delegator passed to handle.
 */
package com.solvador.command;

/**
 * DelegatorAction Interface
 */
public interface DelegatorAction {

	public abstract void handle(MxpBaseDelegator delegator) ;
}
