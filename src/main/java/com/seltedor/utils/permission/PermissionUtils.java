/*
 * Checks and requests Android runtime permissions on one activity held in static state, then
 * reports the results to a Java callback and, when a Lua function id is pending, to Lua as a JSON
 * string. requestPermission wraps the caller's callback in a listener and passes it to
 * requestRunTimePermission, which either answers at once or starts the system request with code 1.
 * The answer to that request arrives later through onRequestPermissionsResult. The listener marks
 * granted permissions as keys in a shared JSONObject, sends it to the Lua function in func_id, and
 * then resets both. The callback, listener, Lua id and JSON are all static, so a second request
 * started before the first answers replaces the first one's receivers.
 */
package com.seltedor.utils.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.seltedor.utils.ToolUtils;
import com.seltedor.xddz.App;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用法：
 * PermissionUtils.requestPermission(String[] requestPermissions, PermissionCallBack callback); 具体权限参考：requestPermissions
 * 回调函数可不给，可以在java中处理，也可以回调给Lua，具体如下：
 * PermissionUtils.requestPermissionsForLua(String permission,int func_id) ; permission 具体权限参考：requestPermissions
 * 多个权限可以传入空字符串，即“”
 * func_id为lua回调函数ID
 */
public class PermissionUtils {
    // 录音
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    // 获取账号
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    // 手机状态
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    // 打电话
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    // 相机
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    // 位置
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    // 读取 SD卡
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // 发送 短信
    public static final String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;
    //安装未知来源应用
    public static final String PERMISSION_INSTALL_PACKAGE = Manifest.permission.REQUEST_INSTALL_PACKAGES;


    /**
     * Each CODE value equals the index of the same permission in requestPermissions; for example,
     * CODE_CAMERA is 4 and requestPermissions[4] is CAMERA.
     */
    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_GET_ACCOUNTS = 1;
    public static final int CODE_READ_PHONE_STATE = 2;
    public static final int CODE_CALL_PHONE = 3;
    public static final int CODE_CAMERA = 4;
    public static final int CODE_ACCESS_FINE_LOCATION = 5;
    public static final int CODE_ACCESS_COARSE_LOCATION = 6;
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int CODE_SEND_SMS = 9;
    public static final int CODE_INSTALL_PACKAGE = 10;

    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Read once when the class loads, so every method uses the activity App returned at that
     * moment; if it was null then, requestRunTimePermission and showMessageOKCancel return early.
     */
    private static Cocos2dxActivity m_activity = App.getInstance().getContext();
    /**
     * Listener stored by requestRunTimePermission and called later from
     * onRequestPermissionsResult; only the most recent one is kept.
     */
    private static PermissionListener mlistener;
    /**
     * Callback from the latest requestPermission call; the anonymous listener reads this field
     * rather than its own argument, so a newer call redirects results still pending from an
     * earlier one.
     */
    private static PermissionCallBack mcallback;

    /**
     * Lua function id waiting for a grant reply, where -1 means none; the grant handlers reset it
     * to -1 after sending, so each Lua request gets at most one reply.
     */
    private static int func_id = -1;
    /**
     * Collects keys set to 1 for granted permissions between a request and its Lua reply;
     * clearJsonData empties it afterwards.
     */
    private static JSONObject jsonData = new JSONObject();

