/*
 * Common action type; the implementations here do their work, usually a Bluetooth send, in
 * execute.
 */
package com.branotra.robot;

public interface ICommand {

	void execute();
}
