/*
 * Lists three MDM result states: Ready, Success and Fail.
 */
package com.solvador.mdm.deviceon;

public enum MDMReturnType {
	Ready, Success, Fail
}
