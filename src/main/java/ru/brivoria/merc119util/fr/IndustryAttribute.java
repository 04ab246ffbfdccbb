/*
 * Holds one industry attribute block's identifier, document date, document number and value,
 * starting as empty strings with a null date.
 */
package ru.brivoria.merc119util.fr;

import java.util.Date;

//Отраслевой блок реквизитов
public class IndustryAttribute {
    public String idFOIV;
    public Date docDate;
    public String docNum;
    public String value;

    public IndustryAttribute() {
        idFOIV = "";
        docDate = null;
        docNum = "";
        value = "";
    }
}
