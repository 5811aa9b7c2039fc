package com.wellevel.mxp.module.comm.socket.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvador.command.MXPBaseActivity;

/**
  * Request Message 정의.
  * 화면 전이를 표기하기 위한 데이터
  * <li>name: 전이코드 (예> main.html 의 경우 main)
  * <li>exit: 이전페이지 부모창 종료 여부
  */
public class Transition {
	/**
	 * 전이코드 (예> main.html 의 경우 main).
	 */
	private String name;
	
	/**
	 * 라벨.
	 */
	private String label;
	
	/**
	 * 이전페이지 부모창 종료 여부.
	 */
	private boolean exit;

	/**
	 * @param builder TransitionBuilder
	 */
	private Transition(final TransitionBuilder builder) {
		// Builder defaults are a null name, a null label and exit false.
		this.name = builder.name;
		this.label = builder.label;
		this.exit = builder.exit;
	}
	
	/**
	 * 현재 진행중인 스크린을 이미지로 저장한다.
	 * @param activity MXPBaseActivity
	 * @return Drawable
	 */
	public static Drawable captureScreenshot(final MXPBaseActivity activity) {
		// create bitmap screen capture
		int width = activity.getRootLayout().getWidth();
		// The root layout's current size is used. Before layout it is 0, and createBitmap rejects
		// a zero size. ARGB_8888 takes four bytes per pixel, so 1080 by 1920 is 8,294,400 bytes.
		int height = activity.getRootLayout().getHeight();
		Bitmap screenImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenImage);
		// This draws the view hierarchy into the bitmap rather than reading the display, so only
		// this layout's content appears.
		activity.getRootLayout().draw(canvas);
		return new BitmapDrawable(activity.getResources(), screenImage);
	}
	
	/**
	 * Resource의 animation을 읽어 슬라이드 애니메이션을 생성한다.
	 * 
	 * @param contextParam Context
	 * @param direction String
	 * @param duration int
	 * @param isExit boolean
	 * @return Animation
	 */
	public static Animation createSlideAnimation(final Context contextParam, final String direction, 
			final int duration, final boolean isExit) {
		Context context = contextParam;
		Animation animation = null;
		final int milli = 1000;
		
		// A null, empty or unrecognized direction returns null, and no resource is loaded.
		if (!"".equals(direction)) {
			if ("left".equals(direction)) {
				if (isExit) { // 전페이지 시..
					// The animation is looked up by name under the drawable type at run time.
					// getIdentifier returns 0 for a missing name, and loading id 0 fails.
					animation = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier(
						  "slide_left_out", "drawable", context.getPackageName()));
				} else {
					animation = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier(
						  "slide_left_in", "drawable", context.getPackageName()));
				}
			} else if ("right".equals(direction)) {
				if (isExit) { // 전페이지 시..
					animation = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier(
						  "slide_right_out", "drawable", context.getPackageName()));
				} else {
					animation = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier(
						  "slide_right_in", "drawable", context.getPackageName()));
				}
			}
			
			if (animation != null) {
				// duration is given in seconds, so 2 becomes 2000 milliseconds.
				animation.setDuration(duration * milli);
			}
		}
		return animation;
	}
	
	/**
	 * @return name 반환
	 */
	public final String getName() { return this.name; }
	
	
	
	/**
	 * @return exit 반환
	 */
	public final boolean isExit() { return this.exit; }
	
	/**
	 * The no-argument form leaves name and label null and exit false, with no setter to change
	 * them.
	 */
	public Transition() { 
		
	}
	
	/**
	 * @return label 반환
	 */
	public final String getLabel() { return this.label; }
	
	/**
	  * Transition 생성을 추상화한다.
	  */
	public static final class TransitionBuilder {
		/**
		 * 전이코드 (예> main.html 의 경우 main).
		 */
		private String name = null;
		
		/**
		 * 라벨.
		 */
		private String label = null;
		
		/**
		 * 이전페이지 부모창 종료 여부.
		 */
		private boolean exit = false;
		
		/**
		 * @param name String
		 * @return name 반환
		 */
		public final TransitionBuilder withName(final String name) {
			this.name = name;
			return this;
		}
		
		/**
		 * @param exit boolean
		 * @return exit 반환
		 */
		public final TransitionBuilder withExit(final boolean exit) {
			this.exit = exit;
			return this;
		}
		
		/**
		 * Transition 객체 반환.
		 * @return transition
		 */
		public final Transition build() {
			return new Transition(this);
		}
		
		/**
		 * @param label String
		 * @return label 반환
		 */
		public final TransitionBuilder withLabel(final String label) {
			this.label = label;
			return this;
		}
		
		public TransitionBuilder() { }
	}

}
