/*
 * Holds the settings for one webview, created through the nested Builder. The Builder starts from
 * defaults (empty url and direction, refresh and clearCache false, empty customData, duration 1)
 * and build copies them into a new config. After that, only customData can change, through its
 * setter. The uniqueId is required by the Builder constructor but is not checked here.
 */
package com.solvador.command.multiwebview.view;

import org.json.JSONObject;

public final class WebviewConfig
{
	private String uniqueId;
	private String url;
	private boolean refresh;
	private JSONObject customData;
	private boolean clearCache = false;
	private boolean clearSessionCache = false;
	private String transitionDirection = "";
	private int transitionDuration = 1;

	public final int getTransitionDuration()
	{
		return transitionDuration;
	}

	public final String getUniqueId()
	{
		return uniqueId;
	}

	public final JSONObject getCustomData()
	{
		return customData;
	}

	public final void setCustomData(JSONObject customData)
	{
		this.customData = customData;
	}

	public final boolean isRefresh()
	{
		return refresh;
	}

	public final String getUrl()
	{
		return url;
	}


	public final boolean isClearCache()
	{
		return clearCache;
	}
	
	public final String getTransitionDirection()
	{
		return transitionDirection;
	}

	public final boolean isClearSessionCache()
	{
		return clearSessionCache;
	}

	public static final class Builder
	{
		/**
		 * uniqueId is fixed here; null or empty is accepted, and BMultiWebview.execute is where
		 * such ids are rejected.
		 */
		public Builder(final String uniqueId)
		{
			this.uniqueId = uniqueId;
		}

		private final String uniqueId;
		String url = "";
		boolean refresh = false;
		JSONObject customData = new JSONObject();
		boolean clearCache = false;
		String transitionDirection = "";
		int transitionDuration = 1;
		private boolean reserved;

		public final Builder setTransitionDuration(int duration)
		{
			this.transitionDuration = duration;
			return this;
		}
		public Builder setUrl(String url)
		{
			this.url = url;

			return this;
		}

		public Builder setCustomData(JSONObject json)
		{
			// The object is stored as given, so passing null replaces the default empty object.
			customData = json;
			
			return this;
		}

		public Builder setRefresh(boolean refresh)
		{
			this.refresh = refresh;
			
			return this;
		}

		public Builder setTransitionDirection(String direction)
		{
			this.transitionDirection = direction;

			return this;
		}

		public Builder setClearCache(boolean clearCache)
		{
			this.clearCache = clearCache;

			return this;
		}
		
		// The value is ignored.
		public Builder reserve(boolean reserve)
		{
			return this;
		}

		/**
		 * Each call makes a new config from the builder's current values, so one builder can
		 * produce several configs.
		 */
		public final WebviewConfig build()
		{
			return new WebviewConfig(this);
		}
	}

	private WebviewConfig(Builder builder)
	{
		uniqueId = builder.uniqueId;
		url = builder.url;
		refresh = builder.refresh;
		customData = builder.customData;
		clearCache = builder.clearCache;
		clearSessionCache = builder.clearCache;
		transitionDirection = builder.transitionDirection;
		transitionDuration = builder.transitionDuration;
	}
}
