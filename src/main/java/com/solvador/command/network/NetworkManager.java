/*
 * Subclass of the core network manager whose reset hook does nothing.
 */
package com.solvador.command.network;

public class NetworkManager extends mobile.tech.core.NetworkManager {

    @Override
    public void onReset() {
        // Nothing to reset.
    }

}
