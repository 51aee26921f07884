package com.baidu.platformsdk.imageloader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 根据图片url获取对应的{@link InputStream}
 */
public abstract class UriStreamSource {

    protected abstract InputStream fetchNetworkStream(String uri) throws IOException;

    public final InputStream getStream(String uri) throws IOException {
        InputStream imageStream = null;
        switch (UriScheme.fromUri(uri)) {
            case HTTP:
            case HTTPS:
                imageStream = fetchNetworkStream(uri);
                break;
                
            case FILE:
                UriScheme scheme = UriScheme.FILE;
                if (scheme.matches(uri)) {
                    String filePath = uri.substring(scheme.prefix.length());
                    imageStream = new BufferedInputStream(new FileInputStream(filePath),
                            32 * 1024);
                } else {
                    throw new IllegalArgumentException("没有和uri匹配的scheme");
                }
                break;
        }
        
        return imageStream;
    }
    
    
    public enum UriScheme {
        HTTP("http"),
        HTTPS("https"),
        FILE("file"),
        /**
         * Its prefix is "://"; fromUri also returns it for null or unmatched input.
         */
        UNKNOWN("");

        String prefix;
        private String protocol;
        
        private UriScheme(String protocol) {
            this.protocol = protocol;
            this.prefix = protocol + "://";
        }

        public static UriScheme fromUri(String uri) {
            if (uri != null) {
                for (UriScheme s : UriScheme.values()) {
                    if (s.matches(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        final boolean matches(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(this.prefix);
        }

        public final String toUri(String url) {
            return this.prefix + url;
        }
    }
}
