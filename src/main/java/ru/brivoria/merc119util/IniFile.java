package ru.brivoria.merc119util;

import android.util.ArrayMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Output order follows ArrayMap's internal ordering, not insertion order.
 */
public class IniFile {
    /**
     * The outer key is the section name, and each inner map holds that section's key-to-value
     * strings.
     */
    ArrayMap<String, ArrayMap<String, String> > map = null;

    public IniFile() {
        super();
        map = new ArrayMap<String, ArrayMap<String, String> >();
    }

    /**
     * Keys that appear before the first header are stored under an empty section name. Lines with
     * no '=' and no header are ignored.
     */
    public void fromString(String strIniFile) {
        // Only CRLF separates lines. Text that uses bare LF is read as a single line.
        String[] lines = strIniFile.split("\r\n");

        String section = "";

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The whole line must start with '[' and end with ']'. No trimming is done, so
            // surrounding spaces make it an ordinary line.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
            } else if (line.indexOf("=") > -1) {
                // Only the first '=' separates key from value, so "a=" gives an empty value.
                // "=x" has an empty key and is skipped.
                String[] pair = line.split("=", 2);
                String key = "";
                if (pair.length > 0) key = pair[0];
                String value = "";
                if (pair.length > 1) value = pair[1];
                // A repeated key overwrites the earlier value.
                if (key.length() > 0) put(section, key, value);
            }
        }

    }

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < map.size(); i++) {
            ArrayMap<String, String> values = map.valueAt(i);
            result += "[" + map.keyAt(i) + "]\r\n";
            for (int j = 0; j < values.size(); j++) {
                result += values.keyAt(j) + "=" + values.valueAt(j) + "\r\n";
            }
        }

        return result;
    }



    private void put(String section, String key, String value) {
        ArrayMap<String, String> keys = map.get(section);
        if (keys == null) {
            keys = new ArrayMap<String, String>();
            map.put(section, keys);
        }


        keys.put(key, value);
    }

    /**
     * Returns null when either the section or the key is missing. The getters treat null as "use
     * the default".
     */
    private String get(String section, String key) {
        if (!map.containsKey(section)) return null;
        ArrayMap<String, String> keys = map.get(section);
        if (keys == null) return null;
        return keys.getOrDefault(key, null);
    }

    public boolean valueExists(String section, String key) {
        return get(section, key) != null;
    }

    public boolean sectionExists(String section) {
        return map.containsKey(section);
    }


    public void putString(String section, String key, String value) {
        put(section, key, value);
    }

    public String getString(String section, String key, String defValue) {
        String value = get(section, key);
        if (value == null) return defValue;
        return value;
    }

    public void putInt(String section, String key, int value) {
        put(section, key, Integer.toString(value));
    }

    public int getInt(String section, String key, int defValue) {
        String value = get(section, key);
        if (value != null) {
            try {
                int result = Integer.parseInt(value);
                return result;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putLong(String section, String key, long value) {
        put(section, key, Long.toString(value));
    }

    public long getLong(String section, String key, long defValue) {
        String value = get(section, key);
        if (value != null) {
            try {
                long result = Long.parseLong(value);
                return result;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putDouble(String section, String key, double value) {
        put(section, key, Double.toString(value));
    }

    public double getDouble(String section, String key, double defValue) {
        String value = get(section, key);
        if (value != null) {
            try {
                double result = Double.parseDouble(value);
                return result;
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putBoolean(String section, String key, boolean value) {
        put(section, key, (value) ? "1" : "0");
    }

    /**
     * Only "1" and "0" are recognised. Any other text, such as "true", returns defValue.
     */
    public boolean getBoolean(String section, String key, boolean defValue) {
        String value = get(section, key);
        if (value != null) {
            if (value.equals("1")) return true;
            if (value.equals("0")) return false;
        }
        return defValue;
    }

    public void putDate(String section, String key, Date value) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        put(section, key, dateFormat.format(value));
    }

    public Date getDate(String section, String key, Date defValue) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String value = get(section, key);
        if (value != null) {
            try {
                // Parsing is lenient and ignores trailing text, so "32.01.2020" rolls over into
                // February.
                Date result = dateFormat.parse(value);
                return result;
            } catch (ParseException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putTime(String section, String key, Date value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        put(section, key, dateFormat.format(value));
    }

    /**
     * Only the time fields are parsed, so the result falls on 1 January 1970 in the default time
     * zone.
     */
    public Date getTime(String section, String key, Date defValue) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String value = get(section, key);
        if (value != null) {
            try {
                Date result = dateFormat.parse(value);
                return result;
            } catch (ParseException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public void putDateTime(String section, String key, Date value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        put(section, key, dateFormat.format(value));
    }

    public Date getDateTime(String section, String key, Date defValue) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String value = get(section, key);
        if (value != null) {
            try {
                Date result = dateFormat.parse(value);
                return result;
            } catch (ParseException e) {
                return defValue;
            }
        }
        return defValue;
    }


}
