/*
 * Serializable bean of public fields for a dialog's header and footer texts, argument and scroll
 * direction, with further settings nested under custom; each field starts null.
 */
package com.solvador.command.webdialog.model;

import java.io.Serializable;

/**
 * 
 * NativeDialog의 속성키를 정의한 JavaBean class
 *
 */

public class WebDialogProperties implements Serializable {
	private static final long serialVersionUID = 913L;
	public String headerTextAlign;
	public String headerTitleText;
	public String headerCloseButtonText;
	public String headerBackButtonText;
	public String argument;
	public String autoScrollDirection;
	public WebDialogCustomProperties custom;
	public String footerBackButtonText;
	public String footerForwardButtonText;
}
