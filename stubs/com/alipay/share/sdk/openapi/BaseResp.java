package com.alipay.share.sdk.openapi;

/** Stand-in for the Alipay share SDK (the Alipay app is not here): Alipay's answer, read from the intent it returns with these extras. */
public class BaseResp {
    public static final String KEY_ERR_CODE = "alipay_resp_errcode";
    public static final String KEY_ERR_STR = "alipay_resp_errstr";
    public static final String KEY_TRANSACTION = "alipay_resp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;
}
