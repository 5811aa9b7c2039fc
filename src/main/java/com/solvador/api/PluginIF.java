/*
 * Marker interface with no members, accepted by MxpActivity's activity-result methods.
 */
package com.solvador.api;

public interface PluginIF {
}
