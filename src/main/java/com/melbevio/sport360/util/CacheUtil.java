package com.melbevio.sport360.util;

import com.melbevio.sport360.service.sport.response.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps each successful response's JSON in a file named by its request key, with the time it
 * expires. A fresh entry answers a request without the network; an expired one is handed out only
 * when asked for (HttpClient's fallback when the network fails).
 */
public class CacheUtil {

    /**
     * Returns null when there is no entry, or it has expired and allowExpired is false. The
     * response is rebuilt through the class's own parseResponse, as HttpClient builds it.
     */
    public static BaseResponse getResponse(String key, Class responseClass, boolean allowExpired) {
        try {
            File file = new File(FileUtil.getResponseCacheDir(), key);
            if (!file.exists())
                return null;
            String entry;
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
                entry = bytes.toString("UTF-8");
            }
            int lineEnd = entry.indexOf('\n');
            long expiresAt = Long.parseLong(entry.substring(0, lineEnd));
            if (!allowExpired && expiresAt <= System.currentTimeMillis())
                return null;
            String json = entry.substring(lineEnd + 1);
            BaseResponse response = ((BaseResponse) responseClass.newInstance()).parseResponse(json);
            response.setJsonString(json);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the response for the given seconds. With 0 or less (CACHE_PERIOD_DISABLED) it is
     * stored already expired: never a fresh hit, still there for the fallback.
     */
    public static void putResponse(String key, BaseResponse response, int seconds) {
        try {
            File dir = FileUtil.getResponseCacheDir();
            dir.mkdirs();
            long expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
            // Written aside and renamed, so a reader on another thread never sees half an entry.
            File temp = File.createTempFile(key, null, dir);
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write((expiresAt + "\n" + response.getJsonString()).getBytes("UTF-8"));
            }
            if (!temp.renameTo(new File(dir, key)))
                temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
