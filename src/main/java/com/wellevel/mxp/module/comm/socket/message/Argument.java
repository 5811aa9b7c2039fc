package com.wellevel.mxp.module.comm.socket.message;

import com.wellevel.mxp.module.storage.file.DataStore;

/**
  * Message의 argument 정의.
  */
public class Argument {
	/**
	 * Argument 그룹 명.
	 */
	private String name;
	
	/**
	 * Argument 기본값.
	 */
	private Object defaultValue;
	
	/**
	 * Argument Type.
	 */
	private String type;
	
	/**
	 * Argument Fallback.
	 */
	private Object fallback;
	
	/**
	 * Argument 값.
	 */
	private Object value;
	
	/**
	 * @return null 반환
	 */
	private static DataStore defaultHandle() { return null; }
	
	/**
	 * @param name String
	 */
	private void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * @param defaultValue Object
	 */
	private void setDefaultValue(final Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * @param type String
	 */
	private void setType(final String type) {
		this.type = type;
	}
	
	/**
	 * @param fallback Object
	 */
	private void setFallback(final Object fallback) {
		this.fallback = fallback;
	}
	
	/**
	 * @param builder ArgumentBuilder
	 */
	private Argument(final ArgumentBuilder builder) {
		// Copies every builder field, value included. Fields the builder never set stay null.
		this.name = builder.name;
		this.value = builder.value;
		this.defaultValue = builder.defaultValue;
		this.type = builder.type;
		this.fallback = builder.fallback;
	}
	
	/**
	 * The no-argument form leaves all fields null. Only value can be changed afterwards, because
	 * the other setters are private.
	 */
	public Argument() {}
	
	/**
	 * @return value 반환
	 */
	public final Object getValue() { return this.value; }
	
	/**
	 * @return name 반환
	 */
	public final String getName() { return this.name; }
	
	/**
	 * @param value Object
	 */
	public final void setValue(final Object value) {
		// This is the only public mutator, so name, type, defaultValue and fallback are fixed once
		// the object is built.
		this.value = value;
	}
	
	/**
	 * @return defaultValue 반환
	 */
	public final Object getDefaultValue() { return this.defaultValue; }
	
	/**
	 * @return type 반환
	 */
	public final String getType() { return this.type; }
	
	/**
	 * @return fallback 반환
	 */
	public final Object getFallback() { return this.fallback; }
	
	/**
	  * Argument의 생성을 추상화한다.
	  */
	public static final class ArgumentBuilder {
		/**
		 * Argument 그룹 명.
		 */
		private String name = null;
		
		/**
		 * Argument 값.
		 */
		private Object value = null;
		
		/**
		 * Argument 기본값.
		 */
		private Object defaultValue = null;
		
		/**
		 * Argument Type.
		 */
		private String type;
		
		/**
		 * Argument Fallback.
		 */
		private Object fallback = null;
		
		public ArgumentBuilder() {}
		
		/**
		 * @param value Object
		 * @return value 반환
		 */
		public final ArgumentBuilder withValue(Object value) {
			this.value = value;
			return this;
		}
		
		/**
		 * @param name String
		 * @return name 반환
		 */
		public final ArgumentBuilder withName(String name) {
			this.name = name;
			return this;
		}
		
		/**
		 * @return argument 반환
		 */
		public final Argument build() {
			// Each call creates a new Argument from the builder's current fields. Several
			// instances built from one builder share the same value and defaultValue references.
			return new Argument(this);
		}
		
		/**
		 * @param defaultValue Object
		 * @return defaultValue 반환
		 */
		public final ArgumentBuilder withDefaultValue(Object defaultValue) {
			this.defaultValue  = defaultValue;
			return this;
		}
		
		/**
		 * @param type String
		 * @return type 반환
		 */
		public final ArgumentBuilder withType(String type) {
			this.type  = type;
			return this;
		}
		
		/**
		 * @param fallback Object
		 * @return fallback 반환
		 */
		public final ArgumentBuilder withFallback(Object fallback) {
			this.fallback  = fallback;
			return this;
		}
	}
}
