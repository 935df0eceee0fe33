/*
 * Shows a progress bar for 1300 ms, then replaces it with a message and closes itself 900 ms
 * later, with no other work done.
 */
package com.belrolia.photos.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolia.photos.R;

public class ManageSpaceActivity extends Activity {
	private TextView mMessage;
	private  ProgressBar mProgress;

	/**
	 * The Handler is created on the main thread, so both delayed runnables run on the UI thread
	 * and can change views.
	 */
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		setContentView(R.layout.activity_manage_space);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mMessage = (TextView) findViewById(R.id.text_message);
		
		
		// The second delay is scheduled only after the first fires, so the screen closes about
		// 2200 ms after onCreate (1300 + 900).
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mProgress.setVisibility(View.GONE);
				mMessage.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 900);
				
			}
		}, 1300);
		
	}

	
}
