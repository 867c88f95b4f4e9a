package com.tencent.av.channel;

/** Stand-in for the voice chat SDK's channel manager (not served): keeps the channel type. */
public class AVChannelManager {
    public static int imChannelType = 0;

    public static void setIMChannelType(int type) {
        imChannelType = type;
    }
}
