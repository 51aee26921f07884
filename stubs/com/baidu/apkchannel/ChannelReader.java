// Stand-in for the APK channel reader (com.baidu.apkchannel.ChannelReader): the channel block is the APK's ZIP comment, a JSON object with "channel".
package com.baidu.apkchannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipFile;

public final class ChannelReader {
    /** Null when the file is no ZIP or its comment holds no JSON object with a "channel". */
    public static ChannelInfo read(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null) {
                return null;
            }
            JSONObject block = new JSONObject(comment);
            ChannelInfo info = new ChannelInfo();
            info.channel = block.getString("channel");
            for (Iterator<String> keys = block.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.extras.put(key, block.getString(key));
            }
            return info;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
