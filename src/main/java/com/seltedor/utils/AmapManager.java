/*
 * Fetches one device location through the AMap location SDK and hands the result to a Lua function
 * as a JSON string. getDevicePos starts a request through activate, which first stops any earlier
 * one and then builds a single-shot client with this object as its listener. onLocationChanged
 * later moves to the Cocos2d-x GL thread and calls the stored Lua id with either the address
 * fields or a failure message. The shared instance also remembers whether the last result
 * succeeded, which the two authorization queries read, and stop and destroy tear the client down
 * and release the Lua id.
 */
package com.seltedor.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.seltedor.xddz.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AmapManager implements AMapLocationListener {
	/**
	 * Client for the current request, or null when idle; stop and destroy both clear it.
	 */
	public AMapLocationClient mLocationClient = null;
	private static AmapManager instance = null;
	private Cocos2dxActivity mMainActivity = null;
	/**
	 * Lua id that receives the result, or -1 when none is held. It stays held after a result
	 * arrives and is released only by the next activate, stop or destroy.
	 */
	private int mCallbackId = -1;
	/**
	 * True only after the last result came back without error and was encoded; it starts false and
	 * turns false again on any failure.
	 */
	private boolean mIsAuthorization = false;
	
	/**
	 * Creates the instance once and binds the activity from App once, so getInstance can call this
	 * every time.
	 */
	public static void init() {
		if (AmapManager.instance == null) {
			AmapManager.instance = new AmapManager();
		}
		if (AmapManager.instance.mMainActivity == null) {
			AmapManager.instance.mMainActivity = App.getInstance().getContext();
		}
	}
	
	public static AmapManager getInstance() {
		AmapManager.init();
		return AmapManager.instance;
	}
	
	public static void getDevicePos(int nId) {
		AmapManager.getInstance().activate(nId);
	}
	
	public static void stopManager() {
		AmapManager.getInstance().stop();
	}
	
	public static void destoryManager() {
		AmapManager.getInstance().destroy();
	}
	
	public static int getLocationAuthorizationStatus() {
		// Maps the flag to 0 for a successful last fix and 1 otherwise, including before any
		// request.
		return AmapManager.getInstance().mIsAuthorization?0:1;
	}
	
	public static boolean isLocationAuthorizationOpen() {
		return AmapManager.getInstance().mIsAuthorization;
	}
	
	public void activate(int nId) {
		// stop() clears the client and releases the previous Lua id, so the null check below
		// always passes and each call starts a fresh request.
		this.stop();

		if (null == this.mLocationClient) {
			mCallbackId = nId;
			this.mLocationClient = new AMapLocationClient(mMainActivity.getApplicationContext());
			
			// Results arrive in onLocationChanged on this instance.
			mLocationClient.setLocationListener(this);
			
			//初始化AMapLocationClientOption对象
	        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
	        //获取一次定位结果
	        mLocationOption.setOnceLocation(true);
	        
	        //单次定位最新
	        mLocationOption.setOnceLocationLatest(true);

	        // Asks the SDK for address details, which fill the address, province, city and similar
	        // fields sent to Lua.
	        mLocationOption.setNeedAddress(true);
	        
	        //不允许模拟位置
	        mLocationOption.setMockEnable(false);
	      //给定位客户端对象设置定位参数
	        mLocationClient.setLocationOption(mLocationOption);
	        
	        //启动定位
	        mLocationClient.startLocation();
		}
	}
	
	public void stop() {
		if (null != this.mLocationClient) {
			// Stops the request and drops the client; destroy() also calls the client's onDestroy.
			this.mLocationClient.stopLocation();
			this.mLocationClient = null;
		}
		
		if (-1 != mCallbackId) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
			mCallbackId = -1;
		}
	}
	
	public void destroy() {
		if (null != this.mLocationClient) {
			// Unlike stop(), this frees the client's resources through onDestroy.
			this.mLocationClient.onDestroy();
			this.mLocationClient = null;
		}
		
		if (-1 != mCallbackId) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
			mCallbackId = -1;
		}
	}
    
	@Override
	public void onLocationChanged(final AMapLocation amapLocation) {
		// The result is handled on the GL thread, where the Lua bridge is used. A null location
		// sends nothing to Lua.
		mMainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String err;
				if(amapLocation != null) {
					// Error code 0 means success; any other code sends
					// {"result":"failed","err":...} carrying the code and the SDK's error text.
					if(amapLocation.getErrorCode() == 0) {
						JSONObject jsonObj = new JSONObject();
						try {
							// put throws JSONException for NaN or infinite numbers; the catch then
							// sends a failure object with the exception text and sets the flag
							// false.
							jsonObj.put("result", "success");
							jsonObj.put("locationType", amapLocation.getLocationType());
							jsonObj.put("latitude", amapLocation.getLatitude());
							jsonObj.put("longitude", amapLocation.getLongitude());
							jsonObj.put("accuracy", amapLocation.getAccuracy());
							jsonObj.put("address", amapLocation.getAddress());
							jsonObj.put("country", amapLocation.getCountry());
							jsonObj.put("province", amapLocation.getProvince());
							jsonObj.put("city", amapLocation.getCity());
							jsonObj.put("district", amapLocation.getDistrict());
							jsonObj.put("street", amapLocation.getStreet());
							jsonObj.put("streetNum", amapLocation.getStreetNum());
							jsonObj.put("cityCode", amapLocation.getCityCode());
							jsonObj.put("adCode", amapLocation.getAdCode());
							jsonObj.put("aoiName", amapLocation.getAoiName());
							jsonObj.put("buildingId", amapLocation.getBuildingId());
							jsonObj.put("floor", amapLocation.getFloor());
							jsonObj.put("altitude", amapLocation.getAltitude());
							jsonObj.put("bearing", amapLocation.getBearing());
							jsonObj.put("gpsAccuracyStatus", amapLocation.getGpsAccuracyStatus());
							jsonObj.put("locationDetail", amapLocation.getLocationDetail());
							jsonObj.put("poiName", amapLocation.getPoiName());
							jsonObj.put("provider", amapLocation.getProvider());
							jsonObj.put("satellites", amapLocation.getSatellites());
							jsonObj.put("speed", amapLocation.getSpeed());
							mIsAuthorization = true;
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, jsonObj.toString());
						} catch (JSONException e) {
							mIsAuthorization = false;
							e.printStackTrace();
							// JSONObject.quote escapes the message and adds the surrounding
							// quotes, so the hand-built string stays valid JSON.
							String output = "{\"result\":\"failed\", \"err\":" + JSONObject.quote(e.getLocalizedMessage()) + "}";
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, output);
						}
					}
					else {  
						mIsAuthorization = false;
		                // 定位失败
						err = "location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ", errInfo:"
								+ amapLocation.getErrorInfo();
		                // 在这里进行异常处理。  
		                Log.e("AmapError",err);
		                String output = "{\"result\":\"failed\", \"err\":" + JSONObject.quote(err) + "}";
		                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, output);
		            }
				}
			}
		});
	}
}
