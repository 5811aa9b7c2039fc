package com.solvador.layout.manager;

import android.view.View;
import android.webkit.WebView;

import com.solvador.command.MXPBaseActivity;
import com.solvador.layout.exception.MXPHybridLayoutException;

import java.lang.reflect.Method;

/**
 * layout 기능을 호출하고 결과값을 받아오는 브릿지 역할을 담당한다.
 * 
 */
public final class MXPHybridLayoutBridge extends Object {
	/**
	 *  layout 기능을 담당한는 객체 mxp-*layout*와 연결된다.
	 */
	private Object mediator;
	/**
	 * layout 기능을 담당한는 클래스
	 */
	private Class mediatorClass;
	/**
	 * 단일 객체로 접근
	 */
	private static MXPHybridLayoutBridge instance = new MXPHybridLayoutBridge();

	/**
	 * This runs during static initialisation of instance. On failure the exception is dropped and
	 * mediatorClass stays null, so each later method fails inside its own try and returns null or
	 * does nothing.
	 */
	private MXPHybridLayoutBridge() {
		if (mediatorClass == null) {
			try {
				mediatorClass = loadMediatorClass();
			} catch (MXPHybridLayoutException e) {
			}
		}
	}

	/**
	 * 
	 * @return MXPHybridLayoutBridge 객체 
	 */
	public synchronized static MXPHybridLayoutBridge getInstance() {
		return instance;
	}

	/**
	 * 
	 * @return mxp-*layout*의  MXPHybridLayoutMediator 클래스 
	 * @throws MXPHybridLayoutException
	 */
	private Class loadMediatorClass()throws MXPHybridLayoutException {
		try {
			// The mediator is loaded by name, so the class need not be present at compile time. If
			// it is absent at run time, forName throws and the catch below wraps it.
			Class ckass = Class.forName("com.solvador.layout.manager.MXPHybridLayoutMediator");
			// Needs a public no-argument constructor. mediator is assigned here as a side effect,
			// before the class is returned.
			mediator = ckass.newInstance();
			return ckass;
		} catch (Exception e) {
			//mxp-*layout*가 존재하지 않으면 예외를 던진다.
			throw new MXPHybridLayoutException(e, MXPHybridLayoutException.LAYOUT_NATIVE_INVALID);
		}
	}

	/**  LAYOUT을 생성할 view 를 전달한다. * LAYOUT을 구성하고 MXPBaseActivity에 추가된 webview를 리턴한다. webview는 엔진브릿지에서 사용된다.
	 * 
	 * @param activity LAYOUT을 설정할 Activity
	 * @return View layout을 담는 View
	 */
	public final View createView(MXPBaseActivity activity) {
		View rootView = null;
		try {
			// layout 객체에 init메소드를 호출한다.
			Method method = mediatorClass.getMethod("init", new Class[] { com.solvador.command.MXPBaseActivity.class });
			// Any reflection or init failure is swallowed, so callers get null rather than an
			// exception and must check for it.
			rootView = (View) method.invoke(mediator, new Object[] { activity });
		} catch (Exception e) {
		}
		return rootView;
	}

	/**
	 * windowSoftInputMode설정이 서로다른 layout 에 전환될때 softkeyboard창이 뜨거나 내려갈때 onConfigurationChanged를 통해서 구성요소들의 크기 변동을 해야한다.
	 * onConfigurationChanged를 호출할때 onConfigurationChanged를 사용하기 위해서 MXPHybridLayoutMediator에 있는 컨테이너 캠을 통해서 등록된 레이아웃 각각에 대해서 onConfigurationChanged를 호출한다.
	 */
	public final void notifyConfigurationChanged() {
		try {
			//MXPHybridLayoutMediatorr호출할 메소드 
			Method method = mediatorClass.getMethod("onConfigurationChanged", new Class[] {});
			method.invoke(mediator, new Object[] {});
		} catch (Exception e) {
		}
	}

	/**
	  *  layout 의 webview를 얻어온다.
	 * @return
	 */
	public final WebView[] fetchWebViews() {
		WebView[] views = null;
		try {
			Method method = mediatorClass.getMethod("getWebViews", new Class[] {});
			// Stays null when the mediator is missing or getWebViews fails.
			views = (WebView[]) method.invoke(mediator, new Object[] {});
		} catch (Exception e) {
		}
		return views;
	}

	/**
	 * 로딩된 페이지에 따라서 currentLayout을 설정후 변경된 레이아웃으로 전환한다.
	 * 
	 */
	public final void showCurrentView() {
		try {
			Method method = mediatorClass.getMethod("setCurrentUIView", new Class[] {});
			method.invoke(mediator, new Object[] {});
		} catch (Exception e) {
		}
	}

	/**
	 * current layout webview를 reload한다.
	 */
	public final void reloadPage() {
		try {
			// Reload is done by the mediator's no-argument loadUrl, not by touching a WebView
			// here.
			Method method = mediatorClass.getMethod("loadUrl", new Class[] {});
			method.invoke(mediator, new Object[] {});
		} catch (Exception e) {
		}
	}
}
