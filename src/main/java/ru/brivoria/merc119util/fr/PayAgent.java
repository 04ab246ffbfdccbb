package ru.brivoria.merc119util.fr;

public class PayAgent {
    public int code; //Признак агента
    public String payingOp;//Оператор по приему платежей
    public String payingPhone;//Телефон оператора по приему платежей
    public String transfName;//Наименование оператора перевода
    public String transfINN;//ИНН оператора перевода
    public String transfAddress;//Адрес оператора перевода
    public String transfPhone;//Телефон оператора перевода
    public String operatorPhone;//Телефон оператора
    public String supplierPhone;//Телефон поставщика
    public String supplierINN;//ИНН поставщика
    public String supplierName;//Наименование поставщика

    public PayAgent() {
        setDefaults();}

    /**
     * Resets to code 0 with every string empty, so after this no field is null and the strings
     * need no null checks.
     */
    public void setDefaults() {
        code = 0;
        payingOp = "";
        payingPhone = "";
        transfName = "";
        transfINN = "";
        transfAddress = "";
        transfPhone = "";
        operatorPhone = "";
        supplierPhone = "";
        supplierINN = "";
        supplierName = "";
    }
}
