/*
 * Answers layout questions for a Cocos2d-x Lua game on Android: how far the screen cutout
 * intrudes, which edges of the safe area it affects in the current rotation, and when the device
 * flips between its two landscape sides. Every static helper reaches the platform through the
 * activity stored by init(), so init must run before any of them. hasNotchScreenHeight picks a
 * probe by Build.BRAND: hidden system properties, vendor classes loaded by reflection, settings,
 * window insets or an aspect-ratio estimate. getScreenSafeArea places that depth on edges and
 * sends JSON to a Lua function, while the rotation listener reports side changes through one Lua
 * id held in static state.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptiveUtils {

	/**
	 * Created lazily by getInstance; all state lives in static fields, so the instance only serves
	 * as the receiver for init.
	 */
	private static AdaptiveUtils _instance = null;
	/**
	 * Set by init and returned by getMainActivity; it is null until init runs, and every helper
	 * that touches the activity needs it.
	 */
	private static Cocos2dxActivity _mainActivity = null;
	/**
	 * -1 means no Lua function is held.
	 */
	private static int	 _funcId = -1;  // 监听手机旋转
	//屏幕圆角
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
    //刘海
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
	
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static AdaptiveUtils getInstance(){
        if(_instance == null){
			_instance = new AdaptiveUtils();
		}
		return _instance;
	}
	
	/**
	 * Must run before any helper below, since they all reach the platform through this activity.
	 */
	public void init(Cocos2dxActivity mainActivity){
		_mainActivity = mainActivity;
	}
	
	public static void registerScreenRotation(int funcId) {
		// Disables any earlier listener and releases the earlier Lua id first, so a second
		// register does not leave the old listener reporting.
		unregisterScreenRotation();
		_funcId = funcId;
		// Orientation arrives in degrees. Readings 46–134 count as one landscape side and 226–314
		// as the other; anything else changes nothing, including the unknown value -1 that is
		// reported when the device lies flat.
		mOrientationListener = new OrientationEventListener(getMainActivity()) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Only the two landscape sides count; Lua hears of each change of side, and asks
				// for the safe area again.
				if (orientation > 45 && orientation < 135 && !isScreenRotation_90) {
					isScreenRotation_90 = true;
					ToolUtils.getInstance().runLuaFuncNoRemove(_funcId, "ROTATION_90");
				} else if (orientation > 225 && orientation < 315 && isScreenRotation_90) {
					isScreenRotation_90 = false;
					ToolUtils.getInstance().runLuaFuncNoRemove(_funcId, "ROTATION_270");
				}
			}
		};
		// The listener receives nothing until it is enabled; unregisterScreenRotation disables it
		// again.
		mOrientationListener.enable();
	}
	
	public static void unregisterScreenRotation() {
		// The listener object is disabled but kept; the next registerScreenRotation replaces it
		// with a new one.
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		// Only positive ids are released, and _funcId then returns to -1, so a second unregister
		// does nothing.
		if (_funcId > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_funcId);
			_funcId = -1;
		}
	}
	
	/**
	 * Current listener, or null before the first register.
	 */
	private static OrientationEventListener mOrientationListener = null;
	/**
	 * True after ROTATION_90 was sent and false after ROTATION_270. Because it starts true, a
	 * reading of 270 first sends ROTATION_270, a following 260 sends nothing, and only a later
	 * reading such as 90 sends ROTATION_90.
	 */
	private static boolean isScreenRotation_90 = true;
	
	 // 小米是否有刘海屏
    public static boolean hasNotchInXiaomi() {
    	boolean hasNotch  = false;
        // A property value of "1" means a notch; a missing property or a failed lookup yields the
        // default "0", and so false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) { // android 8.1 及以下读取系统属性
            String value = getProperty("ro.miui.notch", "0");
            hasNotch = value.equals("1");
        } else { // android 9.0 及以上视为有刘海屏
            hasNotch = true;
        }
    	return hasNotch;
    }
    
    // 通过反射读取系统属性
    public static String getProperty(String key, String defValue) {
        // Stays defValue when the class or method can't be reached or the call throws.
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The get method is static, so invoke ignores the receiver argument (the Class object
            // here).
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return value;
    }
    
    public static boolean hasNotchInOppo() {
    	// Asks the package manager whether the device declares a vendor-specific feature name.
    	return getMainActivity().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
 
    public static boolean hasNotchInScreenAtVoio() {
        boolean ret = false;
        // Any failure to load or call the vendor class is logged and leaves ret false.
        try {
        	ClassLoader cl = getMainActivity().getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // NOTCH_IN_SCREEN_VOIO selects which vendor feature is queried; the call is static, so
            // FtFeature is only an ignored receiver.
            Object objTmp = get.invoke(FtFeature, AdaptiveUtils.NOTCH_IN_SCREEN_VOIO);
            if (objTmp == null) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {

        }
        return ret;
    }
    
    // 华为是否有刘海屏
    public static boolean hasNotchInHuawei() {
        boolean hasNotch = false;
        try {
            ClassLoader cl = getMainActivity().getClassLoader();
            // Loads the vendor helper through the app's class loader; where it is absent, the
            // exception is printed and false is returned.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(hasNotchInScreen != null) {
            	Object objTmp = hasNotchInScreen.invoke(HwNotchSizeUtil);
            	if (objTmp == null) {
                    hasNotch = false;
                } else {
                    hasNotch = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }
    
    public static int[] getNotchSizeHuawei() {
    	// Starts as two zeros, so any reflection failure returns {0, 0} rather than null.
    	int[] ret = new int[2];
        try {
            ClassLoader cl = getMainActivity().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
            
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } catch (Throwable e) {

        }
        return ret;
    }
    
    public static int getStatusBarHeight() {
    	int statusBarHeight = 0;
    	// 获得状态栏高度
		int resourceId = getMainActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier gives 0 when the framework has no status_bar_height dimension, and the
		// height then stays 0.
		if(resourceId > 0)
			statusBarHeight = getMainActivity().getResources().getDimensionPixelSize(resourceId);
		return statusBarHeight;
    }
    
    /**
     * @Description	获取刘海屏的高度
     * @Param 
     * @return int
     */
    @SuppressLint("NewApi")
    public static int hasNotchScreenHeight() {
    	// Every branch below assigns ret, so the -1 start value is never returned. A brand branch
    	// is taken only when Build.BRAND matches exactly (case-sensitive) and that probe reports a
    	// notch; otherwise the next branch is tried, ending in the aspect-ratio estimate.
    	int ret = -1;
    	String brand = Build.BRAND;
    	// Below API 19 no cutout is assumed.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		ret = 0;
    	}
    	else if (brand.equals("xiaomi") && hasNotchInXiaomi() == true) {
    		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
    			int mIsNotchSwitchOpen = 0;
                // A global setting of 1 makes the status bar height the cutout depth; 0 or a
                // missing setting gives 0.
                mIsNotchSwitchOpen = Settings.Global.getInt(getMainActivity().getContentResolver(), "force_black", 0);
                if (mIsNotchSwitchOpen == 1) {
					ret = getStatusBarHeight();
				}
                else {
                	ret = 0;
                }
    		}
    		else {
    		    // Newer systems read the left system-window inset from the decor view instead of a
    		    // setting.
    		    WindowInsets windowInsets     = getMainActivity().getWindow().getDecorView().getRootWindowInsets();
    		    ret = windowInsets.getSystemWindowInsetLeft();
    		}
    	}
    	else if (brand.equals("vivo") && hasNotchInScreenAtVoio() == true) {
    		// This brand and the next reuse the status bar height as the cutout depth.
    		ret = getStatusBarHeight();
    	}
    	else if (brand.equals("OPPO") && hasNotchInOppo() == true) {
    		ret = getStatusBarHeight();
    	}
    	else if (brand.equals("HUAWEI") && hasNotchInHuawei() == true) {
    		int mIsNotchSwitchOpen = 0;
    		String DISPLAY_NOTCH_STATUS = "display_notch_status";
    		// A secure setting of 0, or none at all, uses the vendor-reported size; any other
    		// value gives 0.
    		mIsNotchSwitchOpen = Settings.Secure.getInt(getMainActivity().getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            if (mIsNotchSwitchOpen == 0) {
            	int[] hwNotchSize = getNotchSizeHuawei();
            	// Index 1 of the two-element result is used as the depth; when reflection failed,
            	// it is 0 from the zero-filled array.
            	ret = hwNotchSize[1];
			}
            else {
            	ret = 0;
			}
    	}
    	else if (brand.equals("samsung")) {
			// This brand always gets 0, with no probe.
			ret = 0;
		}
    	else {
    		Display display = getMainActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // For example, 2340x1080 gives 2.17 > 2.0 and the fixed value 44, while 1920x1080
            // gives 1.78 and 0.
            if((double) size.x / size.y > 2.0) {
            	// 其他机型按屏幕长宽比估算
            	ret = 44;
            }
            else {
            	ret = 0;
            }
    	}
    	return ret;
    }
    
    /**
     * @Description	获取屏幕安全区域
     * @Param int: nId 回调函数
     * @return void
     */
	public static void getScreenSafeArea(int nId) {
		// A negative id sends nothing. Otherwise exactly one JSON object with left, right, top and
		// bottom goes to that Lua function, unless building it throws.
		if (nId >= 0) {
			JSONObject jsonData = new JSONObject();
			Activity activity = AdaptiveUtils.getMainActivity();
			WindowManager wSys = activity.getWindowManager();
			// The rotation decides which edges get the cutout depth: upright puts it on top,
			// upside-down on the bottom, either landscape on both left and right, and any other
			// value gives all zeros.
			int angle = wSys.getDefaultDisplay().getRotation();
			switch (angle) {
			case Surface.ROTATION_0:
				// 左右没有刘海屏
				try {
					jsonData.put("left", 0);
					jsonData.put("right", 0);
					jsonData.put("top", hasNotchScreenHeight());
					jsonData.put("bottom", 0);
					ToolUtils.getInstance().runLuaFunc(nId, jsonData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Surface.ROTATION_90:
				// 左右有刘海屏
				try {
					// Each side runs the full probe again rather than reusing one result.
					jsonData.put("left", hasNotchScreenHeight());
					jsonData.put("right", hasNotchScreenHeight());
					jsonData.put("top", 0);
					jsonData.put("bottom", 0);
					ToolUtils.getInstance().runLuaFunc(nId, jsonData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Surface.ROTATION_180:
				// 左右没有刘海屏
				try {
					jsonData.put("left", 0);
					jsonData.put("right", 0);
					jsonData.put("top",0);
					jsonData.put("bottom", hasNotchScreenHeight());
					ToolUtils.getInstance().runLuaFunc(nId, jsonData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Surface.ROTATION_270:
				// 左右有刘海屏
				try {
					jsonData.put("left", hasNotchScreenHeight());
					jsonData.put("right", hasNotchScreenHeight());
					jsonData.put("top", 0);
					jsonData.put("bottom", 0);
					ToolUtils.getInstance().runLuaFunc(nId, jsonData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					jsonData.put("left", 0);
					jsonData.put("right", 0);
					jsonData.put("top", 0);
					jsonData.put("bottom", 0);
					ToolUtils.getInstance().runLuaFunc(nId, jsonData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Flags depend on API level. Levels 12–18 only hide the navigation bar, while 19 and above
	 * also lay out as if it were hidden and keep it hidden in sticky immersive mode; 11 and below
	 * change nothing.
	 */
	public static void hideBottomUIMenu() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
	        View v = getMainActivity().getWindow().getDecorView();
	        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        //for new api versions.
	        View decorView = getMainActivity().getWindow().getDecorView();
	        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        decorView.setSystemUiVisibility(uiOptions);
	    }
	}
	
	/**
	 * Returns null before init.
	 */
	public static Cocos2dxActivity getMainActivity() {
		return _mainActivity;
	}

}
