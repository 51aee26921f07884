// Stand-in for the passport SDK's social login kinds (com.baidu.sapi2.utils.enums).
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    WEIXIN, QQ_SSO
}
