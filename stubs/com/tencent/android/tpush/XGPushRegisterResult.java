package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for the push client's registration result, read from the broadcast's extras. */
public class XGPushRegisterResult {
    private final Intent extras;

    XGPushRegisterResult(Intent intent) {
        extras = intent;
    }

    public String getToken() { return extras.getStringExtra("token"); }
    public long getAccessId() { return extras.getLongExtra("accessId", 0); }
    public String getAccount() { return extras.getStringExtra("account"); }
    public String getTicket() { return extras.getStringExtra("ticket"); }
    public short getTicketType() { return extras.getShortExtra("ticketType", (short) 0); }
}
