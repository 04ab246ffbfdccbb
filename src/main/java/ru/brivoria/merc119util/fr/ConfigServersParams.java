/*
 * Holds port numbers and on/off switches for TCP, WebSocket and HTTP listeners plus a connection
 * password. Construction applies the defaults, and copyFrom takes every field from another
 * instance.
 */
package ru.brivoria.merc119util.fr;

public class ConfigServersParams {
    public ConfigServersParams() {

        setDefaults();
    }

/**
 * By default all three listeners are enabled on distinct ports, with TCP and WebSocket on the
 * adjacent ports 49152 and 49153.
 */
public void setDefaults() {
    tcpPort             = 49152;
    tcpEnabled          =true;
    websocketPort       = 49153;
    websocketEnabled    =true;
    httpPort            = 8082;
    httpEnabled         =true;
    connectionPassword  ="Mercury";
}

public void copyFrom(ConfigServersParams src) {
    tcpPort             =src.tcpPort;
    tcpEnabled          =src.tcpEnabled;
    websocketPort       =src.websocketPort;
    websocketEnabled    =src.websocketEnabled;
    httpPort            =src.httpPort;
    httpEnabled         =src.httpEnabled;
    connectionPassword  =src.connectionPassword;
}



public int      tcpPort;
public boolean  tcpEnabled;
public int      websocketPort;
public boolean  websocketEnabled;
public int      httpPort;
public boolean  httpEnabled;
public String   connectionPassword;     // Код авторизации для подключения по TCP/ip и WebSocket

}
