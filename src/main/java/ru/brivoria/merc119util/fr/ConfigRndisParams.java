/*
 * Holds a network address, mask, gateway and DNS server as dotted text plus a DHCP switch, with
 * static defaults on one 192.168.137.x subnet; copyFrom takes all five values from another
 * instance.
 */
package ru.brivoria.merc119util.fr;

public class ConfigRndisParams {
    public ConfigRndisParams() {

        setDefaults();
    }

public void setDefaults() {
    ip   = "192.168.137.102";
    mask = "255.255.255.0";
    gate = "192.168.137.1";
    dns  = "192.168.137.1";
    dhcp = false;
}

public void copyFrom(ConfigRndisParams src) {
    ip   = src.ip;
    mask = src.mask;
    gate = src.gate;
    dns  = src.dns;
    dhcp  = src.dhcp;
}


public String  ip;
public String  mask;
public String  gate;
public String  dns;
public boolean dhcp;                // false = static, true = dhcp
}
