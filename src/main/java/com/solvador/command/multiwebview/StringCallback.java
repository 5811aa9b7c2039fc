/*
 * Single-method callback that takes one string value.
 */
package com.solvador.command.multiwebview;

public interface StringCallback {
  public void accept(String value);
}