    /**
     * Lookup table for setValueToJsonData, which compares against fixed indices, so reordering
     * entries changes which key a permission sets.
     */
    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };

    /**
     * Turns a granted permission into a JSON key set to 1. Indices 1, 3, 6 and 9 (accounts, call
     * phone, coarse location, SMS) and unknown strings set no key, both storage permissions share
     * STORAGE, and the literal "ALL" marks a full grant.
     */
    private static void setValueToJsonData(String permission){
        try {
            if(permission.equals(requestPermissions[0])) {
                jsonData.put("VOICE", 1);
            }else if(permission.equals(requestPermissions[2])) {
                jsonData.put("PHONE", 1);
            }else if(permission.equals(requestPermissions[4])){
                jsonData.put("CAMERA", 1);
            }else if(permission.equals(requestPermissions[5])) {
                jsonData.put("MAP", 1);
            }else if(permission.equals(requestPermissions[7])) {
                jsonData.put("STORAGE", 1);
            } else if(permission.equals(requestPermissions[8])) {
                jsonData.put("STORAGE", 1);
            }else if(permission.equals(requestPermissions[10])) {
                jsonData.put("PACKAGE", 1);
            } else if(permission.equals("ALL")){
                jsonData.put("ALL", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key setValueToJsonData can write, so the next Lua reply starts from an empty
     * object.
     */
    private static void clearJsonData() {
        jsonData.remove("MAP");
        jsonData.remove("VOICE");
        jsonData.remove("CAMERA");
        jsonData.remove("PHONE");
        jsonData.remove("STORAGE");
        jsonData.remove("PACKAGE");
        jsonData.remove("ALL");
    }

    /**
     * The callback may be null, in which case only logging and the Lua reply (when func_id is set)
     * happen.
     */
    public static void requestPermission(String[] requestPermissions, PermissionCallBack callback) {
        mcallback = callback;
        requestRunTimePermission(requestPermissions, new PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermission) {
                for(String permission : grantedPermission){
                    Log.i(TAG, "部分授权成功 -- 》》" + permission);
                    setValueToJsonData(permission);
                }
                if(mcallback != null){
                    Log.i(TAG, "部分授权成功后，执行回调函数 -- 》》 ");
                    mcallback.doSomeGranted(grantedPermission);
                }
                // Example: a Lua request for CAMERA that the user grants sends {"CAMERA":1}; if
                // the user denies it, the empty granted list still arrives here and sends {}.
                if(func_id != -1) {
                    Log.i(TAG, "jsonData.toString() =" + jsonData.toString());
                    ToolUtils.getInstance().runLuaFuncNoRemove(func_id, jsonData.toString());
                    func_id = -1;
                    clearJsonData();
                }
            }
            @Override
            public void onDenied(List<String> deniedPermission) {
                for(String permission : deniedPermission){
                    Log.i(TAG, "授权失败 -- 》》" + permission);
                }
                if(mcallback != null){
                    mcallback.doSomeDenied(deniedPermission);
                }
            }
            @Override
            public void onGranted() {
                Log.i(TAG, "全部授权成功 --》》 ");
                if(mcallback != null){
                    mcallback.doSomeGranted();
                }
                if(func_id != -1) {
                    setValueToJsonData("ALL");
                    ToolUtils.getInstance().runLuaFuncNoRemove(func_id, jsonData.toString());
                    func_id = -1;
                    clearJsonData();
                }
            }
        });
    }


    /**
     * Splits the requested permissions into already granted and missing; only the missing ones go
     * to the system dialog, under request code 1, the only code onRequestPermissionsResult
     * handles.
     */
    @SuppressLint("NewApi")
    protected static void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        mlistener = listener;
        // With no activity no listener method runs, and func_id stays set.
        if (m_activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            List<String> grantedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionUtils", "====>>>>>>>>>> PermissionUtils 未授权的 permission ==" + permission);
                    permissionList.add(permission);
                }else{
                    grantedPermissions.add(permission);
                }
            }

            if (!permissionList.isEmpty()) {
                Log.i("PermissionUtils", "====>>>>>>>>>> PermissionUtils 请求权限 ==");
                // The listener is not called here; it runs later from onRequestPermissionsResult
                // with code 1, and that result covers only the permissions asked for now, not
                // those already granted.
                ActivityCompat.requestPermissions(m_activity, permissionList.toArray(new String[permissionList.size()]), 1);
            } else {
                Log.i("PermissionUtils", "====>>>>>>>>>> PermissionUtils 已经全部授权 ==");
                listener.onGranted(grantedPermissions);
            }

        } else {
            Log.i("PermissionUtils", "====>>>>>>>>>> PermissionUtils Build.VERSION.SDK_INT < 23 ==");
            listener.onGranted();
        }
    }


    /**
     * Other request codes are ignored. Results are split by index, since permissions[i] and
     * grantResults[i] describe the same permission.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult === >>>> requestCode = " + requestCode);
        switch (requestCode) {
            case 1:
                Log.i(TAG, "onRequestPermissionsResult === >>>> length = " + grantResults.length);
                // An empty result array calls no listener method, leaving func_id and jsonData
                // unchanged.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    List<String> grantedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                        }else{
                            grantedPermissions.add(permissions[i]);
                        }
                    }

                    if(deniedPermissions.isEmpty()){
                        Log.i(TAG, "onRequestPermissionsResult === >>>> mlistener.onGranted = ");
                        mlistener.onGranted(grantedPermissions);
                    }else{
                        Log.i(TAG, "onRequestPermissionsResult === >>>> mlistener.onDenied = ");
                        // The granted part is reported before the denied part, even when it is
                        // empty.
                        mlistener.onGranted(grantedPermissions);
                        mlistener.onDenied(deniedPermissions);
                    }
                }
                break;
        }
    }


    private static boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return m_activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    private static void openSettingActivity(String message) {
        showMessageOKCancel(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToolUtils.getInstance().openSettins("ACTION_SETTINGS");
            }
        });
    }

    private static void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        if (m_activity == null) {
            return;
        }
        new AlertDialog.Builder(m_activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Replies to Lua at once with {"result":1} if the permission is held or the device is below
     * API 23, else {"result":0}; it leaves func_id and jsonData alone, so it can run while a
     * request is pending.
     */
    public static void hasPermissionForLua(String permission, int funcId) {
        JSONObject strjson = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                strjson.put("result", 1);
            } else {
                if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionUtils", "====>>>>>>>>>> PermissionUtils 未授权的 permission ==" + permission);
                    strjson.put("result", 0);
                } else {
                    strjson.put("result", 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is sent even if building the JSON threw.
        ToolUtils.getInstance().runLuaFuncNoRemove(funcId, strjson.toString());
    }

    /**
     * A null or empty permission asks for record audio, phone state and fine location; for
     * example, if all three are already granted, Lua gets VOICE, PHONE and MAP each set to 1.
     */
    public static void requestPermissionsForLua(String permission, int funcId) {// 多个权限
        func_id = funcId;
        String[] permissions;
        if (permission != null && !permission.equals("")) {
            permissions = new String[] {permission};
        } else {
            permissions = new String[] {
                    PermissionUtils.PERMISSION_RECORD_AUDIO,
                    PermissionUtils.PERMISSION_READ_PHONE_STATE,
                    PermissionUtils.PERMISSION_ACCESS_FINE_LOCATION};
        }
        // The callback bodies are empty because the Lua reply comes from func_id inside
        // requestPermission's listener.
        PermissionUtils.requestPermission(permissions, new PermissionCallBack(){
            @Override
            public void doSomeGranted() {
            }

            @Override
            public void doSomeGranted(List<String> grantedPermission) {
            }

            @Override
            public void doSomeDenied(List<String> deniedPermission) {
            }
        });
    }

    /**
     * Same reply shape as hasPermissionForLua, but for installing unknown apps: from API 26
     * canRequestPackageInstalls decides, and older versions reply 1 in this method.
     */
    public static void hasInstallUnKnownApkPermission(int funcId) {
        JSONObject strjson = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上的手机需要判断有没有安装未知来源应用的权限
                boolean haveInstallPermission = m_activity.getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {//有权限
                    Log.i("hasInstallUnKnownApkPermission", "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                    strjson.put("result", 1);
                } else {
                    strjson.put("result", 0);
                }
            } else{
                strjson.put("result", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToolUtils.getInstance().runLuaFuncNoRemove(funcId, strjson.toString());
    }
}
