package com.solvador.testsupport;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Every URL each web view loads, in order, where getLastLoadedUrl() keeps only the last one (several
 * scripts can reach a page within one step). In a test: {@code @Config(shadows = WebViewLoads.class)},
 * then {@code WebViewLoads.of(view)}.
 */
@Implements(WebView.class)
public class WebViewLoads extends ShadowWebView {
	private static final Map<WebView, List<String>> LOADS = new WeakHashMap<>();
	@RealObject
	private WebView view;

	@Implementation
	protected void loadUrl(String url) {
		LOADS.computeIfAbsent(view, v -> new ArrayList<>()).add(url);
		super.loadUrl(url);
	}

	/** The URLs loaded into this view so far. */
	public static List<String> of(WebView v) {
		return LOADS.getOrDefault(v, new ArrayList<>());
	}
}
