// Stand-in for the stats SDK's configuration (com.baidu.mobstat.MtjConfig): the push platforms a push id comes from.
package com.baidu.mobstat;

public final class MtjConfig {
    /**
     * This stub has only BAIDUYUN; the stats SDK's enum names other push platforms too.
     */
    public enum PushPlatform {
        BAIDUYUN
    }
}
