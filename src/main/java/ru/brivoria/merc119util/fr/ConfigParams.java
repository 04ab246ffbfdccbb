/*
 * Groups the device settings into six sections and copies one whole set into another section by
 * section. The constructor fills every section with fresh defaults, so copyFrom can call into each
 * section right away.
 */
package ru.brivoria.merc119util.fr;

public class ConfigParams {
	
public ConfigHeaders headers;
public ConfigOptions options;
public ConfigNetOptions net;
public ConfigOFDParams ofd;
public ConfigServersParams servers;
public ConfigUserList users;

public ConfigParams() {
	setDefaults();
    }

public void setDefaults() {
	
	headers = new ConfigHeaders();
	options = new ConfigOptions();
	net = new ConfigNetOptions();
	ofd = new ConfigOFDParams();
	servers = new ConfigServersParams();
	users = new ConfigUserList();
 
} 	

/**
 * Copies into this object's existing section instances instead of replacing them; every section of
 * src must be non-null.
 */
public void copyFrom(ConfigParams src) {

    headers.copyFrom(src.headers);
    options.copyFrom(src.options);
    net.copyFrom(src.net);
    ofd.copyFrom(src.ofd);
    servers.copyFrom(src.servers);
    users.copyFrom(src.users);
}

}
