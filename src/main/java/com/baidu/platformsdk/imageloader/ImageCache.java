/*
 * Disk cache contract: looks up a cached file by uri and stores an image stream.
 */
package com.baidu.platformsdk.imageloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的磁盘缓存
 */
public interface ImageCache {

    File getFile(String imageUri);

    boolean put(String imageUri, InputStream imageStream) throws IOException;
}
