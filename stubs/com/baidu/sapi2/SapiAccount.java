// Stand-in for the passport SDK's account (com.baidu.sapi2.SapiAccount): one entry of SapiAccountManager's in-memory directory.
package com.baidu.sapi2;

public class SapiAccount {
    public String username;
    public String uid;
    public String bduss;
    String password;
    String phone;
}
