/*
 * Contract for asking an MDM backend whether a package is installed, has permission, or has
 * completed setup, each answered as an MDMReturn.
 */
package com.solvador.command.mdm;

import com.solvador.api.MxpActivity;

public interface MDMChecker {
	MDMReturn isInstalled2(MxpActivity ctx, String packageName);

	MDMReturn hasPermission2(MxpActivity ctx, String packageName);

	MDMReturn isSetupCompleted2(MxpActivity ctx, String packageName);
}
