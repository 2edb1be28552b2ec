/*
 * Runs a wheel alignment from a screen with one toggle button. A click starts a wheelAlign run on
 * one thread, and a second thread polls its progress and the motor's align speeds until that run
 * ends. It then saves the forward and backward results through theAlignManager. Edit boxes can
 * override the run's start speed, delta, turns and frames before it begins. Label and button text
 * set from the worker threads is posted to the handler created with the activity.
 */
package com.branotra.robot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branotra.blocks.utils;

public class AlignActivity extends Activity implements AlignDebug {
	TextView  myLabel, myResult;
	Thread alignThread = null;
	Thread alignProgessThread = null;
	Motor m_xface = null;
	boolean m_stopped = false;
	final Handler m_handler = new Handler();
	Button alignButton = null;
	wheelAlign m_wheelalign = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.align_activity);
        myLabel = findViewById(R.id.align_label);
        myResult = findViewById(R.id.align_result);
        m_xface = theAlignManager.getInstance().getMotor();
        alignButton = findViewById(R.id.align_align);
        alignButton.setOnClickListener(new View.OnClickListener() {
     		    public void onClick(View v) {
     		    	// The same button stops a run in progress or starts a new one; the align
     		    	// thread switches its text between Cancel and Align.
     		    	if(m_wheelalign.isRunningAlign()) {
   		    	        m_wheelalign.stop();
     		    	} else {
         		    	wheelAlign();
     		    	}
     		    }
     		});
        readAlignment();
        m_wheelalign = new wheelAlign(m_xface);
        m_wheelalign.setDebug(this);  
    }
    public void setText(String text) {
    	postLabelUpdate(text, R.id.align_result);
    }
	@Override
    protected void onResume() {
        super.onResume();
    }
	 
 	@Override
 	protected void onPause() {
 		super.onPause();
 		// as AlignPopup does: a run still going is stopped, and the motor's taco no longer polls
 		if(m_wheelalign.isRunningAlign()) {
 			m_wheelalign.stop();
 		}
 		m_xface.uninitialise();
 	}
   void setAlignProgress(final int prog) {
 	  	// Called from trackAlign on its background thread and from doSpin; the percentage goes to
 	  	// the motor as well as the bar.
 	  	m_xface.percentDone(prog);
 	    ProgressBar p = findViewById(R.id.circularProgressbar);
 	    p.setProgress(prog);
   }
    
   public void saveAlignment(int minV0, int minV1) {
 	 theAlignManager.getInstance().saveAlignmentSetting(this, minV0, minV1);
   }
   public void readAlignment() {
 	   int align[] = theAlignManager.getInstance().getAlignmentSetting(this);
 	   if(align != null) {
 		   String str = "Old Align::" + align[0] + "," + align[1];
 		   postLabelUpdate(str, R.id.align_label);
 	   }
   }
   /**
    * Steps the bar from 0 to 100 in twos with a 100 ms sleep each, so 51 updates over about 5 s,
    * blocking the calling thread.
    */
   public void doSpin() {
 	  int prog = 0;
 	  while(prog <= 100) {
 		  setAlignProgress(prog);
 		  utils.mySleep(100);
 		  prog+=2;
 	  }
   }
   void trackAlign() {
	   int sp0, sp1;
	   int new_sp0 = 0;
	   int new_sp1=0;
	   sp0=sp1 = 0;
	   // Polls every 10 ms while the align thread is alive; the label is posted only when either
	   // speed differs from the last poll, so 40,42 followed by 40,42 posts once.
	   while(alignThread.isAlive()){
		   setAlignProgress(m_wheelalign.getProgress());
		   new_sp0 = m_xface.getSpeedAlign();
		   new_sp1 = m_xface.getSpeed2Align();
		   if(new_sp0 != sp0 || new_sp1 != sp1) {
			   String str = new_sp0 + "," + new_sp1;
			   postLabelUpdate(str, R.id.align_label);
		   }
		   sp0 = new_sp0;
		   sp1 = new_sp1;
		   utils.mySleep(10);
	   }
	   /*	 Save the alignment settings. */
	   int minV0 = m_wheelalign.getForwardAlign();
	   int minV1 = m_wheelalign.getBackWardAlign();
	   saveAlignment(minV0, minV1);
	   setAlignProgress(m_wheelalign.getProgress());
	   String str = "FINAL::" + minV0 + "," + minV1;
	   postLabelUpdate(str, R.id.align_result);
	   Log.d("ALIGN_PROGRESS_THR::", "Done");	   
   }
   int readEditText(int resid, int def) {
	    /*
	     * Read an integer from the edit box, or the default if it is empty
	     */
		int ret = def;
		EditText d = findViewById(resid);
		// An empty box yields def; any other text goes to utils.parseInt.
		if(!d.getText().toString().isEmpty()) {
			ret = utils.parseInt(d.getText().toString());
		}
		return ret;
   }
   void readSettings() {
	   /*
	    * Read Settings
	    */
	   int i_speed = readEditText(R.id.speed, 0);
	   int i_delta = readEditText(R.id.delta, -1);
	   int i_max = readEditText(R.id.max, -1);
	   int i_frames = readEditText(R.id.frames, -1);
	   // Each setting is applied only when positive, so an empty box (0 or -1) or a typed 0 keeps
	   // wheelAlign's own value.
	   if(i_speed > 0) {
		   m_wheelalign.setStartSpeed(i_speed);
	   }
	   if(i_delta > 0) {
		   m_wheelalign.setMinDelta(i_delta);
	   }
	   if(i_max > 0) {
		   m_wheelalign.setMaxTurns(i_max);
	   }
	   if(i_frames > 0) {
		   m_wheelalign.setMaxFrames(i_frames);
	   }
	   Checkable check = (Checkable)findViewById(R.id.do_back);
	   boolean dobackalign = check.isChecked();
	   m_wheelalign.doBackAlign(dobackalign);
   }
   void wheelAlign() {
	  // Ignored while wheelAlign reports a run in progress.
	  if(!m_wheelalign.isRunningAlign()) {
		  // the motor hears the robot's speed and rotation replies only once initialised
		  m_xface.initialise();
		  alignThread = new Thread(new Runnable() {
	   		    public void run() {
	   		    	changeTitle("Cancel");
	   		    	m_wheelalign.start();
	   		    	changeTitle("Align");
	   		    }
	   	  });
	     // Settings are read on the calling thread before alignThread starts, so the run sees the
	     // overrides.
	     readSettings(); 
	     alignProgessThread = new Thread(new Runnable() {
  		    public void run() {
  		    	trackAlign();  		    	
  		    }
   	  });
	 
	     alignThread.start();
	     utils.mySleep(100);
	     alignProgessThread.start();       
	      
	  }
   }
   public void postLabelUpdate(final String str, int id) {
  	  Log.d("POST_LABEL::", str);
      final TextView tv = findViewById(id);
  	  // The view is looked up on the calling thread, but setText runs on the handler's thread.
  	  m_handler.post(new Runnable() {
 		    public void run() {
 		    	tv.setText(str);
 		    }
 	  });
 	
   }
   void changeTitle(final String str) {
	  	  m_handler.post(new Runnable() {
	 		    public void run() {
	 		    	alignButton.setText(str);
	 		    }
	 	  });
	 	
	   }
}
