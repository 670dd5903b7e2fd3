/*
 * Shows a layout with three wave views that each grow by one pixel per 20 ms tick and snap back to
 * a smaller size once tall enough, plus a name label. The constructor starts the animation when
 * MainActivity's mIsWifiOn flag is set and otherwise shows the no-Wi-Fi text. createWaveAnimation
 * and stopWaveAnimation switch between these states later. Ticks come from a Timer thread and are
 * posted to the UI thread, because layout params may only be changed there.
 */
package com.jalnotec.ishare.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig2;
import unnamed.CommonUtils;

public class WaveAnimation extends FrameLayout{
	private ViewGroup _mainView;
	
	TimerTask _task;
	Timer _timer;
	
	public WaveAnimation(Context context) {
		super(context);

		_mainView = createView();
		addView(_mainView);		

		if(MainActivity.getInstance().mIsWifiOn){
			createWaveAnimation();
		}else{
			stopWaveAnimation();
		}
	}
	
	private ViewGroup createView(){		
		return (ViewGroup) MainActivity.getInstance().getLayoutInflater().inflate(R.layout.wave_animation_view, null);
	}
	
	/**
	 * The null check keeps a repeated call from starting a second timer; the name label is set on
	 * every call.
	 */
	public void createWaveAnimation(){
		try{
	    	if (_timer == null) {
	            _timer = new Timer();
	            _task = new TimerTask() {                    
	                public void run() {
	                	MainActivity.getInstance().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								doAnimation();
							}	                		
	                	});
	                }
	            };
	            // First tick after 20 ms, then one every 20 ms, about 50 per second.
	            _timer.schedule(_task, 20, 20);
	        }  
	    	
	    	((TextView)_mainView.findViewById(R.id.text_view_name)).setText(AppConfig2.getDefaultName());
		}
		catch (Throwable ignored){
			ignored.printStackTrace();
		}
		
	}
	
	/**
	 * Each wave grows 1 px wider per tick with its height kept equal to its width; once its
	 * laid-out height reaches 325 points in pixels it resets to 100 points. The check reads
	 * getHeight, the last measured size, so the reset happens only after layout has caught up with
	 * the params.
	 */
	private void doAnimation(){
		try
		{
			View wave1 = _mainView.findViewById(R.id.layout_wave_1);
			View wave2 = _mainView.findViewById(R.id.layout_wave_2);
			View wave3 = _mainView.findViewById(R.id.layout_wave_3);
			
			LayoutParams paramWave1 = (LayoutParams) wave1.getLayoutParams();
			LayoutParams paramWave2 = (LayoutParams) wave2.getLayoutParams();
			LayoutParams paramWave3 = (LayoutParams) wave3.getLayoutParams();
			
			if(wave1.getHeight() >= CommonUtils.pointToPixels(325)){
					paramWave1.width = CommonUtils.pointToPixels(100);
					paramWave1.height = paramWave1.width;
			}else{
					paramWave1.width = paramWave1.width + 1;
					paramWave1.height = paramWave1.width;
			}
			
			
			if(wave2.getHeight() >= CommonUtils.pointToPixels(325))
			{
				paramWave2.width = CommonUtils.pointToPixels(100);
				paramWave2.height = paramWave2.width;
			}else
			{
				paramWave2.width = paramWave2.width + 1;
				paramWave2.height = paramWave2.width;
			}	
			
			
			if(wave3.getHeight() >= CommonUtils.pointToPixels(325))
			{
				paramWave3.width = CommonUtils.pointToPixels(100);
				paramWave3.height = paramWave3.width;
			}else
			{
				paramWave3.width = paramWave3.width + 1;
				paramWave3.height = paramWave3.width;
			}	
			
			wave1.setLayoutParams(paramWave1);
			wave2.setLayoutParams(paramWave2);
			wave3.setLayoutParams(paramWave3);
		}
		catch (Throwable ignored){
			ignored.printStackTrace();
		}
	}
	
	/**
	 * Cancels both timer and task and shows the no-Wi-Fi text; nulling the timer lets
	 * createWaveAnimation start a new one.
	 */
	public void stopWaveAnimation(){
		try{
	    	if(_timer != null){
	    		_timer.cancel();
	    		_timer = null;	        
	    		_task.cancel();
		            _task = null;
	    	}
	    	
	    	((TextView)_mainView.findViewById(R.id.text_view_name)).setText(MainActivity.getInstance().getString(R.string.no_wifi));
		}
		catch (Throwable ignored){
			ignored.printStackTrace();
		}
		
	}
	
	/**
	 * Stops the ticks like stopWaveAnimation but leaves the label unchanged, so
	 * createWaveAnimation can resume the animation later.
	 */
	public void pauseWaveAnimation(){
		try{
	    	if(_timer != null){
	    		_timer.cancel();
	    		_timer = null;	        
	    		_task.cancel();
		            _task = null;
	    	}
		}
		catch (Throwable ignored){
			ignored.printStackTrace();
		}
		
	}
}
