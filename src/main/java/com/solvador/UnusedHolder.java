/*
 * Declares an empty final class with no members.
 */
package com.solvador;

public final class UnusedHolder {
}
