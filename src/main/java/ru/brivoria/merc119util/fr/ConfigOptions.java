package ru.brivoria.merc119util.fr;

/**
 * Flat set of device print and cash-drawer options. Each field's comment gives its allowed range.
 * Nothing in this class checks ranges, so whoever sets the fields must keep them inside.
 */
public class ConfigOptions {
    
    public int printBrightness;       // Яркость печати 	    1..5
    public int sysFontNum;            // Шрифт			    1..5
    public int qrCodeSize;            // Размер QR-кода	    4..10
    public int reserved;              // Резерв	            Константа 0

    public int paperWidth;            // Ширина ленты	        1 - 80мм, 0 - 57мм
    public int paperCutMode;          // Режим отрезки ленты	1 - после чека, 0 - без отрезки
    public int extFontNum;            // Шрифт дополнительный	1..5
    public int printCheckMode;        // Режим печати ШК	    1 - только на чеке, 0 - также в ОФД

    public int itogFontNum;           // Итоговый шрифт	    1..5, 6 - по размеру печати чека
    public int itogXScale;            // Итоговый масштаб по горизонтали	1...
    public int itogYScale;            // Итоговый масштаб по вертикали	1...
    public int moneyBoxPulseDuration; // Длительность импульса в звенелках	1..1000
    public int moneyBoxPauseDuration; // Длительность паузы между импупьсами в звенелках	0..1000
    public int moneyBoxRepeatCount;   // Число импульсов	1..5
    public int moneyBoxOpeningControl;// Контроль открытия денежного ящика	1 - контроль и ошибка, 0 - не контролировать
    public int cashMode;              // Режим кассы	        0 - рознсница, 1 - опт (если 1: печатать чек дважды)
    /**
     * No range is documented for this field. Its default is 200.
     */
    public int stepCountBeforeCut;

    /**
     * This is an index into the list of rates, not the rate itself. For example, 2 selects 230400
     * and 0 leaves the device default.
     */
    public int fnBaudRate;            //    0 = по умолчанию, 1-115200 (если не 0: номер в списке), 2-230400, 3-460800, 4-921600

/**
 * Defaults are applied here, so a new object holds usable values before any load.
 */
public ConfigOptions() {

        setDefaults();
}    


/**
 * The defaults give 80 mm paper, a cut after each receipt and retail mode. The cash drawer gets
 * one 200-unit pulse with no pause, and opening control is on.
 */
public void setDefaults() {


    printBrightness     =    5;        // Яркость печати 	    1..5
    sysFontNum          =    5;        // Шрифт			    1..5
    qrCodeSize          =    5;		 // Размер QR-кода	    4..10 
    reserved            =    0;        // Резерв	            Константа 0

    paperWidth          =    1;        // Ширина ленты	        1 - 80мм, 0 - 57мм
    paperCutMode        =    1;        // Режим отрезки ленты	1 - после чека, 0 - без отрезки
    extFontNum          =    2;        // Шрифт дополнительный	1..5
    printCheckMode      =    1;        // Режим печати ШК	    1 - только на чеке, 0 - также в ОФД

    // The value 6 makes the total follow the receipt print size instead of fixing a font.
    itogFontNum         =    6;        // Итоговый шрифт	    1..5, 6 - по размеру печати чека
    itogXScale          =    2;        // Итоговый масштаб по горизонтали	1..
    itogYScale          =    2;        // Итоговый масштаб по вертикали	1..
    moneyBoxPulseDuration =  200;        // Длительность импульса в звенелках	1..1000
    moneyBoxPauseDuration  =   0;        // Длительность паузы между импупьсами в звенелках	0..1000
    moneyBoxRepeatCount    =   1;        // Число импульсов	1..5
    moneyBoxOpeningControl =   1;        // Контроль открытия денежного ящика	1 - контроль и ошибка, 0 - не контролировать
    cashMode               =   0;        // Режим кассы	        0 - рознсница, 1 - опт (если 1: печатать чек дважды)
    stepCountBeforeCut     = 200;        
    fnBaudRate             =   0;       //    0 = по умолчанию, 1-115200 (если не 0: номер в списке), 2 - 230400, 3 - 460800, 4 - 921600

}    



/**
 * Every field is copied one by one. A new field must be added here and in setDefaults, or copies
 * will keep its old value.
 */
public void copyFrom(ConfigOptions src) {

    printBrightness = src.printBrightness;       // Яркость печати 	    1..5
    sysFontNum = src.sysFontNum;            // Шрифт			        1..5
    qrCodeSize = src.qrCodeSize;      
    reserved = src.reserved;

    paperWidth = src.paperWidth;        // Ширина ленты	            1 - 80мм, 0 - 57мм
    paperCutMode = src.paperCutMode;      // Режим отрезки ленты	    1 - после чека, 0 - без отрезки
    extFontNum = src.extFontNum;        // Шрифт дополнительный	    1..5
    printCheckMode = src.printCheckMode;      // Режим печати ШК	        1 - только на чеке, 0 - также в ОФД

    itogFontNum = src.itogFontNum;        // Итоговый шрифт	        1..5, 6 - по размеру печати чека
    itogXScale = src.itogXScale;        // Итоговый масштаб по горизонтали	1..
    itogYScale = src.itogYScale;        // Итоговый масштаб по вертикали	1..

    moneyBoxPulseDuration = src.moneyBoxPulseDuration;      // Длительность импульса в звенелках	1..1000
    moneyBoxPauseDuration = src.moneyBoxPauseDuration;      // Длительность паузы между импупьсами в звенелках	0..1000
    moneyBoxRepeatCount = src.moneyBoxRepeatCount;		    // Число импульсов	1..5
    moneyBoxOpeningControl = src.moneyBoxOpeningControl;     // Контроль открытия денежного ящика	1 - контроль и ошибка, 0 - не контролировать
    cashMode = src.cashMode;		                 // Режим кассы	        0 - рознсница, 1 - опт (если 1: печатать чек дважды)
    stepCountBeforeCut = src.stepCountBeforeCut;
    fnBaudRate = src.fnBaudRate;
}   
    
}
