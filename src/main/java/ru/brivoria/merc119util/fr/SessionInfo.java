package ru.brivoria.merc119util.fr;

/**
 * State of the current session. The strings start empty rather than null.
 */
public class SessionInfo {
	
	public boolean isOpen = false;		// Сессия открыта
	
	public String login = "";					// Логин
	public String password = "";				// Пароль
	public String connectionPassword = ""; 	// Пароль для соединения
	
	public String sessionKey = "";
	public String authHash = "";
	public String protocolVer = "";
	
}
