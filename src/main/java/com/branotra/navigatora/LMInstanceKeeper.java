/*
 * Lazily creates one LEDManager on the first getInstance call and returns that same object
 * afterwards.
 */
package com.branotra.navigatora;

public class LMInstanceKeeper {

    static LEDManager _ledManager = null;

    public static LEDManager getInstance(){
        if(_ledManager == null){
            _ledManager = new LEDManager();
        }
        return _ledManager;
    }

}
