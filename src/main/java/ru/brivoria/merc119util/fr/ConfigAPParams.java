package ru.brivoria.merc119util.fr;

public class ConfigAPParams {

	public String ss_id;
	public String pasw;
	public String ip;
	public String mask;
	public String gate;
	public String dns;
	public boolean dhcp;
	
	public ConfigAPParams() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		ss_id     = "";
		pasw      = "";
		ip		  = "192.168.0.1";
		mask	  = "255.255.255.0";
		gate	  = "192.168.0.1";
		dns		  = "192.168.0.1";
		dhcp	  = true;
	}
	
	/**
	 * Every field is copied. Strings are immutable, so sharing them does not tie the two objects
	 * together.
	 */
	public void copyFrom(ConfigAPParams anOther) {
		this.ss_id   = anOther.ss_id;
		this.pasw    = anOther.pasw;
		this.ip      = anOther.ip;
		this.mask    = anOther.mask;
		this.gate    = anOther.gate;
		this.dns     = anOther.dns;
		this.dhcp    = anOther.dhcp;
	}
	
}
