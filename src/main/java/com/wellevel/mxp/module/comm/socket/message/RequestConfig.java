package com.wellevel.mxp.module.comm.socket.message;

import java.util.ArrayList;

/**
  * Message의 config 정의.
  */
public final class RequestConfig {
	/**
	 * 조건 키.
	 */
	private String key;
	
	/**
	 * 조건 값.
	 */
	private Object value;
	
	/**
	 * 화면 전이.
	 */
	private Transition transition;
	
	/**
	 * 재전송 횟수.
	 */
	private int retryCount;
	
	/**
	 * 데이터 타입.
	 */
	private String dataType;
	
	/**
	 * 문자셋.
	 */
	private String charset;
	
	/**
	 * 바이트 순서.
	 */
	private String byteOrder;
	
	/**
	 * 아규먼트 쌍.
	 */
	private ArgumentPair pair;
	
	/**
	 * 파서 태그.
	 */
	private String tag;
	
	/**
	 * 기타 속성 정보.
	 */
	private Object extra;
	
	/**
	 * 데이터 파싱 규칙.
	 */
	private ArrayList items;
	
	/**
	 * @param retryCount int
	 */
	private void setRetryCount(final int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * @param pair ArgumentPair
	 */
	private void setPair(final ArgumentPair pair) {
		this.pair = pair;
	}
	
	/**
	 * @param transition Transition
	 */
	private void setTransition(final Transition transition) {
		this.transition = transition;
	}
	
	/**
	 * @param value Object
	 */
	private void setValue(final Object value) {
		this.value = value;
	}
	
	/**
	 * @param key String
	 */
	private void setKey(final String key) {
		this.key = key;
	}
	
	/**
	 * @param items ArrayList
	 */
	private void setItems(final ArrayList items) {
		this.items = items;
	}
	
	/**
	 * @param extra Object
	 */
	private void setExtra(final Object extra) {
		this.extra = extra;
	}
	
	/**
	 * @param dataType String
	 */
	private void setDataType(final String dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * @param charset String
	 */
	private void setCharset(final String charset) {
		this.charset = charset;
	}
	
	/**
	 * @param byteOrder String
	 */
	private void setByteOrder(final String byteOrder) {
		this.byteOrder = byteOrder;
	}
	
	/**
	 * @param tag String
	 */
	private void setTag(final String tag) {
		this.tag = tag;
	}
	
	/**
	 * @param builder RequestConfigBuilder
	 */
	private RequestConfig(final RequestConfigBuilder builder) {
		// This constructor is the only place the fields are filled, and every setter is private,
		// so a built config has no public way to change. items is kept by reference, so later
		// changes to the caller's list show through getItems.
		this.key = builder.key;
		this.dataType = builder.dataType;
		this.value = builder.value;
		this.transition = builder.transition;
		this.charset = builder.charset;
		this.byteOrder = builder.byteOrder;
		this.pair = builder.pair;
		this.tag = builder.tag;
		this.extra = builder.extra;
		this.items = builder.items;
		this.retryCount = builder.retryCount;
	}
	
	/**
	 * @return retryCount 반환
	 */
	public final int getRetryCount() { return this.retryCount; }
	
	/**
	 * @return pair 반환
	 */
	public final ArgumentPair getPair() { return this.pair; }
	
	/**
	 * @return transition 반환
	 */
	public final Transition getTransition() { return this.transition; }
	
	/**
	 * @return value 반환
	 */
	public final Object getValue() { return this.value; }
	
	/**
	 * @return key 반환
	 */
	public final String getKey() { return this.key; }
	
	/**
	 * @return items 반환
	 */
	public final ArrayList getItems() { return this.items; }
	
	/**
	 * @return extra 반환
	 */
	public final Object getExtra() { return this.extra; }
	
	/**
	 * @return dataType 반환
	 */
	public final String getDataType() { return this.dataType; }
	
	/**
	 * @return charset 반환
	 */
	public final String getCharset() { return this.charset; }
	
	/**
	 * @return byteOrder 반환
	 */
	public final String getByteOrder() { return this.byteOrder; }
	
	/**
	 * @return tag 반환
	 */
	public final String getTag() { return this.tag; }
	
	/**
	  * RequestConfig의 생성을 추상화한다.
	  */
	public static final class RequestConfigBuilder {
		/**
		 * 조건 키.
		 */
		private String key = null;
		
		/**
		 * 조건 값.
		 */
		private Object value = null;
		
		/**
		 * 화면 전이.
		 */
		private Transition transition = null;
		
		/**
		 * 재전송 횟수.
		 */
		private int retryCount = 0;
		
		/**
		 * 데이터 타입.
		 */
		private String dataType = "byteArray";
		
		/**
		 * 문자셋.
		 */
		private String charset = "UTF-8";
		
		/**
		 * 바이트 순서.
		 */
		private String byteOrder = "big";
		
		/**
		 * 아규먼트 쌍.
		 */
		private ArgumentPair pair = null;
		
		/**
		 * 파서 태그.
		 */
		private String tag = null;
		
		/**
		 * 기타 속성 정보.
		 */
		private Object extra = null;
		
		/**
		 * 데이터 파싱 규칙.
		 */
		private ArrayList items = null;
		
		/**
		 * @param key String
		 * @return key 반환
		 */
		public final RequestConfigBuilder withKey(final String key) {
			this.key = key;
			return this;
		}
		
		/**
		 * @param value Object
		 * @return value 반환
		 */
		public final RequestConfigBuilder withValue(final Object value) {
			this.value = value;
			return this;
		}
		
		/**
		 * @param transition Transition
		 * @return transition 반환
		 */
		public final RequestConfigBuilder withTransition(
				final Transition transition) {
			this.transition = transition;
			return this;
		}
		
		/**
		 * @param retryCount int
		 * @return retryCount 반환
		 */
		public final RequestConfigBuilder withRetryCount(
				final int retryCount) {
			// There is no range check. Zero is the default, and a negative count is stored as
			// given.
			this.retryCount = retryCount;
			return this;
		}
		
		/**
		 * @param dataType String
		 * @return dataType 반환
		 */
		public final RequestConfigBuilder withDataType(
				final String dataType) {
			// Passing null here, or to withCharset or withByteOrder, replaces the default with
			// null rather than restoring it.
			this.dataType = dataType;
			return this;
		}
		
		/**
		 * @param charset String
		 * @return charset 반환
		 */
		public final RequestConfigBuilder withCharset(
				final String charset) {
			this.charset = charset;
			return this;
		}
		
		/**
		 * @param byteOrder String
		 * @return byteOrder 반환
		 */
		public final RequestConfigBuilder withByteOrder(
				final String byteOrder) {
			this.byteOrder = byteOrder;
			return this;
		}
		
		/**
		 * @param pair ArgumentPair
		 * @return pair 반환
		 */
		public final RequestConfigBuilder withPair(
				final ArgumentPair pair) {
			this.pair = pair;
			return this;
		}
		
		/**
		 * @param tag String
		 * @return tag 반환
		 */
		public final RequestConfigBuilder withTag(
				final String tag) {
			this.tag = tag;
			return this;
		}
		
		/**
		 * @param extra Object
		 * @return extra 반환
		 */
		public final RequestConfigBuilder withExtra(
				final Object extra) {
			this.extra = extra;
			return this;
		}
		
		/**
		 * @param items ArrayList
		 * @return items 반환
		 */
		public final RequestConfigBuilder withItems(
				final ArrayList items) {
			// The list is not copied. The builder, the caller and every config built from it share
			// one list.
			this.items = items;
			return this;
		}
		
		/**
		 * @return requestConfig 반환
		 */
		public final RequestConfig build() {
			// Each call returns a new RequestConfig holding the builder's current values. Building
			// again after changing a field leaves earlier configs as they were, apart from the
			// shared object references.
			return new RequestConfig(this);
		}
		
		/**
		 * Defaults apply when a with-method is not called: dataType "byteArray", charset "UTF-8",
		 * byteOrder "big" and retryCount 0. Key, value, transition, pair, tag, extra and items
		 * start null.
		 */
		public RequestConfigBuilder() {}
	}
}
