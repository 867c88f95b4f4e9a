/*
 * In this stub each setter only stores its value, and setBuilderId narrows its long to int.
 */
package com.tencent.android.tpush;

import java.util.HashMap;

/** Stand-in for the push client's local notification: holds what the caller sets. */
public class XGLocalMessage {
    public int type, builderId, actionType, styleId;
    public String title, content, date, hour, min, activity, url, intent, ringRaw, packageDownloadUrl;
    public HashMap<String, Object> customContent;

    public void setType(int v) { type = v; }
    public void setTitle(String v) { title = v; }
    public void setContent(String v) { content = v; }
    public void setDate(String v) { date = v; }
    public void setHour(String v) { hour = v; }
    public void setMin(String v) { min = v; }
    public void setBuilderId(long v) { builderId = (int) v; }
    public void setAction_type(int v) { actionType = v; }
    public void setActivity(String v) { activity = v; }
    public void setUrl(String v) { url = v; }
    public void setIntent(String v) { intent = v; }
    public void setStyle_id(int v) { styleId = v; }
    public void setRing_raw(String v) { ringRaw = v; }
    public void setCustomContent(HashMap<String, Object> v) { customContent = v; }
    public void setPackageDownloadUrl(String v) { packageDownloadUrl = v; }
}
