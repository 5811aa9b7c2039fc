package com.solvador.command.webdialog.model;

import java.io.Serializable;

/**
 * The custom header of the web dialog: title, left and right buttons, colour.
 */
public class WebDialogCustomProperties implements Serializable {
	private static final long serialVersionUID = 916L;
	public WebDialogTitleProperties headerTitle;
	public WebDialogButtonProperties headerLeftButton;
	public WebDialogButtonProperties headerRightButton;
	public String headerColor;
}
