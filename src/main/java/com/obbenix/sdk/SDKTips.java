/*
 * A Runnable that shows its text as a long Toast on the given activity when run; SDKInterface
 * posts it to the main looper.
 */
package com.obbenix.sdk;

import android.app.Activity;
import android.widget.Toast;

public class SDKTips implements Runnable
{
	public SDKTips(Activity act, String tips)
	{ 
		act_ = act;
		tips_ = tips;
	}
	 
	@Override
	public void run()
	{ 
		Toast.makeText(act_, tips_, Toast.LENGTH_LONG).show();
	}
	  
	private Activity act_; 
	private String       tips_;
}
