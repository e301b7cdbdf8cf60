// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode is here; the WeChat SDK's BaseResp also carries errStr, transaction and openId.
 */
public class BaseResp {

    /** 0 when the request was carried out. */
    public int errCode;
}
