/*
 * In this stub, Alipay counts as installed when a package of its name is present. sendReq starts
 * an activity with the request as extras and always returns true, and handleIntent reads the
 * answer from fixed extra names.
 */
package com.alipay.share.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Alipay share SDK (the Alipay app is not here). Installed means a package of
 * Alipay's name; sendReq starts Alipay's share activity with the request; handleIntent reads the
 * answer Alipay returns and hands it to onResp.
 */
public class APAPIFactory {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String ACTION_SHARE = "com.alipay.share.action.SEND";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean isZFBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent(ACTION_SHARE).setPackage(ALIPAY_PACKAGE).putExtras(bundle)
                        .putExtra("appId", appId).putExtra("callerPackage", context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.KEY_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(BaseResp.KEY_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(BaseResp.KEY_ERR_STR);
                resp.transaction = intent.getStringExtra(BaseResp.KEY_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
