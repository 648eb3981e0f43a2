package com.mivatia.account;

import com.mivatia.crypto.ThreadPoolHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Java-serialized objects stored under a fixed per-app "files/user/" directory.
 */
public class AccountStorage {
    /**
     * Returns null when the file is absent or cannot be read or deserialized; callers cannot tell
     * these cases apart.
     */
    public static Object loadObject(String fileName) {
        try {
            File file = new File("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
            if (!file.exists()) {
                return null;
            }

            FileInputStream in = new FileInputStream("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
            ObjectInputStream oin = new ObjectInputStream(in);
            Object obj = oin.readObject();
            oin.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes on the shared executor, so the file may not be updated yet when this returns; a load
     * right after can still see the old list.
     */
    public static void saveObject(final String fileName, final List list) {
        ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File("/data/data/com.mivatia.facebooklite/files/user/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    FileOutputStream out = new FileOutputStream("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
                    ObjectOutputStream oout = new ObjectOutputStream(out);
                    oout.writeObject(list);
                    oout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
