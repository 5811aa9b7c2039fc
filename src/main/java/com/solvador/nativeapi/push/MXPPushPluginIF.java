/*
 * Push plugin interface that declares no members beyond those inherited from PushIF.
 */
package com.solvador.nativeapi.push;

import com.solvador.command.push.PushIF;

public interface MXPPushPluginIF extends PushIF {
}
