/*
 * Lifecycle and web-view plugin that shows a loading popup while a page loads. When a page starts
 * loading, or a link is followed, it dims the activity window, blocks touches and builds an
 * animated image from the configured frames plus optional text in a PopupWindow, then sets the
 * shared LoadingPopup flag. When the page finishes it restores the alpha, dismisses the popup and
 * clears the flag and window flags. All settings come from the static MxpBaseProperties fields,
 * which BLoadingHandler fills. On destroy, and on background or foreground unless
 * keyHandlerEnabled is set, those settings are reset and the popup is dropped.
 */
package com.solvador.command.loading;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevel.mxp.module.comm.socket.codec2.FieldSpec;
import com.solvador.api.MxpActivity;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;
import com.solvador.nativeapi.MXPNativePlugin;
import com.solvador.nativeapi.app.MXPAppContextPluginIF;
import com.solvador.nativeapi.webview.MXPWebViewPluginIF;

import java.util.ArrayList;

public final class LoadingPlugin extends MXPNativePlugin 
											implements MXPAppContextPluginIF, MXPWebViewPluginIF {
	
	/**
	 * The current popup, or null. Finish, destroy, web-view creation and the lifecycle resets
	 * dismiss it and set it to null.
	 */
	PopupWindow popupWindow = null;
	
	ImageView imageView;
	WebView webView;

	/**
	 * Duration in milliseconds of each animation frame. It keeps the last configured value and
	 * starts at 1.
	 */
	private int interval = 1;

	/**
	 * Read by AnimationStarter on the UI thread, so it must be assigned before that runnable is
	 * posted.
	 */
	AnimationDrawable localAnimationDrawable;

	private LinearLayout container;
	private TextView textView;

	private MxpActivity activity;

	private View.OnKeyListener keyListener;

	/**
	 * Dim strength: dimWindow sets the window alpha to 1 - opacity, so the default 0.6 gives 0.4.
	 * A configured value replaces it and stays until the next one.
	 */
	private float opacity = 0.6f;

	private String images;
	private int value;
	private String text;
	private boolean visible;
	private boolean enabled;

	/**
	 * constructor
	 */
	public LoadingPlugin() {
	}
	
	public LoadingPlugin(MxpActivity parentActivity) {
	}


	/** {@inheritDoc} */
	@Override
	public final boolean onActivityResult(MXPBaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppBackground(MXPBaseActivity baseActivity) {
		// While keyHandlerEnabled is true, going to the background keeps both the popup and the
		// settings.
		if( LoadingPopup.keyHandlerEnabled != true ){
			MxpBaseProperties.resetLoadingTextProperty();
			MxpBaseProperties.resetLoadingProperties();
			if (popupWindow != null) {
				popupWindow.dismiss(); 
				popupWindow = null;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppCreate(MXPBaseActivity baseActivity, Bundle savedInstanceState) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppDestroy(MXPBaseActivity baseActivity) {
		// Destroy resets even when keyHandlerEnabled is true.
		MxpBaseProperties.resetLoadingTextProperty();
		MxpBaseProperties.resetLoadingProperties();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppForeground(MXPBaseActivity baseActivity) {
		if( LoadingPopup.keyHandlerEnabled != true ){
			MxpBaseProperties.resetLoadingTextProperty();
			MxpBaseProperties.resetLoadingProperties();
			if (popupWindow != null) {
				popupWindow.dismiss(); 
				popupWindow = null;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppIntent(MXPBaseActivity baseActivity, Intent intent) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onAppOrientationChange(MXPBaseActivity baseActivity, Configuration newConfig) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onApplicationCreate(Application application) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onConfigurationChange(Application application, Configuration newConfig) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onMemoryLow(Application application) {
		return true;
	}

	/**
	 * Builds the same popup as onPageLoadingStart.
	 */
	@Override
	public final boolean onPageLink(MXPBaseActivity baseActivity, WebView view, String url) {
		// Only one popup at a time: the shared flag gates building. With loadingVisible false,
		// nothing is dimmed or shown. sms: and .apk links go to another app (PageLoadPlugin) and
		// load no page whose finish would end the popup.
		if (!LoadingPopup.isPopupShown() && MxpBaseProperties.loadingVisible
				&& !url.startsWith("sms:") && !(url.startsWith("file://") && url.endsWith(".apk"))) {
			popupWindow = null;
			webView = view;
			try {
				
				
				// -1 means no opacity is configured, so the last value is used again.
				if(MxpBaseProperties.loadingOpacity != -1){
					this.opacity = (float)MxpBaseProperties.loadingOpacity;
					}
				// Dimming comes before the views are built, so the catch must undo it if a later
				// step throws.
				dimWindow(baseActivity);
				 imageView = new ImageView((Context) baseActivity);
				ArrayList<Drawable> list = new ArrayList<Drawable>();
				list.clear();
				// With no images configured, the animation gets no frames.
				if (!MxpBaseProperties.loadingImages.isEmpty()) {
					String[] imagesArr = MxpBaseProperties.loadingImages.split(",");
					for (String imageName : imagesArr) {
						list.add(webView.getResources().getDrawable(
								com.wellevel.mxp.module.comm.socket.codec2.FieldSpec.getDrawableId(imageName.trim(),
										(Context) baseActivity)));
					}
				}
						
				if (MxpBaseProperties.loadingAnimationInterval != -1) {
					this.interval = MxpBaseProperties.loadingAnimationInterval;
				}	
				this.localAnimationDrawable = new AnimationDrawable();
				
				for (int i = 0; i < list.size(); i++) {
					this.localAnimationDrawable.addFrame(list.get(i), interval);
				}

				this.localAnimationDrawable.setOneShot(false);
				this.localAnimationDrawable.setVisible(true, true);
				if (Build.VERSION.SDK_INT < 16) {
					this.imageView.setBackgroundDrawable(localAnimationDrawable);
				} else {
					this.imageView.setBackground(localAnimationDrawable);
				}
				this.imageView.setScaleType(ImageView.ScaleType.CENTER);
				// Old SDKs start the animation through AnimationStarter after 100 ms; newer ones
				// post LoadingAnimationStarter.
				if (Build.VERSION.SDK_INT < 16) {
					this.imageView.postDelayed(new AnimationStarter(this), 100);
				} else {
					this.imageView.post(new LoadingAnimationStarter(this));
				}
				
				this.container = new LinearLayout((Context) baseActivity);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				this.container.setGravity(17);
				this.container.setOrientation(1);
				this.container.setLayoutParams(containerParams);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.bottomMargin = 10;
				imageView.setLayoutParams(p);
				container.addView(imageView);
				if (!MxpBaseProperties.loadingText.isEmpty()) {
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					this.textView = new TextView((Context) baseActivity);
					this.textView.setText(MxpBaseProperties.loadingText);
					this.textView.setGravity(17);
					this.textView.setLayoutParams(textParams);
					this.container.addView(textView);
				}			
		        
				// The popup is only created here. PopupShowScheduler is run on the UI thread to
				// handle it from there.
				this.popupWindow = new PopupWindow(
						container, 
						LinearLayout.LayoutParams.WRAP_CONTENT,  
						LinearLayout.LayoutParams.WRAP_CONTENT  
				);
				baseActivity.runOnUiThread(new PopupShowScheduler(this));
				
				// Set after scheduling, so a later start or link event sees the flag and builds no
				// second popup.
				LoadingPopup.setPopupShown(true);

			} catch (Exception ex) {
				// Any exception, such as a failed drawable lookup for an unknown image name,
				// clears the flag and restores full alpha so the next event can try again.
				LoadingPopup.setPopupShown(false);
				undimWindow(baseActivity);
				this.popupWindow = null;
			}

		}
		
		
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onPageLoadingError(MXPBaseActivity baseActivity, WebView view, int errorCode, String description, String failingUrl) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onPageLoadingFinish(MXPBaseActivity baseActivity, WebView view, String url) {
		// The alpha is restored only while the flag shows a popup and loading is visible.
		if (LoadingPopup.isPopupShown() && MxpBaseProperties.loadingVisible) {
            undimWindow(baseActivity);
		}
		
		// No popup (a second finish, an iframe, a failed build) must not skip clearing the flag below.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		
		// Cleared every time so the next start or link can build a new popup.
		LoadingPopup.setPopupShown(false);
		
		// Runs on every finish, even when no popup was built.
		baseActivity.getWindow().clearFlags(16);
		
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onPageLoadingStart(MXPBaseActivity baseActivity,WebView view, String url, Bitmap favicon) {
		// Same build as onPageLink, except that image names are trimmed and other runnables start
		// the animation and schedule the popup.
		if (!LoadingPopup.isPopupShown() && MxpBaseProperties.loadingVisible) {
			popupWindow = null;
			webView = view;
			try {
				
				if(MxpBaseProperties.loadingOpacity != -1){
					this.opacity = (float)MxpBaseProperties.loadingOpacity;
					}
				dimWindow(baseActivity);
				imageView = new ImageView((Context) baseActivity);
				ArrayList<Drawable> list = new ArrayList<Drawable>();

				if (!MxpBaseProperties.loadingImages.isEmpty()) {
					String[] imagesArr = MxpBaseProperties.loadingImages.split(",");
					for(String imageName : imagesArr) {
						imageName = imageName.trim();
						list.add(webView.getResources().getDrawable(FieldSpec.getDrawableId(imageName,(Context) baseActivity)));
					}
				}
								
				if (MxpBaseProperties.loadingAnimationInterval != -1) {
					this.interval = MxpBaseProperties.loadingAnimationInterval;
				}

				
				this.localAnimationDrawable = new AnimationDrawable();
				
				for (int i = 0; i < list.size(); i++) {
					this.localAnimationDrawable.addFrame(list.get(i), interval);
				}

				this.localAnimationDrawable.setOneShot(false);
				this.localAnimationDrawable.setVisible(true, true);
				if (Build.VERSION.SDK_INT < 16) {
					this.imageView.setBackgroundDrawable(localAnimationDrawable);
				} else {
					this.imageView.setBackground(localAnimationDrawable);
				}
				this.imageView.setScaleType(ImageView.ScaleType.CENTER);
				if (Build.VERSION.SDK_INT < 16) {
					this.imageView.postDelayed(new ProgressStarter(this), 100);
				} else {
					this.imageView.post(new LoadingAnimationRestarter(this));
				}
				this.container = new LinearLayout((Context) baseActivity);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				this.container.setGravity(17);
				this.container.setOrientation(1);
				this.container.setLayoutParams(containerParams);				
				// Always true here because the outer condition requires it, so the image view is
				// always added.
				if (MxpBaseProperties.loadingVisible) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.bottomMargin = 10;
					this.imageView.setLayoutParams(p);
					this.container.addView(imageView);
				}
				if (!MxpBaseProperties.loadingText.isEmpty()) {
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					this.textView = new TextView((Context)baseActivity);
					this.textView.setText(MxpBaseProperties.loadingText);
					this.textView.setGravity(17);
					this.textView.setLayoutParams(textParams);
					this.container.addView(textView);
				}			
		        
				popupWindow = new PopupWindow(
						container, 
						LinearLayout.LayoutParams.WRAP_CONTENT,  
						LinearLayout.LayoutParams.WRAP_CONTENT  
				);
				baseActivity.runOnUiThread(new DelayedPopupScheduler(this));
				
				LoadingPopup.setPopupShown(true);

				
			} catch (Exception ex) {
				LoadingPopup.setPopupShown(false);
				undimWindow(baseActivity);
				this.popupWindow = null;
			}

		}
		
		return true;
		
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onWebViewCreate(MXPBaseActivity baseActivity, WebView[] webViews, WebViewClient[] webViewClients, WebChromeClient[] webChromeClients) {
		String images = MxpBaseProperties.loadingImages;
		int value = MxpBaseProperties.loadingAnimationInterval;
		String text = MxpBaseProperties.loadingText;
		boolean visible = MxpBaseProperties.loadingVisible;
		boolean enabled = MxpBaseProperties.loadingEnableKeyHandler;
		if(MxpBaseProperties.loadingOpacity != -1){
		this.opacity = (float)MxpBaseProperties.loadingOpacity;
		}
		// A newly created web view drops any popup left over from before.
		if (popupWindow != null) {
			popupWindow.dismiss(); 
			popupWindow = null;
		}
		
		return true;
	}

	
	/**
	 * Sets the window alpha from opacity: 0.6 gives 0.4, 0 gives 1, and any value above 1 gives 0,
	 * a fully transparent window.
	 */
	private void dimWindow(MXPBaseActivity ctx) {

        //  Block touches and make the window translucent while loading.
		final Window window = ctx.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        if (this.opacity > 1) {
            windowParams.alpha = 0;
        }
        else {
            windowParams.alpha = 1 - this.opacity;
        }
        window.setAttributes(windowParams);
    }

	/** Gives the window back its full alpha; the touch block is cleared separately. */
	private static void undimWindow(MXPBaseActivity ctx) {
		WindowManager.LayoutParams windowParams = ctx.getWindow().getAttributes();
		windowParams.alpha = 1.0F;
		ctx.getWindow().setAttributes(windowParams);
	}
}
