package com.wellevel.mdm.client;

/**
 * MDMClientManager 에서 어떤 Request를 했는지 확인하기 위한 Enumeration.
 */
public enum ClientCallType {

	CheckInstall,

	ManagedApp,

	isInstallted,

	hasPermission,

	isSetupComplted
}
