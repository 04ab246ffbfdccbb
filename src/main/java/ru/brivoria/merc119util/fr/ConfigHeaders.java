/*
 * Holds two text values, head and tile, both empty by default; copyFrom assigns both.
 */
package ru.brivoria.merc119util.fr;

public class ConfigHeaders {

	public String head;
	public String tile;
	
	public ConfigHeaders() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		head    = "";
		tile    = "";
	}
	
	public void copyFrom(ConfigHeaders anOther) {
		this.head = anOther.head;
		this.tile = anOther.tile;
	}
	
}
