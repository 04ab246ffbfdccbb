/*
 * Groups the network settings: the selected interface index, the access-point list, and the
 * ethernet and rndis parameters. setDefaults replaces all three sub-objects with new instances.
 * copyFrom then copies into this object's own sub-objects instead of sharing anOther's.
 */
package ru.brivoria.merc119util.fr;

public class ConfigNetOptions {

	public int currentInterface;
	public ConfigAPList aps;
	public ConfigEthernetParams ethernet;
	public ConfigRndisParams rndis;
	
	public ConfigNetOptions() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		currentInterface = 0;
		aps	             = new ConfigAPList();
		ethernet		 = new ConfigEthernetParams();
		rndis            = new ConfigRndisParams();
	}
	
	public void copyFrom(ConfigNetOptions anOther) {
		this.currentInterface = anOther.currentInterface;
		this.aps.copyFrom(anOther.aps);
		this.ethernet.copyFrom(anOther.ethernet);
		this.rndis.copyFrom(anOther.rndis);
	}
	
}
