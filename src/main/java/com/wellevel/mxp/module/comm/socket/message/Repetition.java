package com.wellevel.mxp.module.comm.socket.message;

/**
  * Request Message 정의.
  * Argument 중 반복이 되는 값
  * <ul>
  * <li>count: Argument 반복횟수
  * <li>argument: 반복되는 Argument
  * </ul>
  * .
  *       Sample)
  *       Repetition repetition = new Repetition.RepetitionBuilder()
  *              .withCount(2).withArgument(argument).build();
  */
public class Repetition {
	/**
	 * Argument 반복횟수.
	 */
	private int count;
	
	/**
	 * 반복되는 Argument.
	 */
	private Argument argument;

	/**
	 * @param builder RepetitionBuilder
	 */
	private Repetition(final RepetitionBuilder builder) {
		// Count is copied without a range check. Zero is the builder default, and negative values
		// are stored unchanged.
		this.argument = builder.argument;
		this.count = builder.count;
	}
	
	/**
	 * The no-argument form gives count 0 and a null argument, and no setter exists to change
	 * either.
	 */
	public Repetition() {}
	
	/**
	 * @return count 반환
	 */
	public final int getCount() { return this.count; }
	
	/**
	 * @return argument 반환
	 */
	public final Argument getArgument() { return this.argument; }
	
	/**
	  * Repetition의 생성을 추상화한다.
	  */
	public static final class RepetitionBuilder {
		/**
		 * Argument 반복횟수.
		 */
		private int count = 0;
		
		/**
		 * 반복되는 Argument.
		 */
		private Argument argument = null;
		
		/**
		 * @param argument Argument
		 * @return argument 반환
		 */
		public final RepetitionBuilder withArgument(
				final Argument argument) {
			this.argument = argument;
			return this;
		}
		
		/**
		 * @param count int
		 * @return count 반환
		 */
		public final RepetitionBuilder withCount(final int count) {
			this.count = count;
			return this;
		}
	
		public RepetitionBuilder() {}
	
		/**
		 * Repetition.
		 * @return repetition 반환
		 */
		public final Repetition build() {
			return new Repetition(this);
		}
	}
}
