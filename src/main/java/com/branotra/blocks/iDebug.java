/*
 * Declares one callback that receives a debug text message.
 */
package com.branotra.blocks;

public interface iDebug {
    public void debugMessage(String msg);
}
