package com.solvador.nativeapi;

/**
 * Marker type of every native plugin; the handler casts each configured plugin to it.
 */
public interface MXPNativePluginIF {
}
