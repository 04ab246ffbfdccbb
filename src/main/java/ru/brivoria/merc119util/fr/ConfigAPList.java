/*
 * A list of access-point settings that can be deep-copied and converted to and from INI text in
 * one "APList" section. The text stores a Count key plus indexed keys named "aps[i].field".
 * toIniFile and fromIniFile must use the same key names, or a saved list will not load back.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;
import java.util.Iterator;

import ru.brivoria.merc119util.IniFile;

public class ConfigAPList extends ArrayList<ConfigAPParams> {

	public ConfigAPList() {
		super();
	}
	
	/**
	 * Clears this list, then adds a new ConfigAPParams copy of each entry, so later edits do not
	 * reach anOther's objects. If anOther is this same list, the clear empties it before the loop
	 * runs.
	 */
	public void copyFrom(ConfigAPList anOther) {
		ConfigAPParams i, o;
		this.clear();
		for (Iterator iterator = anOther.iterator(); iterator.hasNext();) {
			i = (ConfigAPParams) iterator.next();
			o = new ConfigAPParams();
			o.copyFrom(i);
			this.add(o);
		}
	}
	
	public String toIniFile() {
		int i;
		IniFile f = new IniFile();
		// Count is written first, and the reader loops from 0 to Count-1. For two entries the keys
		// run from aps[0].ss_id to aps[1].dhcp.
		f.putInt("APList", "Count", this.size());
		for (i = 0; i < this.size(); i++) {
			f.putString("APList", "aps[" + Integer.toString(i) + "].ss_id", this.get(i).ss_id);
			f.putString("APList", "aps[" + Integer.toString(i) + "].pasw", this.get(i).pasw);
			f.putString("APList", "aps[" + Integer.toString(i) + "].ip", this.get(i).ip);
			f.putString("APList", "aps[" + Integer.toString(i) + "].mask", this.get(i).mask);
			f.putString("APList", "aps[" + Integer.toString(i) + "].gate", this.get(i).gate);
			f.putString("APList", "aps[" + Integer.toString(i) + "].dns", this.get(i).dns);
			f.putBoolean("APList", "aps[" + Integer.toString(i) + "].dhcp", this.get(i).dhcp);
		}
		return f.toString();
	}
	
	/**
	 * Replaces the current contents. A missing Count gives an empty list. A missing key gives an
	 * empty string, or false for dhcp, rather than the ConfigAPParams defaults, because the
	 * explicit fallbacks overwrite those defaults.
	 */
	public void fromIniFile(String aStrContent) {
		int i, c;
		ConfigAPParams o;
		this.clear();
		IniFile f = new IniFile();
		f.fromString(aStrContent);
		c = f.getInt("APList", "Count", 0);
		for (i = 0; i < c; i++) {
			o = new ConfigAPParams();
			o.ss_id = f.getString("APList", "aps[" + Integer.toString(i) + "].ss_id", "");
			o.pasw = f.getString("APList", "aps[" + Integer.toString(i) + "].pasw", "");
			o.ip = f.getString("APList", "aps[" + Integer.toString(i) + "].ip", "");
			o.mask = f.getString("APList", "aps[" + Integer.toString(i) + "].mask", "");
			o.gate = f.getString("APList", "aps[" + Integer.toString(i) + "].gate", "");
			o.dns = f.getString("APList", "aps[" + Integer.toString(i) + "].dns", "");
			o.dhcp = f.getBoolean("APList", "aps[" + Integer.toString(i) + "].dhcp", false);
			this.add(o);
		}
	}
	
}
