/*
 * Buyer details as public string fields plus a birthday Date. setDefaults, which the constructor
 * also calls, clears every string to empty and sets birthday back to null.
 */
package ru.brivoria.merc119util.fr;

import java.util.Date;

public class BuyerInfo {

    public BuyerInfo() {
        setDefaults();
    }

    public void setDefaults() {
        name = "";
        inn = "";
        birthday = null;
        citizenship = "";
        docType = "";
        docData = "";
        address = "";
    }

    public String name		= "";
    public String inn 		= "";
    public Date birthday    = null;
    public String citizenship	= "";	//гражданство покупателя
    public String docType		= "";	//вид документа
    public String docData		= "";	//данные документа
    public String address	= "";

}
