package com.ms.sdk.plugin.unity;

/**
 * 平台Sdk回调接口
 */
public interface IMsCallBack {

    /**
     * 回调数据
     * @param code  错误码
     * @param msg   错误信息
     * @param data  返回数据
     */
    void onCallBack(int code, String msg, Object data);
}
