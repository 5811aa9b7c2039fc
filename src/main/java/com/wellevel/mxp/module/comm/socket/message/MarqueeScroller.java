package com.wellevel.mxp.module.comm.socket.message;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * <pre>
 * 전광판 스크롤 기능을 지원한다.
 * </pre>
 */
public class MarqueeScroller {
	/**
	 * 데이터 컨테이너.
	 */
	private Object container;
	
	/**
	 * 텍스트.
	 */
	private Object text;
	
	/**
	 * @param builder MarqueeScrollerBuilder
	 */
	private MarqueeScroller(final MarqueeScrollerBuilder builder) {
		this.text = builder.text;
		this.container = builder.container;
	}
	
	public MarqueeScroller() {}
	
	/**
	 * text getter.
	 * @return text
	 */
	private Object getText() {
		return text;
	}
	
	/**
	 * Scroll view 함수.
	 * @param text 텍스트 값
	 * @param scrollView 스크롤 뷰 객체
	 **/
	public static void resetScrollView(final TextView text,
			final HorizontalScrollView scrollView) {
		// Acts only while an animation is attached. The text is then put back as the only child,
		// so scrollView must be non-null in that case.
		if (text != null && text.getAnimation() != null) {
			text.clearAnimation();
			scrollView.removeAllViews();
			scrollView.addView(text);
		}
	}
	
	/**
	 * scroll을 동작한다.
	 * @param text 텍스트 객체
	 * @param direction 방향
	 */
	
	public static void startScroll(final TextView text, final String direction) {
		// Duration grows with measured width at 7 ms per pixel, which keeps the speed fixed. A
		// 500-pixel text takes 3500 ms per pass.
		final int duration = 7;
		final int width = measureTextWidth(text);
		
		Animation anim = null;
		
		// direction must be non-null, since equals is called on it.
		if (direction.equals("left")) {
		    // Starts one parent width to the right and ends 1.02 of its own width to the left, so
		    // the text has fully left before the restart.
		    anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT,
				1f, 
				TranslateAnimation.RELATIVE_TO_SELF,
				-1.02f,
				TranslateAnimation.RELATIVE_TO_SELF, 
				0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 
				0f);
		} else if (direction.equals("right")) {
		    // Starts one text width to the left of its place and ends 2% of its width to the
		    // right.
		    anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				-1f, 
				TranslateAnimation.RELATIVE_TO_SELF,
				0.02f,
				TranslateAnimation.RELATIVE_TO_SELF, 
				0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 
				0f);
		} else {
		    // Any other direction leaves the text unanimated.
		    return;
		}

		anim.setDuration(width * duration);
		anim.setRepeatMode(Animation.RESTART);
		anim.setRepeatCount(Animation.INFINITE);
		text.startAnimation(anim);
	}
	
	/**
	 * @param text 텍스트 객체
	 * @return width 텍스트 길이
	 */
	private static int measureTextWidth(final TextView text) {
		// measure(0, 0) passes an unspecified spec on both axes, so the width is what the text
		// asks for with no limit.
		text.measure(0, 0);
		int width = text.getMeasuredWidth();
		return width;
	}
    
    /**
     * 텍스트 길이가 디바이스 넓이보다 큰지 유무.
     * @param text 텍스트 객체
     * @param mContext 앱 인터페이스
     * @return boolean 텍스트 길이가 디바이스 넓이보다 큰지 유무
     **/
    public static boolean isTextWiderThanScreen(final TextView text, final Context mContext) {
    	
    	final int textWidth = measureTextWidth(text);
    	
        // set display 
    	final int mScreenWidth = getScreenWidth(mContext);
        
        // Equal widths count as fitting.
        return mScreenWidth < textWidth;
    }
    
    private static int getScreenWidth(final Context ctx) {
        final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        // Display.getSize was added in API level 13. Older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
            return size.x;
        }
        return display.getWidth();
    }
    
    /**
	 * container getter.
	 * @return 데이터 컨테이너
	 */
	private Object getContainer() {
		return container;
	}
	
    /**
	  * MarqueeScroller를 추상화한다.
	  */
	public static final class MarqueeScrollerBuilder {
		/**
		 * 데이터 컨테이너.
		 */
		private Object container = null;
		
		/**
		 * 텍스트.
		 */
		private Object text = null;
		
		/**
		 * @param text Object
		 * @return text 반환
		 */
		public final MarqueeScrollerBuilder withText(final Object text) {
			this.text = text;
			return this;
		}
		
	
		/**
		 * @return marqueeScroller 반환
		 */
		public final MarqueeScroller build() {
			return new MarqueeScroller(this);
		}
	
		/**
		 * @param container Object
		 * @return container 반환
		 */
		public final MarqueeScrollerBuilder withContainer(final Object container) {
			this.container = container;
			return this;
		}
	}
}
