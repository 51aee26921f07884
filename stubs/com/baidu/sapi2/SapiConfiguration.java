// Stand-in for the passport SDK's configuration (com.baidu.sapi2.SapiConfiguration): hands the host's context to SapiAccountManager.
package com.baidu.sapi2;

import android.content.Context;

public final class SapiConfiguration {
    final Context context;

    SapiConfiguration(Context context) {
        this.context = context;
    }

    /**
     * The product line, security, one-key, WeChat/QQ and face settings only matter to the real
     * passport servers, so the builder keeps just the context.
     */
    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String signKey) {
            return this;
        }

        public Builder sofireSdkConfig(String appId, String secretKey, int hostId) {
            return this;
        }

        public Builder oneKeyLoginConfig(String appId, String appKey) {
            return this;
        }

        public Builder wxAppID(String appId) {
            return this;
        }

        public Builder qqAppID(String appId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setSupportFaceLogin(boolean support) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(context);
        }
    }
}
