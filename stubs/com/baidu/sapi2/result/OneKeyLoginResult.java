// Stand-in for the passport SDK's one-key result (com.baidu.sapi2.result): the issued sign and the masked device number.
package com.baidu.sapi2.result;

public class OneKeyLoginResult extends SapiResult {
    public String sign;
    public String encryptPhoneNum;

    public OneKeyLoginResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
