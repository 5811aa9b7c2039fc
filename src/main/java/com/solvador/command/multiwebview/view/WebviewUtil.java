/*
 * Declares a package-private final class with no members.
 */
package com.solvador.command.multiwebview.view;

final class WebviewUtil {
}
