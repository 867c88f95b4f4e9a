/*
 * Runs the game's main Cocos2d-x activity and wires the native and SDK helpers into the Android
 * lifecycle. Class loading first loads the native voice, IM and game libraries. onCreate publishes
 * the activity in a static field, turns off the JVM's address caching, and sets up the voice,
 * payment, network, native-bridge and screen-adaptation helpers. onResume and onPause form a pair:
 * one registers the network receiver, battery monitoring and push start statistics, and the other
 * removes or stops them. Activity results, permission results and orientation changes are each
 * passed on to a helper.
 */
package com.seltedor.xddz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alipay.sdk.pay.AlipayUtils;
import com.seltedor.utils.AdaptiveUtils;
import com.seltedor.utils.NetWorkStateReceiver;
import com.seltedor.utils.NetWorkUtils;
import com.seltedor.utils.ToolUtils;
import com.seltedor.utils.permission.PermissionUtils;
import com.tencent.TencentUtils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.av.channel.AVChannelManager;
import com.tencent.av.wrapper.OpensdkGameWrapper;
import com.tencent.tauth.Tencent;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.security.Security;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class Glzp extends Cocos2dxActivity{
	/**
	 * Set in onCreate before any helper setup, and read there by the voice login init, so it must
	 * be assigned before that call.
	 */
	public static Glzp instance = null;
	static OpensdkGameWrapper gameWrapper;
	
	static {
		OpensdkGameWrapper.loadSdkLibrary();//加载语音的库
		System.loadLibrary("YvImSdk");
		System.loadLibrary("game");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Glzp","====>>>>>>>>>> onCreate");
		super.onCreate(savedInstanceState);
		// Must come before the voice init below, which reaches the application through
		// Glzp.instance instead of this.
		instance = this;
		App.getInstance().init(this);
		ToolUtils.getInstance().init(this);
		// With both TTLs at 0, successful and failed host lookups are not kept in the JVM's
		// address cache, so each lookup from here on resolves again.
		java.security.Security.setProperty("networkaddress.cache.ttl" , String.valueOf(0));
        java.security.Security.setProperty("networkaddress.cache.negative.ttl" , String.valueOf(0));
		
		// 初始化语音
		YvLoginInit.initApplicationOnCreate(Glzp.instance.getApplication(), "YUNVA_APP_ID");
		AVChannelManager.setIMChannelType(1);
		
		gameWrapper = new OpensdkGameWrapper(Glzp.this);
		// Only queued here, so the wrapper is not yet initialised when onCreate returns;
		// initOpensdk runs later on the GL thread.
		runOnGLThread(new Runnable() 
		{
	        @Override
	        public void run()  
	        {
	        	gameWrapper.initOpensdk();
	        }
        });
		// Battery monitoring also starts in onResume and stops in onPause.
		ToolUtils.getInstance().initBattery();
		
    	// Alipay
		AlipayUtils.init();
		
		NetWorkUtils.getInstance();
		NetWorkUtils.init();
		
		PSNative.init(this);
		PSNetwork.init(this);
		
		//Adaptive UI
		AdaptiveUtils.getInstance().init(this);
		// Skipped while the helper has no main activity; it is tried again on every window focus
		// change below.
		if (AdaptiveUtils.getInstance().getMainActivity() != null)
			AdaptiveUtils.getInstance().hideBottomUIMenu();
	}
	
	  @Override
	    protected void onResume() {
	    	ToolUtils.getInstance().getUri();
	    	// Registered before super.onResume and unregistered in onPause, so each visible period
	    	// has exactly one registration.
	    	NetWorkStateReceiver.register(this);
	    	super.onResume();
	    	ToolUtils.getInstance().initBattery();
           // 统计应用启动数据
            XGPushManager.onActivityStarted(this);
            NetWorkUtils.getInstance().onResume();
	    }
	    
	    @Override
	    protected void onPause() {
	    	NetWorkStateReceiver.unregister(this);
	    	super.onPause();
	    	ToolUtils.getInstance().stopBattery();
            // 统计应用
            XGPushManager.onActivityStoped(this);
            NetWorkUtils.getInstance().onPause();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }

	    @Override
	    protected void onNewIntent(Intent intent) {
	    	super.onNewIntent(intent);
	        // Without this, later getIntent() calls would keep returning the intent that first
	        // launched the activity.
	        this.setIntent(intent);
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// Passes every result to the Tencent SDK, whatever the request code, with the
	    	// TencentUtils singleton as listener.
	    	Tencent.onActivityResultData(requestCode,  resultCode,  data,  TencentUtils.getInstance());
		}
	    
	    //切换屏幕回调
	    @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Every value other than landscape, undefined included, is reported as portrait.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				Log.i("Glzp","==>> change orientation to ORIENTATION_LANDSCAPE");
				ToolUtils.getInstance().doOrientationChangeCallback("ORIENTATION_LANDSCAPE");
			} else
			 {//竖屏
				Log.i("Glzp","==>> change orientation to ORIENTATION_PORTRAIT");
				ToolUtils.getInstance().doOrientationChangeCallback("ORIENTATION_PORTRAIT");
			}
		}
	    
	    public void onWindowFocusChanged(boolean hasFocus) {
	    	super.onWindowFocusChanged(hasFocus);
	    	if (AdaptiveUtils.getInstance().getMainActivity() != null)
    			AdaptiveUtils.getInstance().hideBottomUIMenu();
	    }

    /*
      * 权限管理系统的回调
      * */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.i("glzp", "onRequestPermissionsResult === glzp >>>> ");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Runs after super, so the framework sees the result before the helper does.
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	
}
