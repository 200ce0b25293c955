package com.melbevio.sport360.util;

import com.melbevio.sport360.SportApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Lists the user keeps (followed items, push events, sources) are Java-serialized into the app's
 * files. Cached responses live apart, in the cache directory, so cleaning one never touches the
 * other.
 */
public class FileUtil {

    /**
     * Returns null when the list was never saved or cannot be read.
     */
    public static Object loadSavedList(String fileName) {
        File file = new File(SportApp.getSportApp().getFilesDir(), fileName);
        if (!file.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveListToFile(String fileName, List list) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(SportApp.getSportApp().getFilesDir(), fileName)))) {
            out.writeObject(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the cached responses; saved lists stay.
     */
    public static void cleanCache() {
        File[] files = getResponseCacheDir().listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    static File getResponseCacheDir() {
        return new File(SportApp.getSportApp().getCacheDir(), "responses");
    }
}
