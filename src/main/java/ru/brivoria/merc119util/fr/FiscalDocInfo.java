package ru.brivoria.merc119util.fr;

import java.util.Date;

public class FiscalDocInfo {
    public String fnNum; //Номер фискального накопителя
    public int num; //Фискальный номер документа
    public String sign; //Фискальный признак
    public Date dateTime; //Дата и время
    public String url;//сокращенный адрес для проверки чека в сети Интернет
    /**
     * Strings start empty rather than null, but dateTime starts null and must be checked before
     * use.
     */
    public FiscalDocInfo() {
        fnNum = "";
        num = 0;
        sign =  "";
        dateTime = null;
        url = "";
    }
}
