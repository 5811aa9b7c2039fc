/*
 * View that builds the same animated image and optional text column as LoadingPlugin, but adds it
 * to the parent activity's root layout instead of a popup. It reads the MxpBaseProperties settings
 * and claims the shared LoadingPopup flag before building, so it builds nothing while another
 * loading popup is shown. The view's own alpha comes from its fixed opacity field.
 */
package com.solvador.command.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MxpBaseProperties;

import java.util.ArrayList;

public class MXPLoadingViewController extends View{

	
	/**
	 * Never changed, so the alpha applied in the constructor is always 0.6.
	 */
	private float opacity = 0.6f;

	ImageView imageView;
	private int interval = 1;

	private String text;
	private LinearLayout container;
	private TextView textView;

	private int value;
	private View.OnKeyListener keyListener;

	private boolean visible;
	private boolean enabled;
	
	private String label;
	
	
private MXPLoadingViewController(Context context, MXPBaseActivity parentActivity) 
	{
		super(context);
		
		// Below Jelly Bean the alpha comes from a zero-length AlphaAnimation that is kept after it
		// ends; newer SDKs call setAlpha directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AlphaAnimation alphaup = new AlphaAnimation(1f, opacity);
			alphaup.setDuration(0);
			alphaup.setFillAfter(true);
	        this.startAnimation(alphaup);
		} else {
			super.setAlpha(opacity);
		}
		
		
		// The flag is claimed before anything is built.
		if (LoadingPopup.isPopupShown() == false) {
			LoadingPopup.setPopupShown(true);
			this.imageView = new ImageView(context);
			ArrayList<Drawable> imageDrawables 
				= new ArrayList<Drawable>();

				if (!MxpBaseProperties.loadingImages.isEmpty()) {
					String[] imagesArr = MxpBaseProperties.loadingImages.split(",");
					for(String imageName : imagesArr) {
						// Names are not trimmed here, so "a, b" looks up " b" rather than "b".
						imageDrawables.add(getResources().getDrawable(com.wellevel.mxp.module.comm.socket.codec2.FieldSpec.getDrawableId(imageName, context)));
					}
				}
			
			// -1 means no interval is configured, so the default of 1 ms per frame stays.
			if (MxpBaseProperties.loadingAnimationInterval != -1) {
				interval = MxpBaseProperties.loadingAnimationInterval;
			}
			AnimationDrawable localAnimationDrawable  = new AnimationDrawable ();
				
				for (int i = 0; i < imageDrawables.size(); i++) {
					localAnimationDrawable.addFrame(imageDrawables.get(i), interval);
				}

				localAnimationDrawable.setOneShot(false);
				localAnimationDrawable.setVisible(true, true);
				if (Build.VERSION.SDK_INT < 16) {
					this.imageView.setBackgroundDrawable(localAnimationDrawable);
				} else {
					this.imageView.setBackground(localAnimationDrawable);
				}
				this.imageView.setScaleType(ImageView.ScaleType.CENTER);
				this.imageView.post(new LoadingBackgroundStarter(this));
			
			// Always true here, because imageView was just assigned.
			if (imageView != null) {			
				this.container = new LinearLayout(context);
				LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				this.container.setGravity(17);
				this.container.setOrientation(1);
				this.container.setLayoutParams(containerParams);
				// With loadingVisible false, only the text, if any, goes into the container.
				if (MxpBaseProperties.loadingVisible) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.bottomMargin = 10;
					imageView.setLayoutParams(p);
					container.addView(imageView);
				}
			}

			if (!MxpBaseProperties.loadingText.isEmpty()) {
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.textView = new TextView(context);
				this.textView.setText(MxpBaseProperties.loadingText);
				this.textView.setGravity(17);
				this.textView.setLayoutParams(textParams);
				this.container.addView(textView);
			}
			
			parentActivity.getRootLayout().addView(container);
			
			
		}
		 
		// The listener is created even when the flag blocked building. In that case imageView is
		// null and the listener is not attached.
		this.keyListener = new BackKeyListener(this);
		if (this.imageView != null) {
			this.imageView.setOnKeyListener(keyListener);
		}
			
	}

	
}
