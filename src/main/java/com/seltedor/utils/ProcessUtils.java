/*
 * Reads system-wide memory figures from /proc/meminfo and the current app's own memory use from
 * the ActivityManager, all reported in bytes. Both meminfo readers open the file afresh and parse
 * one line by taking the text between its first ':' and its first 'k'. getAppProcessInfo finds the
 * running process whose name matches the package name from PSNative and packs its pid, uid and
 * PSS, dirty and clean totals into a JSON object.
 */
package com.seltedor.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.cocos2dx.utils.PSNative;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcessUtils {
	
	
    /**
     * Holder for one process's icon, label, package, memory size and user-process flag; as a
     * non-static inner class it can only be created through a ProcessUtils instance.
     */
    public final class TaskBean{
        public Drawable icon;
        public String name;
        public String packageName;
        public long memorySize;
        public boolean isUserProcess;
    }


    /** 
     * 系统总内存（字节），读取/proc/meminfo的第一行
     */  
    public static long getTotalMemSize(){  
        long size = 0;  
        File file = new File("/proc/meminfo");  
          
        try {  
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));  
            String memInfo = bufferReader.readLine();  
              
            int startIndex = memInfo.indexOf(":");  
            int endIndex = memInfo.indexOf("k");            
              
            // Example: "MemTotal:     3906416 kB" gives "3906416" between ':' and the 'k' of "kB",
            // and multiplying by 1024 gives 4000169984 bytes; an IOException leaves the result at
            // 0.
            size = Long.parseLong(memInfo.substring(startIndex+1, endIndex).trim()) * 1024;  
            bufferReader.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }       
        return size;  
    }  
      
    /** 
     * 系统可用内存（字节），读取/proc/meminfo的第二行
     */  
    public static long getAviableMemSize(){  
        long size = 0;  
        File file = new File("/proc/meminfo");  
          
        try {  
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));  
              
            int i = 0;  
            
            String memInfo = null;
            String memInfos = new String();  
            // Counts lines so the loop stops on the second one; a file with fewer than two lines
            // leaves memInfo null and the method returns 0.
            while((memInfos = bufferReader.readLine()) != null){                
                i++;  
                  
                if(i == 2){  
                    memInfo = memInfos;  
                    break;  
                }  
            }  
              
            if(memInfo != null){  
                int startIndex = memInfo.indexOf(":");  
                int endIndex = memInfo.indexOf("k");  
                size = Long.parseLong(memInfo.substring(startIndex+1, endIndex).trim()) * 1024;  
                bufferReader.close();  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }       
        return size;  
    }
	
	@SuppressLint("NewApi")
	public static JSONObject getAppProcessInfo() throws JSONException {
		ActivityManager am = (ActivityManager) ToolUtils.getInstance()
				.getMainActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		
		JSONObject obj = null;

		// Only the first process whose name equals the package name, ignoring case, is reported;
		// with no match the method returns null.
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (PSNative.getPackageName().equalsIgnoreCase(info.processName)) {
				obj = new JSONObject();
				obj.put("processName", info.processName);
				obj.put("pid", info.pid);
				obj.put("uid", info.uid);
				// getProcessMemoryInfo returns one entry per requested pid, so index 0 belongs to
				// the single pid passed.
				Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[] {info.pid });
				Debug.MemoryInfo memoryInfo = memoryInfos[0];
				// Debug.MemoryInfo totals are in kilobytes, so each is multiplied by 1024 to match
				// the byte units of the meminfo readers.
				obj.put("totalPss", memoryInfo.getTotalPss() * 1024);
				obj.put("totalSwappablePss", memoryInfo.getTotalSwappablePss() * 1024);
				obj.put("totalPrivateDirty", memoryInfo.getTotalPrivateDirty() * 1024);
				obj.put("totalSharedDirty", memoryInfo.getTotalSharedDirty() * 1024);
				obj.put("totalPrivateClean", memoryInfo.getTotalPrivateClean() * 1024);
				obj.put("totalSharedClean", memoryInfo.getTotalSharedClean() * 1024);
				break;
			}
		}
		
		return obj;
	}
    
}
