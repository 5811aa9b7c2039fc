/*
 * Collects attribute-name strings as public static fields, each holding its own field name as
 * text; for example opacity holds "opacity".
 */
package com.solvador.command.webdialog;

public final class DialogAttributeNames {
    public static String images = "images";
    public static String animationInterval = "animationInterval";
    public static String text = "text";
    public static String visible = "visible";
    public static String opacity = "opacity";
    public static String enableKeyHandler = "enableKeyHandler";
    private static String cachedValue;
}
