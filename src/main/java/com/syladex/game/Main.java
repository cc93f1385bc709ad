package com.syladex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.Session;
import com.syladex.system.RemoteLogger;
import com.syladex.system.Roo;
import com.syladex.system.Sys01;
import com.syladex.system.SysBack01;
import com.syladex.system.SysCPU;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements View.OnTouchListener
{
	public static RemoteLogger remoteLogger = new RemoteLogger();

	public static Main m_activity;

	static int createCounter = 0;
	public GL2JNIView mView;
	

	String openudid;
	public String installerPackageName;
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	Sys01.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    	Sys01.onStop();
    }

    
    public Main() {
      m_activity = this;
   }
    
    @Override protected void onCreate(Bundle icicle) {
       super.onCreate(icicle);
       
       Sys01.onCreate();
       
       Roo.shared().silentLogin();
       
       Sys01.mainActivity = this;

       OpenUDID_manager.sync(this);


       openudid = null;
       if (OpenUDID_manager.isInitialized())
       {
    	   openudid = OpenUDID_manager.getOpenUDID();
    	   Log.d("ROO","openudid: "+openudid);
       }
       else
       {
    	   Log.d("ROO","no openudid");   
       }
       
       if (Main.createCounter == 0)
       {
    	   // Send log info on first run
		   //
    	   sendLogInfo();    	   
       }

       Main.createCounter++;

       if (createCounter <= 1)
       {
    	   mView = createGLView();

           Log.i("ROO", "CPU3: " + 	SysCPU.features );
           Log.i("ROO", "CPU4: " + 	SysCPU.getCPUFeature() );
           
           Log.i("ROO","Ho0ray");
           Log.i("ROO", GL2JNILib.status());

           long timer1 = System.currentTimeMillis();
           float fpi = GL2JNILib.benchFloat();
           long timer2 = System.currentTimeMillis();
           long delta = timer2 - timer1;

           Log.i("ROO","fPI: " + fpi);
           Log.i("ROO","Delta: " + delta);


      
    	   initAssetSystem();
    	   
    	   String fileDir = getApplication().getFilesDir().getAbsolutePath();
    	   Log.i("marmalade", "Init files: "+fileDir);           
           Sys01.initFileDir(fileDir);
           
    	   Sys01.initDevice();

           SysBack01.getScreenWidth();
           SysBack01.getScreenHeight();
       }
    }
	public void sendLogInfo()
	{
	      try {
	      JSONObject json = new JSONObject();
	      json.put("cmd", "log1");
	      json.put("time", System.currentTimeMillis()); 
	      json.put("N",null);
	      json.put("openudid", openudid);
	      json.put("os", "android");
	      json.put("brand", Build.BRAND);
	      json.put("device", Build.DEVICE);
	      json.put("display", Build.DISPLAY);
	      String packageName = this.getPackageName();
	      json.put("packageName", packageName);
	      installerPackageName = this.getPackageManager().getInstallerPackageName(packageName);
	      json.put("installer", installerPackageName);
	      
	      PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);

	      String version = pInfo.versionName;
	      json.put("version", version);
	 
	      Intent intent = getIntent();
	      Uri uri = intent.getData();
	      
	      if (uri != null)
	      {
	    	  json.put("refuri", uri.getPath());
	      }

	      byte[] buf = json.toString().getBytes("UTF-8");
	      
	    
	      RemoteLogger.LogObject log = new RemoteLogger.LogObject();
	      log.code = 2;
	      log.buf = buf;
	      
	      remoteLogger.sendLog(log);
	      
	      } catch (JSONException e) {
	      e.printStackTrace();
	      } catch (PackageManager.NameNotFoundException e) {
		      	e.printStackTrace();
	      } catch (UnsupportedEncodingException e) {
		      	e.printStackTrace();
	      }		
	}

	private GL2JNIView createGLView()
	{
		GL2JNIView view = new GL2JNIView(getApplication());
		setContentView(view);
		
		view.setOnTouchListener(this);
		return view;
	}

	void initAssetSystem() {
		PackageManager packMgmr = getPackageManager();
		ApplicationInfo applicationInfo;
		    try {
		        applicationInfo = packMgmr.getApplicationInfo(getPackageName(), 0);
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		        throw new RuntimeException("Unable to locate assets, aborting...");
		    }
		    Sys01.initFile(applicationInfo.sourceDir);
		}
	
	    @Override protected void onPause() {
	        super.onPause();
	        mView.onPause();
	        
	        Sys01.onPause();
	    }

	    @Override protected void onResume() {
    		super.onResume();
    		
    		if (mView == null)
    		{
    			mView = createGLView();
    		}
    		else
    		{
    			mView.onResume();
    		}
    		mView.reinitRenderer();
    		
    		Sys01.onResume();
    	}
	
	static class TouchData
	{
		public TouchData(int id, int action, float x,float y)
		{
			this.id = id;
			this.action = action;
			this.x = x;
			this.y = y;
		}
		
		public int id;
		public int action;
		public float x;
		public float y;
		
	}
	
	
	public static ArrayList<TouchData> touches = new ArrayList<TouchData>();
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
			int action = event.getAction();
			int pointers = event.getPointerCount();

			for (int i=0; i<pointers; i++)
			{
				int id = event.getPointerId(i);
				float x = event.getX(i);
				float y = event.getY(i);
				int actionMasked = action & MotionEvent.ACTION_MASK;
				if (actionMasked != MotionEvent.ACTION_MOVE)
				{
					Log.i("ROO", "touch id: "+id+" a: "+actionMasked+" x: "+x+" y: "+y);
				}
				// Secondary pointers are reported as plain down/up
				if (actionMasked == MotionEvent.ACTION_POINTER_DOWN)
				{
					actionMasked = MotionEvent.ACTION_DOWN;
				}
				if (actionMasked == MotionEvent.ACTION_POINTER_UP)
				{
					actionMasked = MotionEvent.ACTION_UP;
				}

				
				
				touches.add(new TouchData(id, actionMasked, x, y));
			}
			
		return true;
	}    
	
	
	public void incomming(RemoteLogger.LogObject log) 
	{
		if (log != null)
		{
			
		if (log.code==5)
		{
			
			RemoteLogger.LogObject ackLog = new RemoteLogger.LogObject();
			ackLog.code = 6;
			remoteLogger.sendLog(ackLog);
		}
		
		if (log.code == 8)
		{
			Sys01.execute(log.buf);
		}
		
		if (log.code == 9)
		{
			sendLogInfo();
		}
		
		if (log.code == 10)
		{
			sendLogStats();
		}

		
	    
		}
	}
	
	void sendLogStats()
	{
	      try {
	    		String statsLog = Sys01.getGameStats();
	    		byte[] buf = statsLog.getBytes("UTF-8");
	    		RemoteLogger.LogObject log = new RemoteLogger.LogObject();
	    		log.code = 2;
	    		log.buf = buf;
	    		remoteLogger.sendLog(log);    		
	      } catch (UnsupportedEncodingException e) {
		      	e.printStackTrace();
	      }		
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
}
