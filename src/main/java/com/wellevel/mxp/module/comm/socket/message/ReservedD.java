/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.wellevel.mxp.module.comm.socket.message;

final class ReservedD {
}
