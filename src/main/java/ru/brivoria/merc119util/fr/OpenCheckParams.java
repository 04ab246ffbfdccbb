package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

public class OpenCheckParams {
    public boolean printDoc; //Флаг печати на фискальном регистраторе
    public int checkType; //Режим документа
    public int taxSystem; //Система налогообложения
    public String address; //Адрес пользователя
    public String location; //Место расчетов
    public String automatNum; //Номер автомата
    public UserAttr userAttr; //Дополнительный реквизит пользователя
    public String senderEmail; //Адрес отправителя сообщения
    public String sendCheckTo; //Адрес получателя чека
    public String additionalProps; //Дополнительные свойства строки
    public CashierInfo cashier; //Дополнительный реквизит оператора (кассира)
    public BuyerInfo buyer;//Реквизиты покупателя
    public CorrectionInfo correctionInfo;//Данные коррекции
    public ArrayList<IndustryAttribute> industryAttributes; //Отраслевые блоки реквизитов
    public OrcAttribute orcAttribute;//Реквизиты организатора распространения информации

    public OpenCheckParams() {
        setDefaults();}

    /**
     * Replaces nested objects with new instances rather than clearing them. References taken
     * earlier keep their old data. Printing defaults to on.
     */
    public void setDefaults() {
        printDoc = true;
        checkType = 0;
        taxSystem = 0;
        address = "";
        location = "";
        automatNum = "";
        senderEmail = "";
        sendCheckTo = "";
        additionalProps = "";
        cashier = new CashierInfo();
        buyer = new BuyerInfo();
        correctionInfo = new CorrectionInfo();
        userAttr = new UserAttr();
        orcAttribute = new OrcAttribute();
        // Starts as an empty list, never null.
        industryAttributes = new ArrayList<IndustryAttribute>();
    }
}
