/*
 * Serializable bean of public fields for one dialog button's text, font, image, alignment,
 * visibility and colour; fontSize starts at -1, every other field at null.
 */
package com.solvador.command.webdialog.model;

import java.io.Serializable;

/**
 * 
 * NativeDialog의 Buttons의 속성키를 정의한 JavaBean class
 *
 */
public class WebDialogButtonProperties implements Serializable {
	private static final long serialVersionUID = 914L;
	public String highlightedImage;
	public String text;
	public int fontSize = -1;
	public String font;
	public String textAlign;
	public String image;
	public String visible;
	public String textColor;

}
