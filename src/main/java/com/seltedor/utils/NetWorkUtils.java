/*
 * Tracks the phone's GSM signal strength and the current network type, and pushes a JSON report to
 * one Lua callback whenever the coarse signal level changes. init creates the singleton, takes the
 * context from App on first use and subscribes a PhoneStateListener to signal-strength updates;
 * onPause and onResume stop and restart that subscription. Each update turns the GSM reading into
 * dBm and a level. When the level differs from the last one, the listener adds the network type
 * from getNetworkState and the operator name. addCallback and delCallback manage the Lua handle in
 * s_funcId.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.seltedor.xddz.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtils {
	
	// 无网络状态
	final public static int NETWORK_NONE = 0;
	// wifi 网络
	final public static int NETWORK_WIFI = 1;
	// 2G 网络状态
	final public static int NETWORK_2G = 2;
	// 3G 网络状态
	final public static int NETWORK_3G = 3;
	// 4G 网络状态
	final public static int NETWORK_4G = 4;
	// 手机流量网络状态 不属于以上网络状态 
	final public static int NETWORK_MOBILE = 5;
	
	private static NetWorkUtils instance = null;
	//挂载网络监听
	public static TelephonyManager mTelephonyManager;
	//网络监听事件
	public static PhoneStateListener mListener;
	
	private static String TAG = "NetWorkUtils";
	/**
	 * Lua function handle that reports are sent to; -1 means none, and only values above 0 are
	 * released.
	 */
	private  static int  s_funcId = -1;
	/**
	 * The last level reported. A report is sent only when a new reading's level differs from it,
	 * so repeated readings in the same band send nothing.
	 */
	private static int nowLevel =-1;
	
	
	private Cocos2dxActivity gameContext = null;

	
	/**
	 * Calls init on every access, so the first call also starts the signal listener.
	 */
	public static NetWorkUtils getInstance() {		
		init();		
		return instance;
	}
	
	public static void init() {
	    System.out.println("NetWorkUtils 初始化");
		if (instance == null) {
			instance = new NetWorkUtils();		
		}
		// The listener is attached only while gameContext is still null, which is the case on the
		// first init; later calls reuse the same manager and listener.
		if (instance.gameContext == null) {
			//挂载网络监听
			instance.gameContext = App.getInstance().getContext();			
			mTelephonyManager = (TelephonyManager) instance.gameContext.getSystemService(Context.TELEPHONY_SERVICE);
			mListener = getListener();
			mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		
	}
	
	/**
	 * 添加回调处理
	 * @param funcId
	 */
	public static void addCallback(int funcId) {
		
		if (s_funcId > 0) {	// 先释放上次注册的
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}
		s_funcId = funcId;
		
	}
	
	/**
	 * 删除回调处理
	 */
	public static void delCallback() {
		
		
		if (s_funcId > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
			s_funcId = -1;
		}

	}
    
    /**
     * 重新开启监听
     */
    public void onResume(){
    	// mTelephonyManager and mListener are set by init, so getInstance must have run before
    	// onResume or onPause.
    	mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    
    /**
     * 停止网络信号监听
     */
    public void onPause(){
    	mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }
	
	//网络信号回调
	private static PhoneStateListener getListener(){
		return new PhoneStateListener() {
			@SuppressLint("NewApi")
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					// This platform level is only logged; the value sent to Lua comes from the GSM
					// reading below.
					int level = signalStrength.getLevel();
					System.out.println("level====" + level);
				}
				int cdmaDbm = signalStrength.getCdmaDbm();
				int evdoDbm = signalStrength.getEvdoDbm();
				System.out.println("cdmaDbm====="+cdmaDbm);
				System.out.println("evdoDbm====="+evdoDbm);
				int gsmSignalStrength = signalStrength.getGsmSignalStrength();
				// 99 is an unknown GSM strength (on LTE or CDMA, for one): it is no ASU reading.
				if (gsmSignalStrength == 99) {
					return;
				}
				// Converts the GSM reading (0 to 31) to dBm at 2 dBm per step from -113; for
				// example a reading of 20 gives 20*2-113 = -73.
				int dbm = gsmSignalStrength * 2 -113;
				int sigLevel = transformLevel(dbm);
				System.out.println("dbm ===="+dbm);
				System.out.println("转换后的等级===="+sigLevel);
				// At -73 dBm the level is -7. A later -79 dBm is still -7 and sends nothing, while
				// -80 dBm gives -8 and is reported.
				if(sigLevel!=nowLevel)
				{
					nowLevel = sigLevel;
					JSONObject strjson =new JSONObject();
					
					try {
						
						strjson.put("dbm", dbm);
						strjson.put("evdoDbm", evdoDbm);
						strjson.put("cdmaDbm", cdmaDbm);
						strjson.put("sigLevel", sigLevel);
						strjson.put("gsmSignalStrength", gsmSignalStrength);
						// The "name" key is added only for Wi-Fi and mobile types; with no network
						// the report carries just the numeric fields.
						int netWorkType = getNetworkState(instance.gameContext);
						
						switch(netWorkType){
						case -1:
							System.out.println("当前网络错误,信号强度为："+dbm);
							break;
						case NETWORK_NONE:
							System.out.println("当前没有网络,信号强度为："+dbm);
							break;
						case NETWORK_WIFI:
							strjson.put("name", "WIFI");
							System.out.println("当前网络为wifi,信号强度为："+dbm);
							break;
						case NETWORK_2G:
							strjson.put("name", getOperatorName()+"2G网络");
							System.out.println("当前网络为:"+getOperatorName()+" 2G网络,信号强度为："+dbm);
							break;
						case NETWORK_3G:
							strjson.put("name", getOperatorName()+"3G网络");
							System.out.println("当前网络为:"+getOperatorName()+" 3G网络,信号强度为："+dbm);
							break;
						case NETWORK_4G:
							strjson.put("name", getOperatorName()+"4G网络");
							System.out.println("当前网络为:"+getOperatorName()+" 4G网络,信号强度为："+dbm);
							break;
						case NETWORK_MOBILE:
							strjson.put("name", getOperatorName()+"手机流量");
							System.out.println("当前网络为:"+getOperatorName()+" 手机流量,信号强度为："+dbm);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// This runs after the catch, so if a put fails, the fields added up to that
					// point are still sent.
					ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, strjson.toString());
					
				}

			}

		};
	}
	
    /**
     * 将dBm转换为信号等级
     * @param dbm
     * @return
     */
    private static int transformLevel(int dbm){
        
        // dbm/10 is integer division, which truncates toward zero before Math.floor is applied, so
        // -73 becomes -7 and -80 becomes -8. Math.floor leaves that whole number unchanged.
        return (int)Math.floor(dbm/10);
    }
    
    
    /**
     * 获取运营商的名称
     * @return
     */
    public static String getOperatorName(){
        
        // Reads the context set by init, so init has to have run first.
        TelephonyManager telephonyManager = (TelephonyManager) instance.gameContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }
	
    /**
	 * 返回当前网络类型
	 * @param context
	 * @return
	 */
	public static int getNetworkState(Context context) {
		
		//ConnectivityManager用于管理网络连接
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return NETWORK_NONE; 
		}
		
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// No active network, or one marked unavailable, counts as no network before any type
		// check.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return NETWORK_NONE;
		}
		
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State state = wifiInfo.getState(); 
			if(state != null){
				//如果处于已连接或正在连接，则认为是wifi类型的网络
				if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
					return NETWORK_WIFI;
				}
			}
		}
		
		
		// 如果不是wifi网络就是移动网络
		
			TelephonyManager mTelephony =    
				        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  

				int netType = mTelephony.getNetworkType(); 

				// Mobile types are grouped into 3G, 4G (LTE only) and 2G; any other value,
				// including an unknown type, falls through to NETWORK_MOBILE.
				switch (netType) {
				case TelephonyManager.NETWORK_TYPE_UMTS: 
				case TelephonyManager.NETWORK_TYPE_EVDO_0: 
				case TelephonyManager.NETWORK_TYPE_EVDO_A: 
				case TelephonyManager.NETWORK_TYPE_HSDPA: 
				case TelephonyManager.NETWORK_TYPE_HSPA: 
				case TelephonyManager.NETWORK_TYPE_HSUPA: 
				case TelephonyManager.NETWORK_TYPE_HSPAP: 
				case TelephonyManager.NETWORK_TYPE_EVDO_B:  
				case TelephonyManager.NETWORK_TYPE_EHRPD:  
					return NETWORK_3G; 
				case TelephonyManager.NETWORK_TYPE_LTE:  
				    return NETWORK_4G; 
		
				case TelephonyManager.NETWORK_TYPE_GPRS: 
				case TelephonyManager.NETWORK_TYPE_EDGE: 
				case TelephonyManager.NETWORK_TYPE_CDMA: 
				case TelephonyManager.NETWORK_TYPE_1xRTT: 
				case TelephonyManager.NETWORK_TYPE_IDEN: 
					return NETWORK_2G; 
				
				default: 
					return NETWORK_MOBILE; 
				} 			
	}    
}
