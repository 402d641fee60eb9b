// Stand-in for FastSharedPreferences (com.jeremy.fastsharedpreferences): a key-value store kept in
// memory and saved to a file in the app's files dir, under the names the project calls
// (get, init, getX, b() for the editor, putX, apply).
package com.jeremy.fastsharedpreferences;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FastSharedPreferences {

    private static Context sContext;
    private static final Map<String, FastSharedPreferences> sInstances = new HashMap<>();

    private File file;
    private final HashMap<String, Object> values = new HashMap<>();

    /**
     * Binds the stores to the app's files dir; stores already handed out reload from there.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Map.Entry<String, FastSharedPreferences> entry : sInstances.entrySet()) {
            entry.getValue().load(fileOf(entry.getKey()));
        }
    }

    private static File fileOf(String name) {
        return new File(new File(sContext.getFilesDir(), "fsp"), name);
    }

    public static synchronized FastSharedPreferences get(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        FastSharedPreferences preferences = sInstances.get(name);
        if (preferences == null) {
            if (sContext == null) {
                throw new IllegalStateException("FastSharedPreferences.init(context) has not been called");
            }
            preferences = new FastSharedPreferences();
            preferences.load(fileOf(name));
            sInstances.put(name, preferences);
        }
        return preferences;
    }

    @SuppressWarnings("unchecked")
    private synchronized void load(File file) {
        this.file = file;
        values.clear();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values.putAll((Map<String, Object>) in.readObject());
            } catch (Exception ignore) {
                // an unreadable file starts empty
            }
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * edit(): the editor collects changes until apply().
     */
    public Editor b() {
        return new Editor();
    }

    private synchronized void commit(Map<String, Object> changes) {
        values.putAll(changes);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new HashMap<>(values));
        } catch (Exception ignore) {
            // the values stay in memory
        }
    }

    public class Editor {
        private final HashMap<String, Object> changes = new HashMap<>();

        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public void apply() {
            commit(changes);
        }
    }
}
