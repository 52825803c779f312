package com.ms.sdk.plugin.unity;

/**
 * 回调工具类
 */
public class CallBackUtil {

    private static final String TAG = "CallBackUtil";

    /**
     * SDK回调
     * @param code           错误码
     * @param msg            错误信息
     * @param data           返回数据，只转发 null 或 String
     * @param msCallBackI    回调接口，为 null 时不回调
     */
    public static void onCallBack(int code, String msg, Object data, IMsCallBack msCallBackI) {
        if (msCallBackI == null) {
            return;
        }
        if(msg == null) {
            msg = "";
        }
        if (data == null) {
            msCallBackI.onCallBack(code, msg, msg);
            return;
        }
        if (data instanceof String) {
            msCallBackI.onCallBack(code, msg, data.toString());
        }
    }

}
