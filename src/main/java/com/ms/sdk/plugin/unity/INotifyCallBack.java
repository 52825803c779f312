package com.ms.sdk.plugin.unity;

/**
 * 平台Sdk消息通知接口
 */
public interface INotifyCallBack {

    /**
     * 消息通知
     * @param methodId 标示通知来源的方法
     * @param msg  通知信息
     */
    void onNotify(int methodId, String msg);
}
