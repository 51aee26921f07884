// Stand-in for the passport SDK's result (com.baidu.sapi2.result): a result code (0 = success) and message.
package com.baidu.sapi2.result;

public class SapiResult {
    private final int resultCode;
    private final String resultMsg;

    public SapiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
