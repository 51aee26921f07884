/*
 * Reads and writes JSON objects as UTF-8 files in the app's private storage, and gives subclasses
 * a shared executor for background work. Every failure is swallowed: loads return null and saves
 * return false.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.utils.ExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件读写基类.
 * 
 *
 */
public class JsonFileHelper {
    private static ExecutorService executor = ExecutorHolder.getExecutor();

    protected JsonFileHelper() {}
    
    public static JSONObject loadJson(Context context, String fileName) {
        try {
            // Returns null when the file is missing or cannot be read or parsed, so callers cannot
            // tell a missing file from a corrupt one.
            return readJson(context.openFileInput(fileName));
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        }

        return null;
    }

    public static boolean saveJson(Context context, JSONObject jo, String fileName) {
        boolean success = false;
        try {
            // MODE_PRIVATE overwrites any existing file of that name rather than appending to it.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(jo.toString().getBytes("utf-8"));
            fos.close();
            success = true;
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Reads the whole stream in 128-byte chunks, closes it, then parses the bytes as UTF-8 text.
     * Any I/O or JSON error gives null.
     */
    public static JSONObject readJson(InputStream is) {
        try {
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            int count = 0;
            byte[] buffer = new byte[128];

            while ((count = is.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            is.close();
            String s = new String(response.toByteArray(), "utf-8");
            JSONObject responser = new JSONObject(s);
            return responser;

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Submits to the single static executor taken from ExecutorHolder, so all subclasses share it;
     * the returned Future is not kept.
     */
    protected static void execute(Runnable runnable) {
        executor.submit(runnable);
    }
}
