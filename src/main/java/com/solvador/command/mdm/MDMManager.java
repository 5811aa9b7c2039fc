/*
 * Single shared entry point for MDM queries. Each public method first throws an MDMException when
 * MxpBaseProperties.MDMUse is false. It then creates the DeviceOnMdmCommand checker lazily and
 * forwards the call to it. The one checker instance is created on first use and reused by all
 * three queries.
 */
package com.solvador.command.mdm;

import com.solvador.api.MxpActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.mdm.deviceon.DeviceOnMdmCommand;

public final class MDMManager {
	private static final MDMManager instance = new MDMManager();
	private MDMChecker checker = null;


	public static final MDMManager getInstance() {
		return instance;
	}

	private void initChecker() {
		if (checker == null) {
			checker = new DeviceOnMdmCommand();
		}
	}

	private static void checkMdmUsable() throws MDMException {
		if (!MxpBaseProperties.MDMUse) {
			throw new MDMException(0, "MDM is not supported. check configuration.xml");
		}
	}


	/**
	 * 해당 app가 설치되었는지 확인
	 */
	public final MDMReturn isInstalled(MxpActivity ctx, String packageName) throws MDMException {
		// The usability check runs before initChecker, so no checker is built while MDM is
		// disabled.
		checkMdmUsable();
		initChecker();
		return checker.isInstalled2(ctx, packageName);
	}

	public final MDMReturn hasPermission(MxpActivity ctx, String packageName) throws MDMException {
		checkMdmUsable();
		initChecker();
		return checker.hasPermission2(ctx, packageName);
	}


	public final MDMReturn isSetupCompleted(MxpActivity ctx, String packageName) throws MDMException {
		checkMdmUsable();
		initChecker();
		return checker.isSetupCompleted2(ctx, packageName);
	}
}
