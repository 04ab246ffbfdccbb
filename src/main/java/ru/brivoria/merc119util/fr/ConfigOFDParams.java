/*
 * Holds an address, a port and a wait timeout for each of three remote services, ofd, oism and
 * okp, as three parallel triples. By default each address is empty, each port is 0 and each
 * timeout is 12.
 */
package ru.brivoria.merc119util.fr;

public class ConfigOFDParams {

	public String ofdUrl;
	public int    ofdPort;
	public int    ofdWaitTimeout;
	public String oismUrl;
	public int    oismPort;
	public int    oismWaitTimeout;
	public String okpUrl;
	public int    okpPort;
	public int    okpWaitTimeout;
	
	public ConfigOFDParams() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		ofdUrl	        = "";
		ofdPort	        = 0;
		ofdWaitTimeout  = 12;
		oismUrl	        = "";
		oismPort        = 0;
		oismWaitTimeout = 12;
		okpUrl	        = "";
		okpPort         = 0;
		okpWaitTimeout  = 12;
	}
	
	/**
	 * Assigns all nine fields. A new field needs matching lines here and in setDefaults, or copies
	 * will keep its old value.
	 */
	public void copyFrom(ConfigOFDParams anOther) {
		this.ofdUrl   	      = anOther.ofdUrl;
		this.ofdPort          = anOther.ofdPort;
		this.ofdWaitTimeout   = anOther.ofdWaitTimeout;
		this.oismUrl 	      = anOther.oismUrl;
		this.oismPort   	  = anOther.oismPort;
		this.oismWaitTimeout  = anOther.oismWaitTimeout;
		this.okpUrl   	      = anOther.okpUrl;
		this.okpPort   	      = anOther.okpPort;
		this.okpWaitTimeout   = anOther.okpWaitTimeout;
	}
	
}
