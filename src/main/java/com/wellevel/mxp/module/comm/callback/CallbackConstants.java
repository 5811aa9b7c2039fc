/*
 * Declares an empty final class with no members or behavior.
 */
package com.wellevel.mxp.module.comm.callback;

public final class CallbackConstants {
}
