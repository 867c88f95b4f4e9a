/*
 * Drives one full-screen WebView laid over the game activity on behalf of Lua code: static entry
 * points forward to a lazily created singleton, which posts view work to the UI thread. show
 * builds the view on first use, attaches the page client, the chrome client and the zpjsBridge
 * object, applies settings and loads the URL. Page events, progress, titles and bridge messages
 * then go out as JSON strings to the Lua function id that show stored. destroy releases that id on
 * the GL thread and blanks and hides the view without removing it, so the next show reuses it.
 */
package com.seltedor.webutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.seltedor.utils.ToolUtils;
import com.seltedor.xddz.App;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebUtils {

    /**
     * Default subfolder under the activity cache directory, used by show when cacheDir is blank.
     */
    private static String APP_CACHE_DIRNAME = "web_cache";

    private static WebUtils s_instance = null;

    /**
     * Null until the first show and kept after destroy, so later shows reuse the same view and its
     * clients.
     */
    private WebView     m_webView       = null;
    private Activity    m_mainActivity = null;
    private AndroidToJs m_bridge       = null;
    /**
     * Lua handler id set by the latest show, used by the event callbacks and runLuaFunc; -1 means
     * none is held, including after destroy releases it.
     */
    private int         m_luaFuncId    = -1;

    /**
     * Calls init every time, so the activity and bridge get filled in by the first call that finds
     * them missing.
     */
    public static WebUtils getInstance() {
        init();
        return s_instance;
    }

    /**
     * strHeader is a JSON object mapping header names to values, e.g. {"X-A":"1"} gives X-A ->
     * "1". An empty string sends no headers, and if parsing fails the error is printed and loading
     * goes on with whatever headers were read before the failure.
     */
    public static void showWeb(String url, String cacheType, String cacheDir, String UA, String strHeader, int funcId, boolean hidden) {
        Log.i("WebUtils", "==>> strHeader = " + strHeader);
        HashMap<String, String> headers = new HashMap<String, String>();
        if (!strHeader.isEmpty()) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(strHeader);
                Iterator<String> keys = jsonObj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObj.getString(key);
                    headers.put(key, value);
                    Log.i("WebUtils", "==>> key = " + key + ", value = " + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getInstance().show(url, cacheType, cacheDir, UA, headers, funcId, hidden);
    }

    public static void destroyWeb() {
        getInstance().destroy();
    }

    public static void evalScriptWeb(String script, int funcId) {
        getInstance().evalScript(script, funcId);
    }

    /**
     * This and the navigation, clearing and visibility helpers below do nothing when show has not
     * yet created the view; the singleton is read again on the UI thread.
     */
    public static void goBack() {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    WebUtils.getInstance().m_webView.goBack();
                }
            }
        });

    }

    public static void goForward() {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    WebUtils.getInstance().m_webView.goForward();
                }
            }
        });

    }


    /**
     * The answer goes through ToolUtils.runLuaFunc as JSON such as {"value": true}, and it is
     * false when no view exists.
     */
    public static void canGoBack(final int callback) {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    boolean value = WebUtils.getInstance().m_webView.canGoBack();
                    ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": " + value + "}");
                } else {
                    ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": false }");
                }
            }
        });

    }

    public static void canGoForward(final int callback) {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    boolean value = WebUtils.getInstance().m_webView.canGoForward();
                    ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": " + value + "}");
                } else {
                    ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": false }");
                }
            }
        });
    }

    /**
     * steps is truncated toward zero, so 1.9 moves one entry forward and -2.5 moves two entries
     * back.
     */
    public static void goBackOrForward(final float steps) {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    WebUtils.getInstance().m_webView.goBackOrForward((int) steps);
                }
            }
        });
    }


    /**
     * With no view present, a throwaway WebView on the application context is created only to
     * clear the cache and is destroyed right after.
     */
    public static void clearCache(final boolean includeDiskFiles) {
       getInstance().m_mainActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (WebUtils.getInstance().m_webView != null) {
                   WebUtils.getInstance().m_webView.clearCache(includeDiskFiles);
               } else {
                   WebView tmpWebView = new WebView(WebUtils.getInstance().m_mainActivity.getApplicationContext());
                   tmpWebView.clearCache(includeDiskFiles);
                   tmpWebView.destroy();
               }
           }
       });
    }


    public static void clearHistory() {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    WebUtils.getInstance().m_webView.clearHistory();
                }
            }
        });
    }


    public static void clearFormData() {
       getInstance().m_mainActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (WebUtils.getInstance().m_webView != null) {
                   WebUtils.getInstance().m_webView.clearFormData();
               }
           }
       });
    }


    public static void visible() {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if (WebUtils.getInstance().m_webView != null) {
                   WebUtils.getInstance().m_webView.setVisibility(View.VISIBLE);
               }
            }
        });
    }


    /**
     * INVISIBLE keeps the view's layout space while GONE frees it; show with hidden true uses
     * GONE.
     */
    public static void invisible() {
        getInstance().m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebUtils.getInstance().m_webView != null) {
                    WebUtils.getInstance().m_webView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    public static void gone() {
       getInstance().m_mainActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if (WebUtils.getInstance().m_webView != null) {
                   WebUtils.getInstance().m_webView.setVisibility(View.GONE);
               }
           }
       });
    }




    /**
     * The activity and bridge are filled only while the activity is null, so the bridge is built
     * once for the activity that App returns at that moment.
     */
    public static void init() {
        if (s_instance == null) {
            s_instance = new WebUtils();
        }
        if (s_instance.m_mainActivity == null) {
            s_instance.m_mainActivity = App.getInstance().getContext();
            s_instance.m_bridge = new AndroidToJs(s_instance.m_mainActivity);
        }
    }


    public void show(final String url, final String cacheType,
                     final String cacheDir, final String UA,
                     final HashMap<String, String> headers,
                     final int funcId, final boolean hidden) {

        Log.i("WebUtils", "==>> show, url = " + url
                + ", cacheType = " + cacheType
                + ", cacheDir = " + cacheDir
                + ", fundId = " + String.valueOf(funcId));

        final Activity mainActivity = getInstance().m_mainActivity;
        mainActivity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                boolean isLocal = true;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    isLocal = false;
                }

                // Stored before the view is built, so the clients attached below report to this
                // id; each show replaces it.
                m_luaFuncId = funcId;
                // Creating the view, wiring the clients and adding the user-agent suffix happen
                // only on the first show, so a UA passed to a later show is ignored.
                if (m_webView == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Built on the application context and added over the activity content,
                    // filling its parent.
                    m_webView = new ZPWebView(mainActivity.getApplicationContext());
                    m_mainActivity.addContentView(m_webView, params);
                    setWebViewClient();
                    setWebChromeClient();
                    addJavaScriptInterface();

                    WebSettings webSettings = m_webView.getSettings();
                    if (!"".equals(UA)) {
                        String userAgent = webSettings.getUserAgentString();
                        // Appends a semicolon and UA to the default string, e.g. default +
                        // ";MyGame/1".
                        userAgent += (";" + UA);
                        webSettings.setUserAgentString(userAgent);
                    }
                }
                WebSettings webSettings = m_webView.getSettings();

                // Local pages get file-URL and cross-origin access, so scripts in a file page can
                // reach other local files and other origins.
                if (isLocal) {
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setAllowUniversalAccessFromFileURLs(true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setMediaPlaybackRequiresUserGesture(false);

                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                // cacheType must be the decimal text of a WebSettings cache mode, e.g. "-1" for
                // LOAD_DEFAULT or "1" for LOAD_CACHE_ELSE_NETWORK. Non-numeric text throws
                // NumberFormatException on the UI thread.
                webSettings.setCacheMode(Integer.parseInt(cacheType));
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setAppCacheEnabled(true);

                // cacheDir "" gives <cache>/web_cache and "game" gives <cache>/game; a
                // whitespace-only name also falls back, but a non-blank name is used untrimmed.
                String cacheDirPath = mainActivity.getCacheDir().getAbsolutePath() + "/" + (cacheDir.trim().isEmpty() ? APP_CACHE_DIRNAME : cacheDir);
                webSettings.setAppCachePath(cacheDirPath);
                Log.i("WebUtils", "==>> cacheDirPath = " + cacheDirPath);
                webSettings.setAllowFileAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    Log.i("WebUtils", "==>> run View.LAYER_TYPE_SOFTWARE");
                    m_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // On API 21 and up, an https page is not allowed to load http subresources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                if (isLocal) {
                    String newURL = url;
                    if (url.startsWith("assets/")) {
                        newURL = url.replaceFirst("assets/", "file:///android_asset/");
                    } else if (url.startsWith("/")) {
                        newURL = "file://" + url;
                    } else {
                        newURL = "file:///" + url;
                    }
                    Log.i("WebUtils", "==>> newURL: " + newURL);
                    m_webView.loadUrl(newURL);
                } else {
                    // Custom headers are sent only with remote loads; local file loads leave them
                    // out.
                    m_webView.loadUrl(url, headers);
                }


                // With hidden true the view takes no space until visible() is called.
                if (hidden == true) {
                    m_webView.setVisibility(View.GONE);
                } else {
                    m_webView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The cast requires the app's activity to be a Cocos2dxActivity. The Lua reference is released
     * and reset on the GL thread, and once the id is -1, later page events no longer reach the
     * released function.
     */
    public void destroy() {
        Cocos2dxActivity mainActivity =  (Cocos2dxActivity)getInstance().m_mainActivity;

        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (m_luaFuncId != -1) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_luaFuncId);
                    m_luaFuncId = -1;
                }
            }
        });

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_webView != null) {
                    // The view is blanked and hidden but neither removed nor destroyed, so show
                    // can reuse it.
                    m_webView.loadUrl("about:blank");
                    m_webView.clearHistory();
                    m_webView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Called once by show right after the view is created; the event callbacks read m_luaFuncId
     * when they fire, so they follow whichever id the latest show set.
     */
    public void setWebViewClient() {
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebUtils", "==>> shouldOverrideUrlLoading: url = " + url);
                boolean ret = false;
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
                    ret = super.shouldOverrideUrlLoading(view, url);
                } else  {
                    ret = true;
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        m_mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.i("WebUtils", "==>> shouldOverrideUrlLoading: url = " + url);
                boolean ret = false;
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
                    ret = super.shouldOverrideUrlLoading(view, request);
                } else  {
                    ret = true;
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        m_mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Payloads are JSON built by hand; JSONObject.quote adds the surrounding quotes
                // and escaping, so the text stays valid JSON whatever the URL contains.
                ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"pageStarted\", \"url\":" + JSONObject.quote(url) + "}");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"pageFinished\", \"url\":" + JSONObject.quote(url) + "}");

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"loadResource\", \"url\":" + JSONObject.quote(url) + "}");

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // errorCode goes in as a bare number, while description and failingUrl go in as
                // quoted strings.
                ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"receivedError\", \"errorCode\":" + String.valueOf(errorCode)
                                                                            + ", \"description\": " + JSONObject.quote(description)
                                                                            + ", \"failingUrl\": " + JSONObject.quote(failingUrl) + "}");

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Reject pages whose certificate fails validation
                handler.cancel();
                // Reported under the same receivedError name but carrying only a description, so
                // Lua cannot count on errorCode being present.
                ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"receivedError\", \"description\": " + JSONObject.quote(error.toString()) + "}");
            }
        });
    }


   public void setWebChromeClient() {
       m_webView.setWebChromeClient(new WebChromeClient(){
           @Override
           public void onProgressChanged(WebView view, int newProgress) {
               super.onProgressChanged(view, newProgress);
               // progress is sent as a quoted string, e.g. {"name": "progressChanged",
               // "progress":"45"}, unlike the numeric errorCode.
               ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"progressChanged\", \"progress\":" + "\"" + String.valueOf(newProgress) + "\"" + "}");


           }

           @Override
           public void onReceivedTitle(WebView view, String title) {
               super.onReceivedTitle(view, title);
               ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": \"receivedTitle\", \"title\":" + JSONObject.quote(title) + "}");

           }

           // The dialog hooks only defer to the default WebChromeClient behaviour.
           @Override
           public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
               return super.onJsAlert(view, url, message, result);
           }

           @Override
           public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
               return super.onJsConfirm(view, url, message, result);
           }

           @Override
           public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
               return super.onJsPrompt(view, url, message, defaultValue, result);
           }
       });
   }

    /**
     * m_bridge must already exist; init, called by getInstance before show runs, guarantees this.
     */
    public void addJavaScriptInterface() {
        // 添加可供Js调用的对象，Js中调用window.zpjsBridge.xxx方法名,调用AndroidToJs类方法。
        m_webView.addJavascriptInterface(m_bridge, "zpjsBridge");
    }


    /**
     * When no view exists nothing runs and funcId is never called. Otherwise funcId receives
     * evaluateJavascript's JSON-encoded result, e.g. null or "\"abc\"", through
     * ToolUtils.runLuaFunc.
     */
    public void evalScript(final String script, final int funcId) {
        final Activity mainActivity = getInstance().m_mainActivity;
        mainActivity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (m_webView != null) {
                    m_webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            ToolUtils.getInstance().runLuaFunc(funcId, value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reached from AndroidToJs on the UI thread; both fields are quoted, giving e.g. {"name":
     * "JavaScriptMessage", "params":"aGk="}, so Base64 and raw text both arrive as JSON strings.
     */
    public void runLuaFunc(String name, String msg) {
        ToolUtils.getInstance().runLuaFuncNoRemove(m_luaFuncId, "{\"name\": " + JSONObject.quote(name) + ", \"params\":" + JSONObject.quote(msg) + "}");
    }

    /**
     * Null before the first show.
     */
    public WebView getWebView() {
        return m_webView;
    }
}
