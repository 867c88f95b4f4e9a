/*
 * In this stub, a plain value built from broadcast extras.
 */
package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for the Meizu push service's registration status: a plain value. */
public class RegisterStatus extends BasicPushStatus {
    private final String pushId;
    private final int expireTime;

    public RegisterStatus(String code, String message, String pushId, int expireTime) {
        fill(this, code, message);
        this.pushId = pushId;
        this.expireTime = expireTime;
    }

    public String getPushId() {
        return pushId;
    }

    public int getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        return super.toString() + "{pushId=" + pushId + ", expireTime=" + expireTime + "}";
    }
}
