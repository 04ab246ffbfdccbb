/*
 * Holds connection settings for one device and loads them from Android SharedPreferences, where a
 * list of devices is kept under indexed keys plus a selected index.
 */
package ru.brivoria.merc119util.fr;

import android.content.SharedPreferences;

public class KKTConnectionParams {
    public String name;
    public String host;
    public int port;
    public int connectTimeout;
    public int readTimeout;
    public int readTimeoutConstant;
    public String login;
    public String password;
    public String connectionPassword;

    public KKTConnectionParams() {
        name = "";
        host = "";
        port = 0;
        connectTimeout = 0;
        readTimeout = 0;
        readTimeoutConstant = 0;
        login = "";
        password = "";
        connectionPassword = "";
    }

    /**
     * Returns false and leaves the fields unchanged when no devices are stored. Otherwise it reads
     * the entry at the selected index (index 2 reads keys starting "kkt_list_2_"), with built-in
     * fallbacks for missing keys.
     */
    public boolean fromPreferences(SharedPreferences settings) {
        int count =  settings.getInt("kkt_list_count",0);
        if (count == 0)
            return false;
        int selIdx = settings.getInt("kkt_list_selected", 0);
        name = settings.getString("kkt_list_" + Integer.toString(selIdx) + "_name", "");
        host = settings.getString("kkt_list_" + Integer.toString(selIdx) + "_ip", "192.168.0.1");
        port = settings.getInt("kkt_list_" + Integer.toString(selIdx) + "_port", 49152);
        login = settings.getString("kkt_list_" + Integer.toString(selIdx) + "_login", "admin");
        password = settings.getString("kkt_list_" + Integer.toString(selIdx) + "_pass", "22");
        connectionPassword = settings.getString("kkt_list_" + Integer.toString(selIdx) + "_conn_pass", "Mercury");
        // Both timeouts are shared by all entries and stored as strings, so a non-numeric value
        // makes Integer.parseInt throw NumberFormatException. readTimeoutConstant is not loaded
        // here and keeps its previous value.
        connectTimeout = Integer.parseInt(settings.getString("kkt_conn_timeout","1000"));
        readTimeout = Integer.parseInt(settings.getString("kkt_read_timeout","5000"));
        return true;
    }
}
