/*
 * Plugin interface that adds nothing to the inherited delete-data callback.
 */
package com.solvador.nativeapi.mdm;

import com.solvador.mdm.deviceon.DeleteDataIF;

public interface MXPMDMPluginIF extends DeleteDataIF {}
