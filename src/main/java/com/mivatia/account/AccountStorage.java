package com.mivatia.account;

import com.mivatia.crypto.ThreadPoolHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java-serialized objects stored under a fixed per-app "files/user/" directory.
 */
public class AccountStorage {
    // Lists saved but not yet written, by file name; reads and writes of the files hold the class lock.
    private static final Map<String, List> pending = new HashMap<>();

    /**
     * Returns null when the file is absent or cannot be read or deserialized; callers cannot tell
     * these cases apart. A list saved but not yet written is returned as a copy.
     */
    public static synchronized Object loadObject(String fileName) {
        if (pending.containsKey(fileName)) {
            return new ArrayList(pending.get(fileName));
        }
        try {
            File file = new File("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
            if (!file.exists()) {
                return null;
            }

            try (FileInputStream in = new FileInputStream("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
                 ObjectInputStream oin = new ObjectInputStream(in)) {
                return oin.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes on the shared executor, so the file may not be updated yet when this returns; a load
     * right after gets the saved list all the same.
     */
    public static synchronized void saveObject(final String fileName, final List list) {
        pending.put(fileName, new ArrayList(list));
        ThreadPoolHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountStorage.class) {
                    // The newest list saved for the file; none when another run has written it already
                    List latest = pending.remove(fileName);
                    if (latest == null) {
                        return;
                    }
                    try {
                        File file = new File("/data/data/com.mivatia.facebooklite/files/user/");
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        try (FileOutputStream out = new FileOutputStream("/data/data/com.mivatia.facebooklite/files/user/" + fileName);
                             ObjectOutputStream oout = new ObjectOutputStream(out)) {
                            oout.writeObject(latest);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
