/*
 * Operations for initialising a motor, exchanging rotation and speed alignment values, and
 * reporting progress.
 */
package com.branotra.robot;

public interface Motor {

	void initialise();
	void uninitialise();
	int getRotAlign();
	int getRot2Align();
	int getSpeedAlign();
	int getSpeed2Align();
	void sendAlignCommand(String cmd);
	void sendSpeedAlign(int stage, int align);
	void percentDone(int percent);
	void alignmentDone(int stage, int align);

}
