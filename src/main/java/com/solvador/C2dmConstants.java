/*
 * Holds two private string constants: a permission name and a service action.
 */
package com.solvador;

public final class C2dmConstants {
	
	private static String permissionName = "com.solvador.permission.C2D_MESSAGE";
	private static String serviceAction = "com.solvador.c2dm.engine.CONTROL_SERVICE";
}
