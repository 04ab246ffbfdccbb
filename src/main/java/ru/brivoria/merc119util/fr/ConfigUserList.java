/*
 * A list of user entries with lookup by login and a copy that duplicates each entry.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

public class ConfigUserList extends ArrayList<ConfigUserParams> {

	public 	ConfigUserList() {
    	}
    
    
    /**
     * Returns the first entry whose login equals the argument exactly, or null when none matches;
     * every entry's login must be non-null.
     */
    public ConfigUserParams userByLogin(String login) {

    	for (int i=0; i< size(); i++) {
    		if(get(i).login.equals(login)) {
    			return get(i);
    		}
    	}
    	
    	return null;
    }


    /**
     * Clears first, then adds a new copy of each source user, so the two lists share no entry
     * objects.
     */
    public void copyFrom(ConfigUserList users) {
        clear();
        ConfigUserParams u;
        for (ConfigUserParams srcUser : users) {
            u = new ConfigUserParams();
            u.copyFrom(srcUser);
            add(u);
        }
    }



}
