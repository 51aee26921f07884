/*
 * Stream helpers for the loaders: a close that swallows failures and a buffered copy loop.
 */
package com.baidu.platformsdk.imageloader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具类
 */
public final class IoUtils {

	/**
	 * Null is ignored, and close exceptions are only printed.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将输入流的下载的内容写入输出流
	 * 
	 * @param is 输入流
	 * @param os 输出流
	 * @param bufferSize 缓存大小
	 * @return 成功返回true
	 * @throws IOException
	 */
    public static boolean copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
    	is.available();

        byte[] bytes = new byte[bufferSize];
        int count;
        // Copies until read returns -1. Any read or write failure propagates as IOException, so
        // true comes back only after a full copy and flush.
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
        }
        os.flush();
        return true;
    }
}
