package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the push client's clicked-notification result, read from the broadcast's extras. */
public class XGPushClickedResult extends XGPushShowedResult {
    XGPushClickedResult(Intent intent) {
        super(intent);
    }

    public String getActivityName() { return getActivity(); }
    public long getActionType() { return extras.getLongExtra("actionType", 0); }
}
