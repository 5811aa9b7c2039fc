package com.wellevel.mxp.module.comm.socket.message;

/**
  * Message의 argument 정의.
  */
public class ArgumentPair {
	/**
	 * firstArgument.
	 */
	private Argument first;
	
	/**
	 * secondArgument.
	 */
	private Argument second;

	/**
	 * @param builder ArgumentPairBuilder
	 */
	private ArgumentPair(final ArgumentPairBuilder builder) {
		// Either side may be null, since the builder starts both as null and build does not
		// require them.
		this.first = builder.first;
		this.second = builder.second;
	}
	
	/**
	 * The no-argument form leaves both arguments null, and there is no setter to fill them later.
	 */
	public ArgumentPair() {}
	
	/**
	 * @return first 반환
	 */
	public final Argument getFirst() { return this.first; }
	
	/**
	 * @return second 반환
	 */
	public final Argument getSecond() { return this.second; }
	
	/**
	  * ArgumentPair의 생성을 추상화한다.
	  */
	public static final class ArgumentPairBuilder {
		/**
		 * firstArgument.
		 */
		private Argument first = null;
		
		/**
		 * secondArgument.
		 */
		private Argument second = null;
		
		/**
		 * @param first Argument
		 * @return argumentPair 반환
		 */
		public final ArgumentPairBuilder withFirst(final Argument first) {
			this.first = first;
			return this;
		}
	
		public ArgumentPairBuilder() {}
	
		/**
		 * ArgumentPair.
		 * @return argumentPair 반환
		 */
		public final ArgumentPair build() {
			return new ArgumentPair(this);
		}
	
		/**
		 * @param second Argument
		 * @return argumentPair 반환
		 */
		public final ArgumentPairBuilder withSecond(final Argument second) {
			this.second = second;
			return this;
		}
	}
}
