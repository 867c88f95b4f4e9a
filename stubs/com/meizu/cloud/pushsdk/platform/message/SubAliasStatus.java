package com.meizu.cloud.pushsdk.platform.message;

/** Stand-in for the Meizu push service's status of the same name: a plain value. */
public class SubAliasStatus extends BasicPushStatus {
}
