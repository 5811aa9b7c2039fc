/*
 * Holds one private static flag, initially true, and has a public empty constructor.
 */
package com.solvador;

public final class RuntimeFlags {

	private static boolean enabled = true;

	public RuntimeFlags() {
	}
}
