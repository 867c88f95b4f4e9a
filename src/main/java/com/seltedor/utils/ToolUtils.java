/*
 * Connects a Cocos2d-x Lua game to Android services: toasts, the clipboard, saving images to the
 * gallery, battery and memory readings, an embedded WebView, installing and launching packages,
 * settings screens, phone calls, deep-link parameters and screen orientation. One lazily created
 * instance holds the activity passed to init() and all mutable state: battery readings and
 * receiver, the WebView and its layout, URI parameters and Lua callback handles. Most entry points
 * are static and reach that state through s_instance, so getInstance() and then init() must run
 * before any of them. Results go back to Lua as strings through runLuaFunc, which runs the handle
 * once on the GL thread and then releases it, or through runLuaFuncNoRemove, which keeps the
 * handle for repeated events. View and clipboard work is posted to the UI thread.
 */
package com.seltedor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltedor.utils.permission.PermissionCallBack;
import com.seltedor.utils.permission.PermissionUtils;
import com.seltedor.xddz.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ToolUtils {
    /**
     * Singleton that every static method dereferences directly; it stays null until getInstance()
     * is first called, so a static call made before that throws NullPointerException.
     */
    private static ToolUtils s_instance = null;
    /**
     * Set only by init(); every Android call here goes through this activity, including UI-thread
     * and GL-thread posting.
     */
    private Cocos2dxActivity m_mainActivity = null;
    /**
     * Charge as a fraction from 0 to 1, written only by the receiver from initBattery(); it stays
     * 0 until the first broadcast arrives.
     */
    public float			 batteryLevel = 0;
    /**
     * Raw BatteryManager status code from the last broadcast seen by initBattery()'s receiver; -1
     * means none has arrived yet.
     */
    public int   			 batteryState = -1;
    /**
     * Shared by initBattery() and registerBatteryChangedEvent(); either one may own the registered
     * receiver, and registerBatteryChangedEvent() replaces whatever is stored here.
     */
    private BroadcastReceiver batteryReceiver = null;

    /**
     * Creates the instance on first use only; callers still need init() before any method that
     * touches the activity.
     */
    public static ToolUtils getInstance() {
    	if (s_instance == null) {
    		s_instance = new ToolUtils();
    	}
        return s_instance;
    }
    
    ///////////////////////////////////////////////////
    //Toast
    public static void showTextbox(final String text) {
    	// Posted to the UI thread so this can be called from any thread, including the GL thread.
    	s_instance.m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(s_instance.m_mainActivity, text, Toast.LENGTH_LONG).show();
			}
		});
    }
    /////////////////////////////////////////////////////
    
    private String _uriGame;
    /**
     * Query parameters from the last deep link handled by getUri(); they are reset to null on each
     * getUri() call and read back through the getters, which turn null into "".
     */
    private String _uriRoomId;
    private String _uriExtend;
    
    ///////////////////////////////////////////////////     
    // 剪切板
    public static void copyText(final String text) {
		// Holds the clipboard write, which only ever runs on the main thread.
		Runnable runnable = new Runnable() {
			public void run() {
				ClipboardManager cm = (ClipboardManager) s_instance.m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", text));
			};
		};
		
		// The helper thread only posts the runnable to the main looper, so the clip is set later
		// on the main thread and copyText returns before the clipboard has changed.
		Thread thread = new Thread(){
			public void run() {
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		};
		
		thread.start();
     }

    /**
     * Reads the first plain-text clipboard item on the main thread and passes it to the Lua handle
     * funcId. If the clipboard is empty, holds no plain text, or the first item has no text, the
     * handle is neither called nor released.
     */
    public static void getClipText(final int funcId) {
    	Runnable runnable = new Runnable() {
			public void run() {
				try {
					ClipboardManager cm = (ClipboardManager) s_instance.m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (!cm.hasPrimaryClip()) {
						Log.w("getClipText", "----- >>>>>> getClipText has nothing text");
						return;
					} else {
						ClipData clip = cm.getPrimaryClip();
						if (clip == null) {
							return;
						}
						// Only plain-text clips are delivered; other MIME types fall through
						// silently.
						if (cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
							if (clip.getItemAt(0) == null 
							|| clip.getItemAt(0).getText() == null) {
								return;
							}
							String str = clip.getItemAt(0).getText().toString();
							Log.w("getCliptext", "getCliptext text = == " + str);
							// Goes through runLuaFunc, so the string reaches Lua on the GL thread
							// and funcId is released after this one call.
							s_instance.runLuaFunc(funcId, str);
						}
					}
				} catch (Exception e) {
					Log.w("getClipText", "is error please tell me why ==== begin >>>>>>>>");
					e.printStackTrace();
					Log.w("getClipText", "is error please tell me why ==== end >>>>>>>>");
				}
			};
		};
		
		Thread thread = new Thread(){
			public void run() {
				new Handler(Looper.getMainLooper()).post(runnable);
			};
		};
		
		thread.start();
    }
    
    // 保存图片到相册
    public static void savePicWithData(final String data, final int callback) {
		// The data is Base64 image bytes; if BitmapFactory cannot decode them, bitmap is null and
		// insertImage is then given null.
		byte[] imageBytes = Base64.decode(data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		long now = System.currentTimeMillis();
		// Title and description are derived from the current time; for example, now = 1000 gives
		// "1000title" and "1000descr".
		String uriString = MediaStore.Images.Media.insertImage(s_instance.m_mainActivity.getContentResolver(),
				bitmap, now + "title", now + "descr");
		// insertImage returns null when the insert fails, and in that case no media-scan broadcast
		// is sent.
		if (uriString != null) {
			Uri uri = Uri.parse(uriString);
			s_instance.m_mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
		
		// The callback always receives "", whether or not the image was saved, so Lua cannot tell
		// success from failure here.
		s_instance.runLuaFunc(callback, "");
    }
    
    /**
     * Inserts the image file at path into the gallery and always reports {"result":true|false} to
     * the Lua handle callback, because the finally block runs even after the early return in the
     * catch. The JSONException comes only from building that result.
     */
    public static void savePicWithPathReal(final String path, final int callback) throws JSONException {
    	boolean result = false;
    try {
    	ContentResolver contentResolver = s_instance.m_mainActivity.getContentResolver();
		long now = System.currentTimeMillis();
		String title = now + "-title";
		// now + now is numeric addition before concatenation; for example, now = 1000 gives
		// "2000-descr", not "10001000-descr".
		String desc = (now + now) + "-descr";
		String uriString = MediaStore.Images.Media.insertImage(contentResolver,path,title,desc);
		if (uriString != null) {
			result = true;
			Uri uri = Uri.parse(uriString);
			s_instance.m_mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
    } catch (FileNotFoundException e){
    	result = false;
    	e.printStackTrace();
    	// The finally block still runs after this return, so Lua receives {"result":false} for a
    	// missing file.
    	return;  
    } finally{
    	JSONObject jsonObj = new JSONObject();
		jsonObj.put("result",result);
		s_instance.runLuaFunc(callback,jsonObj.toString());
    }
    }
    
    /**
     * Asks for READ_EXTERNAL_STORAGE before saving. On a denial only a toast is shown, so callback
     * is never run or released on that path.
     */
    public static void savePicWithPath(final String path,final int callback) {
    	PermissionUtils.requestPermission(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallBack() {
            public void doSomeGranted(List<String> grantedPermission) {
                 // The list form saves only if READ_EXTERNAL_STORAGE is among the granted
                 // permissions, and it saves once for each matching entry.
                 for (String s : grantedPermission) {
                     if (s.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {                           
                    	 try {
							savePicWithPathReal(path,callback);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                     }
                }
            }
            // The no-argument form saves without checking which permissions were granted.
            public void doSomeGranted() {            
           	 try {
					savePicWithPathReal(path,callback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            public void doSomeDenied(List<String> deniedPermission) {
                 Toast.makeText(App.getInstance().getContext(), "请先授权以使用保存图片功能",Toast.LENGTH_LONG).show();
            }
        });
    }
    
    // 获取sdcard绝对路径
    public static String getExternalStorageDirectory() {
		System.out.println("getExternalStorageDirectory");
		// Stays "" unless external storage is mounted, so an empty string means that no path is
		// available.
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		if (sdCardExist) {
			File sd = Environment.getExternalStorageDirectory();//获取根目录
			sdDir = sd.getAbsolutePath();
		}
		return sdDir;
	}

    ///////////////////////////////////////////////////
    // 获取电池电量状态
    public static float getBatteryLevel() {
    	return s_instance.batteryLevel;
    }

    /**
     * Maps the status code kept by initBattery()'s receiver to a label: NOT_CHARGING and
     * DISCHARGING both become "Unplugged", and any other code becomes "UnKnow".
     */
    public static String getBatteryState() {
    	String state = "UnKnow";
    	// batteryState stays -1 until the first broadcast, which gives "UnKnow".
    	if (s_instance.batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
    		state = "Charging";
    	} else if (s_instance.batteryState == BatteryManager.BATTERY_STATUS_FULL) {
    		state = "Full";
    	} else if (s_instance.batteryState == BatteryManager.BATTERY_STATUS_NOT_CHARGING
    			|| s_instance.batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
    		state = "Unplugged";
    	}
    	return state;
    }
    
    // 获取 android 版本号
    public static String getSystemVersion() {  
    	// API level as a decimal string, for example "28".
    	return String.valueOf(android.os.Build.VERSION.SDK_INT); 
    }
    
    // 获取 android 设备品牌
    public static String getDeviceBrand() {  
    	return String.valueOf(android.os.Build.BRAND); 
    }
    ///////////////////////////////////////////////////
    // 获取内置SD卡的安装位置
    public static String getSystemSdcardPath() {
    	String path;
    	// The same mounted check as getExternalStorageDirectory(), but this returns getPath()
    	// rather than getAbsolutePath() and logs when storage is unavailable.
    	boolean canUse = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	if (canUse) {
    		File sdcardDir = Environment.getExternalStorageDirectory();//获取根目录
    		path = String.valueOf(sdcardDir.getPath());
    	} else {
    		path = "";
    		Log.i("ToolUtils", "sdcard不可用!");
    	}
    	return path;
    }
    ///////////////////////////////////////////////////
    public void init(Cocos2dxActivity mainActivity) {
		// Must be called before any other method, since every other method uses m_mainActivity.
		m_mainActivity = mainActivity;
    }
    
    /**
     * Registers a receiver that keeps batteryLevel and batteryState current. Because
     * ACTION_BATTERY_CHANGED is sticky, the current values normally arrive right after
     * registration.
     */
    public void initBattery(){
    	batteryReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					// The float cast avoids integer division; for example, level 45 and scale 100
					// give 0.45, where 45/100 in int arithmetic would give 0.
					batteryLevel = level/(float)scale;
					batteryState = intent.getIntExtra("status", -1);
				}
				
			} 
    		
    	};
    	m_mainActivity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    
    public void stopBattery() {
    	// Removes whichever receiver is stored, which may be the one from
    	// registerBatteryChangedEvent() rather than initBattery().
    	m_mainActivity.unregisterReceiver(batteryReceiver);
    	batteryReceiver = null;
    }
	
    /**
     * Replaces any stored receiver with one that sends full battery JSON to Lua. From then on
     * batteryLevel and batteryState are not updated, because the replacement does not write them.
     */
    public static void onBatteryChanged(int callback) {
		s_instance.registerBatteryChangedEvent(callback);
	}
    
    ///////////////////////////////////////////////////
	//WebView
	private RelativeLayout _webLayout = null;
	private WebView _webView = null;
	
	/**
	 * The arguments are pixels passed straight to initViewSize as left/top margins and size;
	 * calling this again moves and resizes the same WebView.
	 */
	public static void displayWebView(int x, int y, int width, int height) {
		// 创建 WebView
		s_instance.initViewSize(x, y, width, height);
	}
	
	public static void updateURL(String url) {
		// A no-op if the WebView does not exist yet. Because both calls are posted to the UI
		// thread in order, calling displayWebView first and then updateURL works.
		s_instance.openURL(url);
	}
	
	public static void removeWebView() {
		s_instance.destroyWebView();
	}
	
	public static void installPackage(String fileUrl) {
    	Intent install = new Intent(Intent.ACTION_VIEW);
    	install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	File file  = new File(fileUrl);
    	try {
	    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    	    Uri apkUri = FileProvider.getUriForFile(s_instance.m_mainActivity,s_instance.m_mainActivity.getPackageName() + ".fileprovider",file);
	    	    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
	    	} else {
	    		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	s_instance.m_mainActivity.startActivity(install);
    }
	
	/**
	 * Opens the per-app "install unknown apps" settings page on API 26 and above, and does nothing
	 * on older versions.
	 */
	public static void openInstallUnKnownApk() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri packageUri = Uri.parse("package:" + s_instance.m_mainActivity.getPackageName());
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
			s_instance.m_mainActivity.startActivity(intent);
		}
	}
	
	public static boolean isInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			// NameNotFoundException is how a missing package is reported, so it maps to false.
			packageInfo = s_instance.m_mainActivity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}

		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void launchApp(String packageName) {
    	// Null when the package is absent or has no launcher activity; in that case nothing
    	// happens.
    	Intent app = s_instance.m_mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
    	if (app != null) {
    		s_instance.m_mainActivity.startActivity(app);
    	}
    }
	
	/**
	 * Runs on the UI thread. The full-screen RelativeLayout and the WebView are each created once
	 * and reused, so repeated calls only reposition and reconfigure the existing view.
	 */
	public void initViewSize(final int x, final int y, final int width, final int height) {
		m_mainActivity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// 当组件没有创建时创建
				if (_webLayout == null) {
					_webLayout = new RelativeLayout(m_mainActivity);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
					m_mainActivity.addContentView(_webLayout, params);
				}
				if (_webView == null) {
					_webView = new WebView(m_mainActivity);
					_webLayout.addView(_webView);
				}
				// This cast holds because addView on a RelativeLayout gives the child
				// RelativeLayout.LayoutParams.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _webView.getLayoutParams();
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				layoutParams.width = width;
				layoutParams.height = height;
				_webView.setLayoutParams(layoutParams);
				_webView.setBackgroundColor(0xFFFFFFFF);	// 设置白色背景
				
				// Caching is turned off, so each load fetches pages again.
				_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	// 设置成不cache
				_webView.getSettings().setAppCacheEnabled(false);
				_webView.getSettings().setJavaScriptEnabled(true);	// 开启js脚本
				
				CookieManager.getInstance().setAcceptCookie(true); 
				
				_webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false keeps link navigation inside this WebView instead of
						// handing it to another app.
						return false;
					}
				});
			}
		});
	}
	
	public void openURL(final String url) {
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ignored when the WebView was never created or has been destroyed.
				if (_webView != null) {
					_webView.loadUrl(url);
				}
			}
		});
	}
	
	public void destroyWebView() {
		m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_webView != null) {
					// Only the WebView is destroyed; _webLayout stays attached to the activity and
					// is reused by the next initViewSize.
					_webLayout.removeView(_webView);
					_webView.destroy();
					_webView = null;
				}
			}
		});
	}
	
	///////////////////////////////////////////////////
	//Action
	private int _uriCallback = -1;
	/**
	 * Stores the Lua handle that getUri() calls with deep-link parameters. Any previous handle is
	 * released first, so only one is held at a time.
	 */
	public static void addOpenUrlCallback(int callback) {
		if (s_instance._uriCallback != -1) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance._uriCallback);
			s_instance._uriCallback = -1;
		}
		s_instance._uriCallback = callback;
	}
	
	public static void delOpenUrlCallback() {
		if (s_instance._uriCallback != -1) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance._uriCallback);
			s_instance._uriCallback = -1;
		}
	}
	
	/**
	 * Returns "" rather than null when the last getUri() found no "game" parameter.
	 */
	public static String getUriName() {
		return s_instance._uriGame != null ? s_instance._uriGame : "";
	}
	
	public static void setUriName(String value) {
		s_instance._uriGame = value;
	}
	
	public static String getUriRoomId() {
		return s_instance._uriRoomId != null ? s_instance._uriRoomId : "";
	}
	
	public static void setUriRoomId(String value) {
		s_instance._uriRoomId = value;
	}
	
	public static String getUriExtend() {
		return s_instance._uriExtend != null ? s_instance._uriExtend : "";
	}
	
	public static void setUriExtend(String value) {
		s_instance._uriExtend = value;
	}
	
	/**
	 * Resets the three URI fields and then, only for an ACTION_VIEW intent whose data scheme
	 * matches (case-insensitively), reads the game, roomid and extend query parameters. It sends
	 * them as JSON to the stored handle on the GL thread.
	 */
	public void getUri() {
		// 获取启动程序数据
		System.out.println("===============>>>>>>>>>>>>>>>>>>>>> getUri");
		_uriGame = null;
		_uriRoomId = null;
		_uriExtend = null;
		
		Intent i_getvalue = m_mainActivity.getIntent();  
		// Only ACTION_VIEW is handled; any other launch leaves the three fields null.
		String action = i_getvalue.getAction();  
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();  
			if (uri != null) {
				if (uri.getScheme().equalsIgnoreCase("comlkgamexddz")) {
					// 此行代码防止多次跳转造成的数据重复
					i_getvalue.setData(null);
					_uriGame = uri.getQueryParameter("game");
					_uriRoomId = uri.getQueryParameter("roomid");
					_uriExtend = uri.getQueryParameter("extend");
					if (_uriGame != null) {
						System.out.println("========>>>>>>>>>> _uriGame = " + _uriGame);
					}
					if (_uriRoomId != null) {
						System.out.println("========>>>>>>>>>> _uriRoomId = " + _uriRoomId);
					}
					if (_uriExtend != null) {
						System.out.println("========>>>>>>>>>> _uriExtend = " + _uriExtend);
					}
					// The handle is called without being released, so it stays registered for
					// later deep links until delOpenUrlCallback.
					m_mainActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// callback
							if (_uriCallback != -1) {
								JSONObject json = new JSONObject();
								try {
									// Missing parameters are left out of the JSON rather than sent
									// as ""; for example, "?game=a&roomid=7" produces
									// {"game":"a","roomid":"7"}.
									if (_uriGame != null) {
										json.put("game", getUriName());
									}
									if (_uriRoomId != null) {
										json.put("roomid", getUriRoomId());
									}
									if (_uriExtend != null) {
										json.put("extend", getUriExtend());
									}
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_uriCallback, 
											json.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		}
	}

    /**
     * Launches another app by package name through the App context, or shows a toast naming
     * thirdName when there is no launch intent for it.
     */
    public static void openThirdApp(String packageName,String thirdName) {
        //PackageManager 是一个抽象类，拿到这个所有应用程序的管理器  
        PackageManager packageManager = s_instance.m_mainActivity.getPackageManager();  
        //通过包名去拿到目标应用的启动 intent
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);  
        //这里去判断这个 intent 是否为空，如果不为空的话，就让它跳转  
        if(intent!=null){  
            App.getInstance().getContext().startActivity(intent);
        }else{  
        	Toast.makeText(App.getInstance().getContext(), "nothing to open, 请先安装"+thirdName+"！", Toast.LENGTH_LONG).show();
        }  
	}
	
	/************************/
	/*      OPEN OR CALL    */
	/************************/
	public static void openSettins(String type) {
    	// type is matched case-insensitively against Settings constant names, and any unmatched
    	// value is used directly as the intent action. A null type throws at the first
    	// equalsIgnoreCase.
    	Intent ointent =  null;
    	if(type.equalsIgnoreCase("ACTION_SETTINGS")){
    		ointent =  new Intent(Settings.ACTION_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_APN_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_APN_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_LOCATION_SOURCE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_WIRELESS_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_AIRPLANE_MODE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_ACCESSIBILITY_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_SECURITY_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_PRIVACY_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_WIFI_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_WIFI_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_WIFI_IP_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_BLUETOOTH_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_DATE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_DATE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_SOUND_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_SOUND_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_DISPLAY_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_LOCALE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_INPUT_METHOD_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_INPUT_METHOD_SUBTYPE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_USER_DICTIONARY_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_APPLICATION_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_APPLICATION_DEVELOPMENT_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_QUICK_LAUNCH_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_QUICK_LAUNCH_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_MANAGE_APPLICATIONS_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_APPLICATION_DETAILS_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_SYNC_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_SYNC_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_ADD_ACCOUNT")){
    		ointent = new Intent(Settings.ACTION_ADD_ACCOUNT);
    	}
    	else if (type.equalsIgnoreCase("ACTION_NETWORK_OPERATOR_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_DATA_ROAMING_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_INTERNAL_STORAGE_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_MEMORY_CARD_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_SEARCH_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_SEARCH_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_DEVICE_INFO_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("ACTION_NFCSHARING_SETTINGS")){
    		ointent = new Intent(Settings.ACTION_NFCSHARING_SETTINGS);
    	}
    	else if (type.equalsIgnoreCase("EXTRA_AUTHORITIES")){
    		ointent = new Intent(Settings.EXTRA_AUTHORITIES);
    	}
    	else if (type.equalsIgnoreCase("EXTRA_INPUT_METHOD_ID")){
    		ointent = new Intent(Settings.EXTRA_INPUT_METHOD_ID);
    	}
    	else if (type.equalsIgnoreCase("AUTHORITY")){
    		ointent = new Intent(Settings.AUTHORITY);
    	}
    	else {
    		ointent = new Intent(type);
    	}
		s_instance.m_mainActivity.startActivity(ointent);
    }

    /**
     * Dials phoneNum directly with ACTION_CALL once CALL_PHONE is granted. On a denial only a
     * toast is shown.
     */
    public static void callPhone(final String phoneNum) {
    	PermissionUtils.requestPermission(new String[] {Manifest.permission.CALL_PHONE}, new PermissionCallBack() {
            public void doSomeGranted(List<String> grantedPermission) {
                 // The call is placed once for each CALL_PHONE entry in the granted list.
                 for (String s : grantedPermission) {
                     if (s.equals(Manifest.permission.CALL_PHONE)) {
                    	 Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
             			s_instance.m_mainActivity.startActivity(intent);
                     }
                }
            }
            public void doSomeGranted() {
           	 Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
     			s_instance.m_mainActivity.startActivity(intent);
            }
            public void doSomeDenied(List<String> deniedPermission) {
                 Toast.makeText(App.getInstance().getContext(), "请先授权以使用拨打电话功能",Toast.LENGTH_LONG).show();
            }
        });
    }

    //获取内存
    public static void getMemoryInfo(int callback) {
        // The three Runtime values are in bytes and describe this VM's heap; the ActivityManager
        // figures below describe the whole device.
        long maxMemory = Runtime.getRuntime().maxMemory();//Dalvik可用内存

        long totalMemory = Runtime.getRuntime().totalMemory();//Dalvik已分配内存

        long freeMemory = Runtime.getRuntime().freeMemory();//Dalvik空闲内存

        ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        // 获取系统内存信息
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject obj = ProcessUtils.getAppProcessInfo();
            // Process details are nested only if ProcessUtils returns an object.
            if (obj != null) {
                jsonObj.put("processInfo", obj);
            }

            jsonObj.put("maxMemory", maxMemory);
            jsonObj.put("totalMemory", totalMemory);
            jsonObj.put("freeMemory", freeMemory);
            jsonObj.put("memoryInfo.availMem", mi.availMem);
            jsonObj.put("memoryInfo.lowMemory", mi.lowMemory);
            jsonObj.put("memoryInfo.threshold", mi.threshold);
            jsonObj.put("memoryInfo.totalMem", mi.totalMem);

            jsonObj.put("available", mi.availMem);
            // When obj is null, put with a null value removes the key, so "used" is absent from
            // the JSON rather than null.
            jsonObj.put("used", obj != null ? obj.opt("totalPrivateDirty") : null);

            // Delivered once; the handle is then released by runLuaFunc.
            s_instance.runLuaFunc(callback, jsonObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle that doOrientationChangeCallback runs once; -1 means none is stored.
     */
    private int _orientationChangeCallback = -1;

    /**
     * Releases any earlier handle before storing funcId, so only one orientation callback is held
     * at a time.
     */
    public static void changeOrientationToLandscape(int funcId) {
    	s_instance.removeOrientationChangeCallback();
        s_instance._orientationChangeCallback = funcId;
        s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
    
    /**
     * The versions without an argument change orientation but leave any stored callback untouched.
     */
    public static void changeOrientationToLandscape() {
        s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

	public static void changeOrientationToPortrait(int funcId) {
    	s_instance.removeOrientationChangeCallback();
        s_instance._orientationChangeCallback = funcId;
        s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
    public static void changeOrientationToPortrait() {
        s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * An empty string selects sensor landscape, "LandscapeLeft" reverse landscape and
     * "LandscapeRight" landscape; any other string leaves orientation unchanged. The callback runs
     * immediately with "" in every case.
     */
    public static void fixLandscape(String landscape, int callback) {
        s_instance._orientationChangeCallback = callback;
        if (landscape.isEmpty()) {
            s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (landscape.equals("LandscapeLeft")) {
            s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (landscape.equals("LandscapeRight")) {
            s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ToolUtils.getInstance().doOrientationChangeCallback("");
    }
	
	public void removeOrientationChangeCallback() {
        if (_orientationChangeCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_orientationChangeCallback);
            _orientationChangeCallback = -1;
        }
    }
    
	/**
	 * Runs the stored handle once and resets the field. runLuaFunc releases the handle, so without
	 * the reset removeOrientationChangeCallback would release it a second time.
	 */
	public void doOrientationChangeCallback(String params) {
        if(_orientationChangeCallback != -1) {
            runLuaFunc(_orientationChangeCallback, params);
            _orientationChangeCallback = -1;
        }
    }

	public void runLuaFunc(final int funcId, final String rets) {
        // Handles of 0 or less are ignored, so the -1 "none" value never reaches the bridge.
        if (funcId > 0) {
            m_mainActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, rets);
                    // Releasing right after the call makes every handle passed here single-use.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            });
        }
    }
	
	/**
	 * Same as runLuaFunc but keeps the handle, so it can be called again for repeated events such
	 * as battery broadcasts.
	 */
	public void runLuaFuncNoRemove(final int funcId, final String rets) {
		Log.i("ToolUtils", "runLuaFuncNoRemove => 1, funcId = " + funcId);
        if (funcId > 0) {
            m_mainActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, rets);
                }
            });
        }
    }
	
	/**
	 * Unregisters any stored receiver on the calling thread, then creates and registers the new
	 * one on the GL thread, so batteryReceiver is briefly null between the two steps.
	 */
	private void registerBatteryChangedEvent(final int callback) {
		if(batteryReceiver != null){
			m_mainActivity.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		m_mainActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				batteryReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
		                String action = intent.getAction();
		                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
		                	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//电池级别
		                	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//获取最大电池容量
		                	int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD); //电池健康值
		                	int icon = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);//电池的电量图标
		                	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);//电池充电插入类型
		                	boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);//电池是否存在
		                	// The defaults apply only when an extra is missing; for example, an
		                	// intent without a status reports BATTERY_STATUS_FULL.
		                	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);//电池充电状态
		                	String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);//电池类型
		                	int temperature =  intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);//电池温度
		                	int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);//电池电压
		                	try
		                	{
		                		JSONObject batteryJson = new JSONObject();
		                		batteryJson.put("level", level);
		                		batteryJson.put("scale", scale);
		                		batteryJson.put("health", health);
		                		batteryJson.put("icon", icon);
		                		batteryJson.put("plugged", plugged);
		                		batteryJson.put("present", present);
		                		batteryJson.put("status", status);
		                		batteryJson.put("technology", technology);
		                		batteryJson.put("temperature", temperature);
		                		batteryJson.put("voltage", voltage);
		                		// Each broadcast sends a new JSON string to the same handle, which
		                		// is why the non-releasing call is used.
		                		runLuaFuncNoRemove(callback, batteryJson.toString());
		                	}
		                	catch(Exception e)
		                	{
		                		System.out.println("battery receive exception:" + e.toString());
		                		e.printStackTrace();
		                	}
		                }
					}
				};
				m_mainActivity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
		});
	}
	
	public Cocos2dxActivity getMainActivity() {
		// Null until init() has been called.
		return m_mainActivity;
	}
}
