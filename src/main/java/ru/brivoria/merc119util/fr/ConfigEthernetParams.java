package ru.brivoria.merc119util.fr;

public class ConfigEthernetParams {

	public String ip;
	public String mask;
	public String gate;
	public String dns;
	public boolean dhcp;
	
	public ConfigEthernetParams() {
		this.setDefaults();
	}

	public void setDefaults() {
		ip	  = "192.168.0.1";
		mask  = "255.255.255.0";
		gate  = "192.168.0.1";
		dns   = "192.168.0.1";
		dhcp  = true;
	}
	
	public void copyFrom(ConfigEthernetParams anOther) {
		this.ip      = anOther.ip;
		this.mask    = anOther.mask;
		this.gate    = anOther.gate;
		this.dns     = anOther.dns;
		this.dhcp    = anOther.dhcp;
	}
	
}
