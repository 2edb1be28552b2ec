/*
 * A sink for status text; AlignActivity posts it to its result label.
 */
package com.branotra.robot;

public interface AlignDebug {
	void setText(String text);
}
