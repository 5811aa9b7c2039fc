/*
 * Shows a web page in a dialog-style activity with an optional header (back button, close button
 * and a marquee title) and an optional footer (history back and forward buttons). onCreate reads a
 * serialized WebDialogProperties from the "properties" extra and copies its texts into fields. It
 * sets an OK result carrying the callback ids, builds the header and then applies any custom
 * styling to it, builds the footer, and passes both layouts (null when absent) to the base class
 * before super.onCreate runs. The default header buttons and both footer buttons dispatch through
 * onClick by view id. The static backButtonResId and closeButtonResId record the drawable chosen
 * for each header button so that other classes can read them.
 */
package com.solvador.command.webdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.wellevel.mxp.module.comm.socket.message.MarqueeScroller;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseDelegator;
import com.solvador.command.layout.LayoutWindowState;
import com.solvador.command.orientation.OrientationController;
import com.solvador.command.webdialog.model.WebDialogButtonProperties;
import com.solvador.command.webdialog.model.WebDialogCustomProperties;
import com.solvador.command.webdialog.model.WebDialogProperties;
import com.solvador.command.webdialog.model.WebDialogTitleProperties;
import com.solvador.log.MxpLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the default header and footer buttons share one switch on
 * view id. A button restyled by applyButtonProperties gets buttonClickListener instead.
 */
public class WebDialogActivity extends MXPBaseActivity implements View.OnClickListener
{
	/**
	 * These ids are used both as view ids and as onClick switch cases. The footer buttons use 103
	 * and 104 directly, and the web view has id 100, so none of these may take those values.
	 */
	private static final int TITLE_ID = 105;
	/**
	 * Also compared in applyButtonProperties to decide which static resource id and which custom
	 * entry a button updates.
	 */
	private static final int LEFT_BUTTON_ID = 101;
	private static final int RIGHT_BUTTON_ID = 102;
	/**
	 * Set on the header's HorizontalScrollView so that applyHeaderProperties can find it again
	 * with findViewById.
	 */
	private static final int SCROLL_VIEW_ID = 17152;
	
	/** 뒤로가기 버튼 resource id */
	public static int backButtonResId = -1;
	/** 닫기 버튼 resource id */
	public static int closeButtonResId = -1;
	
	/**
	 * The result is set as soon as onCreate runs, so whenever the activity finishes it returns the
	 * callback ids copied into this intent.
	 */
	private Intent resultIntent;
	private Bundle resultExtras;
	/**
	 * onCreate overwrites these "" defaults with whatever the properties carry, null included.
	 * hasHeaderContent tests for null, while buildHeader tests for the empty string.
	 */
	private String headerTitleText = "";
	private String headerBackButtonText = "";
	private String headerCloseButtonText = "";
	private String footerBackButtonText = "";
	private String footerForwardButtonText = "";
	private String headerTextAlign = "";
	String argument = null;
	/**
	 * Replaced in onCreate only by a non-null, non-empty property value.
	 */
	private String autoScrollDirection  = "left";
	private WebDialogCustomProperties custom = null;
	float pressedOpacity = 0.5f;
	float normalOpacity = 1.0f;
	/**
	 * Half of normalAlpha truncated (255 * 0.5 = 127.5, giving 127), matching pressedOpacity
	 * against normalOpacity.
	 */
	int pressedAlpha = 127;
	int normalAlpha = 255;
	
	private View.OnTouchListener touchListener;
	
	Button headerCloseButton = null;
	Button headerBackButton = null;
	
	private int unusedIntA;
	private int unusedIntB;
	private int unusedIntC;
	private int unusedIntD;
	private int unusedIntE;
	
	
	// 화면 방향 설정용.
	private OrientationController orientationLock = null;
	private View.OnClickListener buttonClickListener = null;
 
	public WebDialogActivity() { }
 
	/**
	 * @return the titleViewId
	 */
	public static int getTitleViewId()
	{
		return TITLE_ID;
	}
	
	/**
	 * @return the scrollViewId
	 */
	public static int getScrollViewId()
	{
		return SCROLL_VIEW_ID;
	}
 
	/**
	 * @return the leftButtonId
	 */
	public static int getBackButtonId()
	{
		return LEFT_BUTTON_ID;
	}
 
