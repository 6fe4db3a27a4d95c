/*
 * Splash screen that closes either when its layout is tapped or two seconds after creation. It
 * uses a Korean background when the display language is Korean. closeStart schedules a TimerTask
 * whose run posts finish back to the main thread through handler2. onDestroy cancels that task, so
 * it relies on closeStart having run in onCreate.
 */
package com.solriNia.wifi.allmedicus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class start_page extends Activity implements View.OnClickListener{

    
    private TimerTask closeTask;
	/**
	 * Created with the activity, so posted Runnables run on the main thread.
	 */
	private final Handler handler2 = new Handler();
	private String local_Language = "";
     
     public void onCreate(Bundle savedInstanceState) {		//액티비티 초기 호출
     	
          super.onCreate(savedInstanceState);     
          setContentView(R.layout.start_page);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

          LinearLayout newp =(LinearLayout) findViewById(R.id.newp01);
          newp.setOnClickListener(this);
          closeStart();
          local_Language = getResources().getConfiguration().locale.getDisplayLanguage();    
	   
	   if(local_Language.equals("한국어"))
		 	{
		 		//타이틀 이미지
		 		newp.setBackgroundResource(R.drawable.kor_start);
		 		
		 	}
     }
     
	@Override
	public void onClick(View v) {
		// 화면을 누르면 종료
	      if (v.getId() == R.id.newp01) {
		      finish();
		      
	      }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending task so finish is not posted again after the screen was closed by a
		// tap.
		closeTask.cancel();
	}
   	
	public void closeStart(){
	     
		closeTask = new TimerTask(){
			@Override
	        public void run() {
	        	// TimerTask runs on the Timer's background thread, so finish is handed to the main
	        	// thread through the handler.
	        	handler2.post(new Runnable() {
	        		public void run(){
	        			finish();
	        		}
	        	});
	        }
	    };
	    //2초후에 TimerTask의 run()메소드를 실행 한다.
	    Timer timer2 = new Timer();
	    timer2.schedule(closeTask, 2000);

		}
}
