// Stand-in for the passport SDK's social-login request (com.baidu.sapi2.dto).
package com.baidu.sapi2.dto;

import com.baidu.sapi2.utils.enums.SocialType;

public class WebSocialLoginDTO {
    public SocialType socialType;
}
