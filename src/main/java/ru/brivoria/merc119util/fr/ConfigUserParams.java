/*
 * Holds one user's number, login, display name and password. They default to zero and empty
 * strings, and copyFrom takes all four fields from another user.
 */
package ru.brivoria.merc119util.fr;

public class ConfigUserParams {
	
    public ConfigUserParams() {

        setDefaults();
}
    
public void setDefaults() {
    num     = 0;
    login   = "";
    name    = "";
    pasw    = "";

}

public void copyFrom(ConfigUserParams src) {
	num     = src.num;
    login    = src.login;
    name    = src.name;
    pasw    = src.pasw;
}




public int      num;
public String 	login;	        // Логин
public String 	pasw;		    // Пароль
public String 	name;		    // Имя

}
