/*
 * Checked exception type for this package that offers the four standard Exception constructors.
 */
package com.branotra.blocks;

public class TacoException extends Exception {

	public TacoException() {
		super();
	}

	public TacoException(String detailMessage) {
		super(detailMessage);
	}

	public TacoException(Throwable throwable) {
		super(throwable);
	}

	public TacoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
