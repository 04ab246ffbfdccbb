/*
 * Holds a connection's host, port, open flag and timeouts; a new instance starts closed, with an
 * empty host, port 0 and fixed timeout defaults.
 */
package ru.brivoria.merc119util.fr;

public class ConnectionParams {
public boolean isOpen;

public String host;
public int port;
public int connectTimeout;
public int readTimeout;
public int readTimeoutConstant;
	
	
public ConnectionParams() {

	isOpen=false;
	
	host="";
	port=0;
	connectTimeout=500;  
	readTimeout=3000;
	readTimeoutConstant = 1000; 

  
}
	
}