	/**
	 * @return the rightButtonId
	 */
	public static int getCloseButtonId()
	{
		return RIGHT_BUTTON_ID;
	}
 
	/**
	 * @return the back button resource id
	 */
	public static int getBackButtonResId()
	{
		// Stays -1 until buildHeader runs with back-button text or applyButtonProperties applies
		// an image to the back button. Being static, it holds the last value set by any instance.
		return backButtonResId;
	}
 
	/**
	 * @return the close button resource id
	 */
	public static int getCloseButtonResId()
	{
		return closeButtonResId;
	}
 
	/**
	 * Converts dips units to pixels.
	 * 
	 * @param dipValue
	 *            The dips value to convert into pixels.
	 * @return The converted dips value.
	 */
	private int dpToPx(int dipValue)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The cast truncates the fraction: at density 1.5, 10 dp gives 15 px and 3 dp gives 4.5,
		// which becomes 4 px.
		int value = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		return value;
	}
 
	private static int parseColor(String color)
	{
		String parsed = color;
 
		// Accepts colors with or without a leading '#', so "FF0000" becomes "#FF0000" before
		// Color.parseColor. A null color fails at startsWith, and a malformed one makes parseColor
		// throw IllegalArgumentException.
		if (!parsed.startsWith("#"))
			parsed = '#' + parsed;
 
		return Color.parseColor(parsed);
	}
 
	private static int getDrawableId(String drawableName, Context context)
	{
		// Drops everything after the last dot so that file names map to resource names: "logo.png"
		// becomes "logo" and "a.b.png" becomes "a.b". getIdentifier returns 0 when no drawable has
		// that name.
		int last = drawableName.lastIndexOf(".");
		if (last != -1) { drawableName = drawableName.substring(0, last); }


		return context.getResources().getIdentifier(
				drawableName, "drawable", context.getPackageName());
	}
 
	/**
	 * align2 is the anchor view id and is read only for LEFT_OF and RIGHT_OF; other rules take no
	 * anchor, so callers pass -1. Text gravity follows headerTextAlign, with anything other than
	 * left or right giving CENTER.
	 */
	private Button createButton(int id, String text, int align1, int align2)
	{
		int fontsize = 16;
		
		Button button = new Button(this);
		button.setId(id);
		
		// INVISIBLE rather than GONE keeps the button in the layout, so the title frame's LEFT_OF
		// and RIGHT_OF anchors still resolve when a header button has no text.
		if (text == null || text.equals(""))
			button.setVisibility( Button.INVISIBLE );
		else
		{
			button.setVisibility( Button.VISIBLE );
			button.setText(text);
			button.setTextSize(fontsize);
			button.setTextColor( Color.WHITE );
			
			/* button text align */
			if ("left".equals(headerTextAlign)){
				button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if ("center".equals(headerTextAlign)){
				button.setGravity(Gravity.CENTER);
			}else if ("right".equals(headerTextAlign)){
				button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}else{
				button.setGravity(Gravity.CENTER);
			}
		}
		
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
 
		// LEFT_OF / RIGHT_OF need an anchor view id
		if (align1 == RelativeLayout.LEFT_OF
				|| align1 == RelativeLayout.RIGHT_OF)
			buttonLayoutParams.addRule(align1, align2);
		else
			buttonLayoutParams.addRule(align1);
 
		buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		button.setLayoutParams(buttonLayoutParams);
 
		return button;
	}
 
	/**
	 * Must run after onCreate has copied the texts into the fields. It stores both header buttons
	 * in fields and always adds both of them, even when invisible. The nesting built here is
	 * header, then frame, then scroll view, then title, which the getParent chains in the property
	 * methods rely on.
	 */
	private RelativeLayout buildHeader()
	{
		RelativeLayout header = new RelativeLayout(this);
		header.setBackgroundResource(this.getResources().getIdentifier("m_pageheader_bg", "drawable", this.getPackageName()));
		// Add proper layout parameters
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		header.setLayoutParams(layoutParams);
 
		// Add back button (to header)
		headerBackButton = createButton(LEFT_BUTTON_ID, headerBackButtonText, RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// Because !"".equals(null) is true, a null text also passes this test: the button is
		// invisible, but it still gets the drawable and the listeners.
		if(!"".equals(headerBackButtonText))
		{
			int back_btn = this.getResources().getIdentifier("m_back_btn", "drawable", this.getPackageName());
			headerBackButton.setBackgroundResource(back_btn);
			headerBackButton.setOnClickListener(this);
			// Publishes the drawable id through the static field and getBackButtonResId.
			backButtonResId = back_btn;
			headerBackButton.setOnTouchListener(new BackButtonAlphaTouchListener(this));
		}
 
		// Add close button
		headerCloseButton = createButton(RIGHT_BUTTON_ID, headerCloseButtonText, RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		if(!"".equals(headerCloseButtonText))
		{
			int pageHeaderBtn = this.getResources().getIdentifier("m_pageheader_btn", "drawable", this.getPackageName());
			headerCloseButton.setBackgroundResource(pageHeaderBtn);
			headerCloseButton.setOnClickListener(this);
			closeButtonResId = pageHeaderBtn;
			headerCloseButton.setOnTouchListener(new ForwardButtonAlphaTouchListener(this));
		}
 
		// Add text title view
		String text = headerTitleText;
		
		// Sizes set through setTextSize(float) are in sp. The custom fontSize paths use DIP
		// instead, so those sizes ignore the user's font scale.
		int fontsize = 20;
		TextView title = new TextView(this);
		title.setId(TITLE_ID);
		title.setTextColor( Color.WHITE );
		title.setText(text);
		title.setTextSize(fontsize);
 
		// 텍스트가 길 경우 마퀴로 처리
		title.setSingleLine(true);
		// The marquee only animates while the view is selected, and a repeat limit of -1 makes it
		// loop without end.
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		title.setMarqueeRepeatLimit(-1);
		title.setSelected(true);
		
		/* title text align */
		if ("left".equals(headerTextAlign)){
			title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}else if ("center".equals(headerTextAlign)){
			title.setGravity(Gravity.CENTER);
		}else if ("right".equals(headerTextAlign)){
			title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}else{
			title.setGravity(Gravity.CENTER);
		}
 
		RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(
			       RelativeLayout.LayoutParams.MATCH_PARENT,
			     	RelativeLayout.LayoutParams.MATCH_PARENT);
 
		title.setLayoutParams(titleViewLP);
		
		// 새로운 프레임 레이아웃
		FrameLayout frame = new FrameLayout(this);
		
		// 프레임 레이아웃 위치 및 크기 조정
		RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
		     	RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameParam.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// 아이템간 여백 주기.
		frameParam.setMargins(10, 0, 10, 0);
		// Places the title frame between the two header buttons. This works because buildHeader
		// always adds both buttons, hidden or not, so both anchor ids exist.
		frameParam.addRule(RelativeLayout.LEFT_OF, headerCloseButton.getId());
		frameParam.addRule(RelativeLayout.RIGHT_OF, headerBackButton.getId());
		
		// 프레임 레이아웃 위치 및 크기 적용
		frame.setLayoutParams(frameParam);
				
		// 새로운  스크롤뷰
		HorizontalScrollView scrollview = new HorizontalScrollView(this);
		scrollview.setId(SCROLL_VIEW_ID);
		
		scrollview.addView(title);
		scrollview.setVerticalScrollBarEnabled(false);
        scrollview.setHorizontalScrollBarEnabled(false);
        scrollview.setFillViewport(true);

        scrollview.setOnTouchListener( new NoOpTouchListener(this) );
		
		// A title wider than the screen scrolls in autoScrollDirection. Otherwise MarqueeScroller
		// resets it within the scroll view.
		if(MarqueeScroller.isTextWiderThanScreen(title, this))
		{
			MarqueeScroller.startScroll(title, autoScrollDirection);
			
		}else{
			
			MarqueeScroller.resetScrollView(title, scrollview);
		}
		
		frame.addView(scrollview);
		header.addView(headerBackButton);
		header.addView(headerCloseButton);
		header.addView(frame);
 
		return header;
	}
 	
	/**
	 * Runs only when custom is non-null, because onCreate guards the call, and it dereferences
	 * custom without a check. Each section acts only if its properties object is present and
	 * overwrites what buildHeader set up. Because the header color section runs last, it wins over
	 * a title backgroundColor.
	 */
	private RelativeLayout applyHeaderProperties(RelativeLayout headerview){
		
		/* === header title properties === */
		if(custom.headerTitle != null){
			
			TextView title = (TextView)headerview.findViewById(getTitleViewId());
			HorizontalScrollView scrollview = (HorizontalScrollView)headerview.findViewById(getScrollViewId());
			
			WebDialogTitleProperties titleproperties = custom.headerTitle;
			
			if ( titleproperties.text != null)
			{
				// A properties object with null text clears the title rather than keeping
				// headerTitleText.
				title.setText(titleproperties.text);
			}else{
				title.setText("");
			}
			if ( titleproperties.image != null)
			{
				title.setBackgroundResource(getDrawableId(titleproperties.image, this));
			}
			if ( titleproperties.font != null)
			{
				// The font string is tried first as a family name. Typeface.create gives the
				// default typeface (never null) for a name it does not know: then it is loaded as
				// an asset path, keeping the default when there is no such asset.
				Typeface font = Typeface.create(titleproperties.font, Typeface.NORMAL);
				if(font.equals(Typeface.DEFAULT)){
					try {
						font = Typeface.createFromAsset(getAssets(), titleproperties.font);
					} catch (RuntimeException e) {
						// no such asset (e.g. a default family name): the default stays
					}
				}
				title.setTypeface(font);
			}
			// A size of zero or less keeps the 20 sp set in buildHeader.
			if ( titleproperties.fontSize > 0)
			{
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleproperties.fontSize);
			}
			if ( titleproperties.textColor != null)
			{
				title.setTextColor(FieldSpec.parseColor(titleproperties.textColor));
			}
			
			if ( titleproperties.backgroundColor != null)
			{
				// Three levels up from the title (scroll view, frame, header) is the header
				// RelativeLayout, so this colors the whole header bar.
				if(title.getParent().getParent().getParent() instanceof RelativeLayout)
				{
					
					((RelativeLayout)title.getParent().getParent().getParent()).setBackgroundColor(FieldSpec.parseColor(titleproperties.backgroundColor));
				}
			}
			
			if ( titleproperties.visible != null)
			{
				// Matching ignores case, so "TRUE" shows the title, while any other value, such as
				// "yes", hides it. INVISIBLE keeps its space.
				if (titleproperties.visible.toLowerCase().equals("true"))
				{
					title.setVisibility( TextView.VISIBLE );
				}else{
					title.setVisibility( TextView.INVISIBLE );
				}
			}
			// Precedence is the title's own textAlign, then headerTextAlign, then center, and the
			// chosen value is written back into custom.headerTitle.textAlign. For example, with a
			// null title align and headerTextAlign "right", the gravity becomes
			// RIGHT|CENTER_VERTICAL and "right" is stored. An unknown value such as "justify"
			// centers the text but is stored as given.
			if ( titleproperties.textAlign != null)
			{
				if (titleproperties.textAlign.equals("left")){
					title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else if (titleproperties.textAlign.equals("center")){
					title.setGravity(Gravity.CENTER);
				}else if (titleproperties.textAlign.equals("right")){
					title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}else{
					title.setGravity(Gravity.CENTER);
				}
				
				if(title.getId() == WebDialogActivity.this.getTitleViewId()){
					custom.headerTitle.textAlign = titleproperties.textAlign;
                }else{
                	custom.headerTitle.textAlign = titleproperties.textAlign;
                }
			}else{
				if (headerTextAlign != null){
					if (headerTextAlign.equals("left")){
						title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					}else if (headerTextAlign.equals("center")){
						title.setGravity(Gravity.CENTER);
					}else if (headerTextAlign.equals("right")){
						title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					}else{
						title.setGravity(Gravity.CENTER);
					}
					
					if(title.getId() == WebDialogActivity.this.getTitleViewId()){
                		custom.headerTitle.textAlign = headerTextAlign;
                    }else{
                    	custom.headerTitle.textAlign = headerTextAlign;
                    }
				}else{
					title.setGravity(Gravity.CENTER);
					
					if(title.getId() == WebDialogActivity.this.getTitleViewId()){
                		custom.headerTitle.textAlign = "center";
                    }else{
                    	custom.headerTitle.textAlign = "center";
                    }
				}
			}
			
	        // 텍스트가 크면 가이드 마퀴 적용
			if(MarqueeScroller.isTextWiderThanScreen(title, this))
			{
				// Here the direction comes from the custom title properties; without one, from the
				// activity-level default.
				MarqueeScroller.startScroll(title, custom.headerTitle.autoScrollDirection != null
						? custom.headerTitle.autoScrollDirection : autoScrollDirection);
			}else{
				MarqueeScroller.resetScrollView(title, scrollview);
			}
		}
 
		/* === left button properties === */
		if(custom.headerLeftButton != null){
			// Always found, because buildHeader creates both header buttons whatever their text.
			Button leftbutton = (Button)headerview.findViewById(getBackButtonId());
			WebDialogButtonProperties leftbuttonproperties = custom.headerLeftButton;
			
			applyButtonProperties(leftbuttonproperties, leftbutton);
		}
 
		/* === right button properties === */
		if(custom.headerRightButton != null){
			Button rightbutton = (Button)headerview.findViewById(getCloseButtonId());
			WebDialogButtonProperties rightbuttonproperties = custom.headerRightButton;
			
			applyButtonProperties(rightbuttonproperties, rightbutton);
		}
		
		/* === header background color === */
		if(custom.headerColor != null){
			
			// Same '#' normalising as parseColor. It overrides the m_pageheader_bg drawable and
			// any title backgroundColor applied earlier to this header.
			String hex = custom.headerColor;

			if (!hex.startsWith("#"))
			{
				hex = '#' + hex;	
			}
			
			headerview.setBackgroundColor(Color.parseColor(hex));
			
		}
		
		return headerview;
	
	}
	
	/**
	 * Builds a standalone title TextView with the same size, color, marquee and headerTextAlign
	 * gravity as the one buildHeader creates.
	 */
	private TextView createTitleView(final int id, final String text) {
		
		int fontsize = 20;
		TextView title = new TextView(WebDialogActivity.this);
		title.setId(id);
		title.setTextColor( Color.WHITE );
		title.setText(text);
		title.setTextSize(fontsize);
		
		// 텍스트가 길 경우 마퀴로 처리
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		title.setMarqueeRepeatLimit(-1);
		title.setSelected(true);
		
		if ("left".equals(headerTextAlign)){
			title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}else if ("center".equals(headerTextAlign)){
			title.setGravity(Gravity.CENTER);
		}else if ("right".equals(headerTextAlign)){
			title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}else{
			title.setGravity(Gravity.CENTER);
		}
		RelativeLayout.LayoutParams titleViewLP = new RelativeLayout.LayoutParams(
			       RelativeLayout.LayoutParams.MATCH_PARENT,
			     	RelativeLayout.LayoutParams.MATCH_PARENT);
		
		title.setLayoutParams(titleViewLP);
 
		return title;
	}
 
	/**
	 * Overrides a header button from its properties. Null text clears the label, and an image also
	 * updates the matching static resource id. The button's touch and click listeners are then
	 * replaced, so onClick's LEFT_BUTTON_ID and RIGHT_BUTTON_ID cases no longer run for it;
	 * buttonClickListener handles its clicks instead.
	 */
	private void applyButtonProperties(WebDialogButtonProperties properties, Button button)
	{
		if ( properties.text != null)
		{
			button.setText(properties.text);
		}else{
			button.setText("");
		}
		
		if ( properties.image != null)
		{
			int image = getDrawableId(properties.image, this);
			button.setBackgroundResource(image);
			
			// Any id other than the two header button ids leaves both static resource ids
			// unchanged.
			if(button.getId() == getBackButtonId())
			{				
				backButtonResId = image;
			}else if(button.getId() == getCloseButtonId()){
				
				closeButtonResId = image;
			}
		}
		if ( properties.font != null)
		{
			Typeface font = Typeface.create(properties.font, Typeface.NORMAL);
			if(font.equals(Typeface.DEFAULT)){
				try {
					font = Typeface.createFromAsset(getAssets(), properties.font);
				} catch (RuntimeException e) {
					// no such asset (e.g. a default family name): the default stays
				}
			}
			button.setTypeface(font);
		}
		if ( properties.fontSize > 0)
		{
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, properties.fontSize);
		}
		if ( properties.textColor != null)
		{
			button.setTextColor(FieldSpec.parseColor(properties.textColor));
		}
		
		/* === button align properties === */
		if ( properties.textAlign != null)
		{
			if (properties.textAlign.equals("left")){
				button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if (properties.textAlign.equals("center")){
				button.setGravity(Gravity.CENTER);
			}else if (properties.textAlign.equals("right")){
				button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}else{
				button.setGravity(Gravity.CENTER);
			}
			
			// Every id other than the back button id is treated as the right button here, and the
			// alignment actually applied is written back, following the same precedence as the
			// title.
			if(button.getId() == WebDialogActivity.this.getBackButtonId()){
                // left
                custom.headerLeftButton.textAlign = properties.textAlign;
            }else{
                // right
                custom.headerRightButton.textAlign = properties.textAlign;
            }
		}else{
			if (headerTextAlign != null){
				if (headerTextAlign.equals("left")){
					button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else if (headerTextAlign.equals("center")){
					button.setGravity(Gravity.CENTER);
				}else if (headerTextAlign.equals("right")){
					button.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}else{
					button.setGravity(Gravity.CENTER);
				}
				
				if(button.getId() == WebDialogActivity.this.getBackButtonId()){
	                // left
					custom.headerLeftButton.textAlign = headerTextAlign;
	            }else{
	                // right
	            	custom.headerRightButton.textAlign = headerTextAlign;
	            }
			}else{
				button.setGravity(Gravity.CENTER);
				
				if(button.getId() == WebDialogActivity.this.getBackButtonId()){
	                // left
					custom.headerLeftButton.textAlign = "center";
	            }else{
	                // right
	            	custom.headerRightButton.textAlign = "center";
	            }
			}
		}
		
		// With a highlighted image, the pressed state swaps to that drawable. Otherwise
		// ButtonAlphaTouchListener handles the pressed feedback.
		if ( properties.highlightedImage != null)
		{
			
			int pressedImage = getDrawableId(properties.highlightedImage, this);
			button.setOnTouchListener(new HeaderButtonTouchListener(this, button, pressedImage));
			
		}else{
			
			button.setOnTouchListener(new ButtonAlphaTouchListener(this, button));
		
		}
		
		// Overrides the INVISIBLE state that createButton gives a button with empty text, so a
		// custom-styled button always shows.
		if(button.getVisibility() != View.VISIBLE) {
			
			button.setVisibility( Button.VISIBLE );
		
		}
		
		button.setClickable(true);
		
		button.setOnClickListener(buttonClickListener);
	
	}
 
	/**
	 * Applies title properties in the same order and with the same alignment precedence as the
	 * title section of applyHeaderProperties.
	 */
	private void applyTitleProperties(WebDialogTitleProperties properties, TextView title)
	{
		if ( properties.text != null)
		{
			title.setText(properties.text);
		}else{
			title.setText("");
		}
		if ( properties.image != null)
		{
			title.setBackgroundResource(getDrawableId(properties.image, this));
		}
		if ( properties.font != null)
		{
			Typeface font = Typeface.create(properties.font, Typeface.NORMAL);
			if(font.equals(Typeface.DEFAULT)){
				try {
					font = Typeface.createFromAsset(getAssets(), properties.font);
				} catch (RuntimeException e) {
					// no such asset (e.g. a default family name): the default stays
				}
			}
			title.setTypeface(font);
		}
		
		if ( properties.fontSize > 0)
		{
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, properties.fontSize);
		}
		if ( properties.textColor != null)
		{
			title.setTextColor(FieldSpec.parseColor(properties.textColor));
		}
		
		if ( properties.backgroundColor != null)
		{
			
			// Only two levels up here, and the color is set only when that ancestor is a
			// RelativeLayout.
			if(title.getParent().getParent() instanceof RelativeLayout)
			{
				
				((RelativeLayout)title.getParent().getParent()).setBackgroundColor(FieldSpec.parseColor(properties.backgroundColor));
			}
		}
		
		if ( properties.visible != null)
		{
			if (properties.visible.toLowerCase().equals("true"))
			{
				title.setVisibility( TextView.VISIBLE );
			}else{
				title.setVisibility( TextView.INVISIBLE );
			}
		}
		
		if ( properties.textAlign != null)
		{
			if (properties.textAlign.equals("left")){
				title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else if (properties.textAlign.equals("center")){
				title.setGravity(Gravity.CENTER);
			}else if (properties.textAlign.equals("right")){
				title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}else{
				title.setGravity(Gravity.CENTER);
			}
			
			if(title.getId() == WebDialogActivity.this.getTitleViewId()){
        		custom.headerTitle.textAlign = properties.textAlign;
            }else{
            	custom.headerTitle.textAlign = properties.textAlign;
            }
		}else{
			if (headerTextAlign != null){
				if (headerTextAlign.equals("left")){
					title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else if (headerTextAlign.equals("center")){
					title.setGravity(Gravity.CENTER);
				}else if (headerTextAlign.equals("right")){
					title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}else{
					title.setGravity(Gravity.CENTER);
				}
				
				if(title.getId() == WebDialogActivity.this.getTitleViewId()){
            		custom.headerTitle.textAlign = headerTextAlign;
                }else{
                	custom.headerTitle.textAlign = headerTextAlign;
                }
			}else{
				title.setGravity(Gravity.CENTER);
				
				if(title.getId() == WebDialogActivity.this.getTitleViewId()){
                	custom.headerTitle.textAlign = "center";
                }else{
                	custom.headerTitle.textAlign = "center";
                }
			}
		}
	}
 
	/**
	 * An empty string counts as content, since only null is tested. custom is only read when all
	 * three header texts are null, and may be null itself.
	 */
	private boolean hasHeaderContent()
	{
		boolean hasContent = false;
 
		if (this.headerTitleText != null || this.headerBackButtonText != null
				|| this.headerCloseButtonText != null || (custom != null && (custom.headerLeftButton != null
				|| custom.headerRightButton != null || custom.headerTitle != null)))
			hasContent = true;
 
		return hasContent;
	}
 
	/**
	 * Footer buttons use the fixed ids 103 and 104, which onClick handles itself. The footer
	 * background drawable is looked up by name.
	 */
	private RelativeLayout buildFooter()
	{
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundResource(this.getResources().getIdentifier("m_footer_bg", "drawable", this.getPackageName()));
 
		// Add proper layout parameters
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		footer.setLayoutParams(layoutParams);
 
		// Add back button
		if(!"".equals(footerBackButtonText))
		{
			Button footerBackButton = createButton(103, footerBackButtonText,
					RelativeLayout.ALIGN_PARENT_LEFT, -1);
			footerBackButton.setBackgroundResource(this.getResources().getIdentifier("m_back_btn", "drawable", this.getPackageName()));
			footerBackButton.setOnClickListener(this);
			footer.addView(footerBackButton);
		}
		
		if(!"".equals(footerForwardButtonText))
		{
	 
			// Add forward button
			Button footerForwardButton = createButton(104,
					footerForwardButtonText, RelativeLayout.RIGHT_OF, 103);
			footerForwardButton.setBackgroundResource(this.getResources().getIdentifier("m_forward_btn", "drawable", this.getPackageName()));
			footerForwardButton.setOnClickListener(this);
			footer.addView(footerForwardButton);
		}
 
		return footer;
	}
 
	private boolean hasFooterContent()
	{
		boolean hasContent = false;
 
		// Determine whether we need to display footer
		if (this.footerBackButtonText != null
				&& this.footerForwardButtonText != null
				&& (!"".equals(this.footerBackButtonText) || !""
						.equals(this.footerForwardButtonText)))
			hasContent = true;
 
		return hasContent;
	}
 
	
	// 자바스크립트 호출을 위한 로직 구현
	public final void fireCustomEvent(String id)
	{
		try
		{
			// For id "leftButton" this produces a command such as
			// Mxp.fireMessageEvent('webdialog',
			// {"eventSourceType":"leftButton","eventType":"Clicked"}, false); which is passed to
			// sendJavascript. JSON errors are only logged, and nothing is sent.
			JSONObject json = new JSONObject();
			json.put("eventSourceType", id);
			json.put("eventType", "Clicked");
			
			String command = "Mxp.fireMessageEvent('webdialog', " + json.toString() + ", false);";
			this.sendJavascript(command);
			
		}catch(JSONException ex){
			
			MxpLogger.system("webdialog custom event error = " + ex.toString() );
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The web view is fetched from the delegator on every click, so history checks always see
		// the current page.
		WebView appView = getMxpBaseDelegator().getAppView(); 
		
		switch (v.getId()){
			
			case LEFT_BUTTON_ID:
				
				// The header back button walks web history first and closes the dialog only when
				// there is no history left.
				if (appView.canGoBack()){
					appView.goBack();
				}else{
					WebDialogActivity.this.finish();
				}
				
				break;
				
			case RIGHT_BUTTON_ID:
				
				// No result is set here, because onCreate already set RESULT_OK with the callback
				// ids.
				WebDialogActivity.this.finish();
				
				break;
				
			case 103: //footer back button
				
				// Unlike the header back button, the footer back button never closes the activity
				// when there is no history.
				if (appView.canGoBack()){
					appView.goBack();
				}
				
				break;
				
			case 104: //footer forward button
				
				if (appView.canGoForward()){
					appView.goForward();
				}
				break;
				
			default :
				break;
		}
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Precondition: the launching intent must carry a WebDialogProperties under "properties",
		// because extras and properties are dereferenced without checks.
		MxpBaseDelegator mxpDelegator = getMxpBaseDelegator();
		// Created before buildHeader and applyHeaderProperties, because applyButtonProperties
		// attaches this listener to restyled buttons.
		buttonClickListener = new HeaderButtonClickListener(this);
		
		orientationLock = new OrientationController(this);
 
		orientationLock.setOrientation( OrientationController.defaultOrientation );
 
		RelativeLayout headerView = null;
		RelativeLayout footerView = null;
		
		// Empty extras passed back with the result
		resultExtras = new Bundle();
		// Create a result intent for callbacks
		resultIntent = new Intent();
		
		Intent intent = this.getIntent();
		
		Bundle extras = intent.getExtras();
		WebDialogProperties properties = (WebDialogProperties)extras.getSerializable("properties");
		
		this.headerTitleText = properties.headerTitleText;
		this.headerBackButtonText = properties.headerBackButtonText;
		this.headerCloseButtonText = properties.headerCloseButtonText;
		this.footerBackButtonText = properties.footerBackButtonText;
		this.footerForwardButtonText = properties.footerForwardButtonText;
		this.headerTextAlign = properties.headerTextAlign;
		this.argument = properties.argument;
		
		// A null or empty direction keeps the "left" default.
		if(properties.autoScrollDirection != null && !"".equals(properties.autoScrollDirection))
		{
			this.autoScrollDirection = properties.autoScrollDirection;	
		}
		
	    this.custom = properties.custom;
		
		this.resultIntent.putExtra(WebDialogPropertyKeys.callbackId, intent.getStringExtra(WebDialogPropertyKeys.callbackId));
		this.resultIntent.putExtra(WebDialogPropertyKeys.closeCallback, intent.getStringExtra(WebDialogPropertyKeys.closeCallback)); 
		// resultExtras is still an empty bundle here, so this adds nothing beyond the two callback
		// strings.
		this.resultIntent.putExtras(this.resultExtras);
 
		// Set the result
		this.setResult(Activity.RESULT_OK, this.resultIntent);
 
		setMainActivity(false);
 
		// applyHeaderProperties needs the views that buildHeader created, so it must run after it
		// and only when custom is non-null.
		if (hasHeaderContent())
		{
			headerView = buildHeader();
			
			// apply custom properties for header
			if(custom!=null)
			{
				applyHeaderProperties(headerView);
			}
			
		}
 
		if (hasFooterContent())
		{
			footerView = buildFooter();
		}
 
		// A null header or footer view is passed through when there is no content for it.
		setHeaderLayout(headerView);
		setFooterLayout(footerView);
		
		// javascript interface add
		if(argument != null){
			// The JavaScript event sender is registered only when the properties carried an
			// argument.
			mxpDelegator.addDynamicJavaScript( new JavascriptEventSender(this) );
		}
		
		super.onCreate(savedInstanceState);
		
		// Window flags are updated only after super.onCreate has run.
		LayoutWindowState layoutWindowState = new LayoutWindowState(this);
		layoutWindowState.updateWindowFlags();
	}
 
}
