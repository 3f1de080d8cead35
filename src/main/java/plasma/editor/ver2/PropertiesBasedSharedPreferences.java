/*
 * Implements the SharedPreferences interface over an in-memory java.util.Properties table that can
 * be read from and written to an XML file. Every value is stored as its string form and parsed
 * back by the typed getters. Editors write straight into the table, so changes are visible at
 * once, and commit and apply do nothing. Data reaches disk only through saveToFile. String sets,
 * getAll and change listeners are unsupported and throw RuntimeException.
 */
package plasma.editor.ver2;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesBasedSharedPreferences implements SharedPreferences {

    private static final String TAG = "PropertiesBasedSharedPreferences";

    // fields

    private Properties props = new Properties();

    // constructors

    public PropertiesBasedSharedPreferences() {
    }

    // methods

    public void loadFromFile(final File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // loadFromXML adds entries to the current table without clearing it, so keys absent
            // from the file keep their earlier values; the stream is closed in finally even if
            // parsing fails.
            props.loadFromXML(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public void saveToFile(final File file) throws IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Writes every current entry with an empty comment, replacing the file's previous
            // contents.
            props.storeToXML(os, "");
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    // super methods

    @Override
    public boolean contains(final String key) {
        return props.containsKey(key);
    }

    @Override
    public Editor edit() {

        // Each call returns a new editor, but all of them share this object's table, so edits made
        // through one are seen immediately by the others and by the getters.
        return new Editor() {

            @Override
            public Editor remove(final String key) {
                props.remove(key);
                return this;
            }

            @Override
            public Editor putStringSet(String key, Set<String> values) {
                throw new RuntimeException("do not call PropertiesBasedSharedPreferences.Editor.putStringSet");
            }

            @Override
            public Editor putString(final String key, final String value) {
                // Properties rejects null values, so a null string is treated as removal, after
                // which getString returns the caller's default.
                if (value == null) {
                    props.remove(key);
                } else {
                    props.put(key, value);
                }
                return this;
            }

            @Override
            public Editor putLong(final String key, final long value) {
                // Numbers and booleans are stored as decimal text, so reading with a narrower
                // getter can fail: putLong("k", 5000000000L) followed by getInt("k", 0) throws
                // NumberFormatException.
                props.put(key, "" + value);
                return this;
            }

            @Override
            public Editor putInt(final String key, final int value) {
                props.put(key, "" + value);
                return this;
            }

            @Override
            public Editor putFloat(final String key, final float value) {
                props.put(key, "" + value);
                return this;
            }

            @Override
            public Editor putBoolean(final String key, final boolean value) {
                props.put(key, "" + value);
                return this;
            }

            // There is nothing to flush, since every put has already changed the table; success is
            // always reported.
            @Override
            public boolean commit() {
                return true;
            }

            @Override
            public void apply() {

            }

            @Override
            public Editor clear() {
                props.clear();
                return this;
            }
        };
    }

    @Override
    public Map<String, ?> getAll() {
        throw new RuntimeException("do not call PropertiesBasedSharedPreferences.getAll");
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        // The default applies only when the key is absent; a present value other than "true"
        // (ignoring case) reads as false.
        return props.containsKey(key) ? Boolean.parseBoolean(props.getProperty(key)) : defValue;
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        // A present but non-numeric value throws NumberFormatException rather than falling back to
        // the default; getInt and getLong behave the same way.
        return props.containsKey(key) ? Float.parseFloat(props.getProperty(key)) : defValue;
    }

    @Override
    public int getInt(final String key, final int defValue) {
        return props.containsKey(key) ? Integer.parseInt(props.getProperty(key)) : defValue;
    }

    @Override
    public long getLong(final String key, final long defValue) {
        return props.containsKey(key) ? Long.parseLong(props.getProperty(key)) : defValue;
    }

    @Override
    public String getString(final String key, final String defValue) {
        return props.containsKey(key) ? props.getProperty(key) : defValue;
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        throw new RuntimeException("do not call PropertiesBasedSharedPreferences.getStringSet");
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        throw new RuntimeException("do not call PropertiesBasedSharedPreferences.registerOnSharedPreferenceChangeListener");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        throw new RuntimeException("do not call PropertiesBasedSharedPreferences.unregisterOnSharedPreferenceChangeListener");
    }
}
