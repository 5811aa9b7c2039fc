/*
 * Declares shared string and int constants used as property keys, view-type names, event names and
 * event-source names, along with a callback contract for UI components. Implementors receive
 * no-argument notifications for click, show, hide and item-selection events, and they expose their
 * current state through getValue. Because these are interface fields, they are implicitly public,
 * static and final, so any class can use them through the interface name without implementing it.
 * Keys are camelCase, while view types are upper case with underscores, so the two sets of strings
 * do not collide.
 */
package com.wellevel.mxp.module.comm.socket;

public interface UiComponent {
	
	////////////////////////////////////////////////////////////////////////////////
	///////////////////////////// String Constants /////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	
	public static final String accessoryKey = "accessory";
	
	/**
	 * Keys that identify a component and its paging and selection state. A key's string value is
	 * also its lookup name.
	 */
	public static final String idKey = "id";
	public static final String preLoadKey = "preLoad";
	public static final String reLoadKey = "reLoad";
	public static final String pageKey = "page";
	public static final String selectedIndexKey = "selectedIndex";
	
	/**
	 * Keys for a split view's divider colour and for a child's weight.
	 */
	public static final String splitterColorKey = "splitterColor";
	public static final String weightKey = "weight";
	
	/**
	 * Keys for grouped, expandable lists: the selection indices and the images shown when a group
	 * expands or collapses.
	 */
	public static final String selectedGroupIndexKey = "selectedGroupIndex";
	public static final String selectedItemIndexKey = "selectedItemIndex";
	public static final String expandImageKey = "expandImage";
	public static final String collapseImageKey = "collapseImage";
	
	public static final String groupHeightKey = "groupHeight";
	
	public static final String itemHeightKey = "itemHeight";
	
	
	
	// Common
	public static final String classNameKey = "className";
	public static final String autoScrollDirectionKey = "autoScrollDirection";

	// View Type
	public static final String mainViewType = "MAIN_VIEW";
	public static final String customViewType = "CUSTOM_VIEW";
	public static final String splitViewType = "SPLIT";
	public static final String splitGroupViewType = "SPLIT_GROUP";
	public static final String splitItemViewType = "SPLIT_ITEM";
	public static final String splitHeaderViewType = "SPLIT_HEADER";
	public static final String buttonViewType = "BUTTON";
	public static final String headerViewType = "HEADER";
	public static final String labelViewType = "LABEL";
	public static final String webViewType = "WEB_VIEW";
	public static final String tabBarItemViewType = "TAB_BAR_ITEM";
	public static final String tabBarViewType = "TAB_BAR";
	
	// Event type code
	public static final int typeCodeZero = 0;
	public static final int typeCodeOne = 1;
	
	// Event Json Value
	public static final String hidedEvent = "Hided";
	public static final String showedEvent = "Showed";
	public static final String clickedEvent = "Clicked";
	public static final String itemSelectedEvent = "ItemSelected";
	
	// Event Source Name
	public static final String tabBarName = "TabBar";
	public static final String headerRButtonName = "HeaderRButton";
	public static final String headerLButtonName = "HeaderLButton";
	public static final String splitHeaderRButtonName = "SplitHeaderRButton";
	public static final String splitHeaderLButtonName = "SplitHeaderLButton";
	public static final String splitName = "Split";
	public static final String viewName = "View";
	public static final String selectedIndexName = "selectedIndex";
	public static final String selectedGroupIndexName = "selectedGroupIndex";
	public static final String selectedItemIndexName = "selectedItemIndex";
	
	// Event Json Key
	public static final String eventSourceTypeKey = "eventSourceType";
	public static final String eventTypeKey = "eventType";
	
	// Common Json Key
	public static final String visibleKey = "visible";
	public static final String imageKey = "image";
	public static final String selectedImageKey ="selectedImage";
	public static final String selectedBackgroundImageKey ="selectedBackgroundImage";
	public static final String textKey = "text";
	public static final String backgroundColorKey = "backgroundColor";
	public static final String backgroundImageKey = "backgroundImage";
	public static final String fontSizeKey = "fontSize";
	public static final String fontKey = "font";
	public static final String textColorKey = "textColor";
	public static final String textAlignKey = "textAlign";
	public static final String selectorColorKey = "selectorColor";
	public static final String expandableKey = "expandable";
	public static final String groupMarginKey = "groupMargin";
	public static final String groupPaddingKey = "groupPadding";
	public static final String itemMarginKey = "itemMargin";
	public static final String itemPaddingKey = "itemPadding";
	public static final String positionKey = "position";
	public static final String highlightedImageKey = "highlightedImage";
	
	//////////////////////////////////////////////////////////////////////////////
	///////////////////////////// event callback /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	
	public void onClicked();
	public void onShowed();
	public void onHided();
	public void onItemSelected();
	
	/**
	 * Returns Object, so callers must cast the result to the type they expect.
	 */
	public Object getValue();
}
