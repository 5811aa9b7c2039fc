package com.solvador.command.mdm;

/**
 * Pending means no answer yet; the bridge keeps the callback open.
 */
public enum MDMReturn {
	/**
	 * 성공
	 */
	Success,
	/**
	 * 실패
	 */
	Fail,
	/**
	 * 처리중
	 */
	Pending
}
