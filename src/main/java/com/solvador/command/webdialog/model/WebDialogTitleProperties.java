/*
 * Serializable holder of the web dialog header title's display settings, whose public fields are
 * read and written directly.
 */
package com.solvador.command.webdialog.model;

import java.io.Serializable;

/**
 * Properties of the web dialog's header title.
 */
public class WebDialogTitleProperties implements Serializable {
	private static final long serialVersionUID = 915L;
	public String text;
	public String image;
	public String font;
	/**
	 * Starts at -1, while every other field starts as null.
	 */
	public int fontSize = -1;
	public String textColor;
	public String backgroundColor;
	public String visible;
	public String textAlign;
	public String autoScrollDirection;
}
