/*
 * Receives an ErrorEvent that carries an error code and a message.
 */
package com.branotra.robot;

public interface IRobotErrorListener {

	  void onError(ErrorEvent error);
}
