/*
 * Holds one shared MediaPlayer behind getInstance and plays raw resources through it: each play
 * stops and releases the previous player before creating a new one, so at most one sound plays at
 * a time. Silence mode starts on, and while it is on both play methods do nothing, so
 * set_silenceMode(false) is needed before any sound.
 */
package com.branotra.navigatora;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaManager {

    MediaPlayer _mp;
    private boolean _silenceMode = true;

    void play(int resource, Context context, boolean repeat, int startOffset, int endOffset){
        if(!_silenceMode) {
            stop();
            _mp = MediaPlayer.create(context, resource);
            _mp.start();
        }
    }

    void play(int resource, Context context, boolean repeat){
        if(!_silenceMode) {
            stop();
            _mp = MediaPlayer.create(context, resource);
            _mp.setLooping(repeat);
            _mp.start();
        }
    }


    /**
     * Nulling _mp after release keeps isPlaying and a second stop from touching a released player.
     */
    void stop( ){
        if (_mp != null) {
            _mp.stop();
            _mp.release();
            _mp = null;
        }
    }

    void cleanUp() {
        stop();
    }

    boolean isPlaying(){
        return (_mp != null && _mp.isPlaying());
    }

    private static MediaManager _instance = null;

    public static final MediaManager getInstance() {
        if (_instance == null) {
            _instance = new MediaManager();
        }
        return _instance;
    }

    boolean is_silenceMode() {
        return _silenceMode;
    }

    void set_silenceMode(boolean _silenceMode) {
        this._silenceMode = _silenceMode;
    }


}
