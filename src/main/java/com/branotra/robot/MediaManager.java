/*
 * Plays one sound resource at a time with Android's MediaPlayer, through a lazily created shared
 * instance. Silence mode starts on, so play does nothing until set_silenceMode(false) is called.
 */
package com.branotra.robot;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaManager  {
	MediaPlayer _mp;
	private boolean _silenceMode = true;
	
	public void play(int resource, Context context,boolean looping, int index_min, int index_max)
	{
		if(!_silenceMode)
		{
			// The previous player is stopped and released first, so only one sound plays and its
			// native resources are freed.
			stop();
			this._mp = MediaPlayer.create(context, resource);
			this._mp.start();
		}
		
	}
	
	public void play(int resource, Context context,boolean looping)
	{   
		if(!_silenceMode)
		{
			stop();
			this._mp = MediaPlayer.create(context, resource);
			_mp.setLooping(looping);
			_mp.start();
		}
		
	}
	
	public void stop()
	{
		if(_mp != null)
		{
			_mp.stop();
			_mp.release();
			_mp = null;
		}
	}
	
	public void cleanUp()
	{
		stop();
	}
	
	public boolean isPlaying()
	{
		return true;
	}
	
	private static MediaManager _instance;
	public static final MediaManager getInstance()
	{
		if(_instance == null)
			_instance = new MediaManager();
		
		return _instance;
	}

	public boolean is_silenceMode() {
		return _silenceMode;
	}

	public void set_silenceMode(boolean _silenceMode) {
		this._silenceMode = _silenceMode;
	}
	
	
}
