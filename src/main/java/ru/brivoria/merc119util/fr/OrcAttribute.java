package ru.brivoria.merc119util.fr;

import java.util.Date;

//Реквизиты организатора распространения информации
public class OrcAttribute {
    public int id; //идентификатор
    public Date time; //время
    public String value; //значение атрибута

    public OrcAttribute() {
        setDefaults();}

    public void setDefaults() {
        // id starts at -1, unlike the zero defaults elsewhere. time starts null and value empty.
        id = -1;
        time = null;
        value = "";
    }
}
