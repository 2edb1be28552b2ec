/*
 * Interface for recording sent commands and received acks and reading back their counts.
 */
package com.branotra.blocks;

public interface ILogger {
    void logAck(String ack);
    void logCommand(String cmd);
    void reset();
    int numAcks();
    int numCmds();
    int numSensorAcks();
    int numSensorCmds();
    int numSendError();
}
