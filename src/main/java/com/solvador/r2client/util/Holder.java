/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.solvador.r2client.util;

public final class Holder
{
}
