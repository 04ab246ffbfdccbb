/*
 * Holds a register's registration data in public fields, which the constructor fills through
 * setDefaults. toReport appends the fields as labelled rows to a list the caller owns. If
 * isRegistered is false, it appends a single row instead. toIniFile writes the fields as keys in
 * one section named RegistrationInfo, and fromIniFile reads the same keys back. fromIniFile
 * assigns into the existing kktMode and taxSystems objects, so those two must not be null when it
 * runs.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.IniFile;
import ru.brivoria.merc119util.ui.report.ReportItem;

public class RegistrationInfo {
	//Результат проверки
	public boolean isRegistered;
	
	//Код причины перерегистрации
	public int reasonCode;
	
	//Дата регистрации
	public Date registrationDateTime;

	//Параметры кассира
	public String cashierName;
	public String cashierInn;

	//Параметры пользователя ККТ
	public String ownerName;
	public String ownerInn;

	//Регистрационный и заводской номер ККТ
	public String kktRegNum;
	public String kktNum;

	//Адреса расчетов
	public String kktAddress;
	public String kktLocation;

	//Параметры Оператора Фискальных Данных
	public String ofdName;
	public String ofdInn;
	public String ofdUrl;
	public int ofdPort;

	//Информационная система маркировки
	public String oismUrl;
	public int oismPort;

	//Системы налогообложения
	public RegistrationTaxSystems taxSystems;
	
	//Режим работы ККТ
	public RegistrationKktMode kktMode;

	//Дополнительные параметры
	public String senderEmail;
	public String automatNum;
	public String siteFNS;
	public String orAttrName;
	public String orAttrValue;

    //форматирование числовых данных
    private DecimalFormat cFmt = new DecimalFormat("0.00");
	
    //форматирование даты
    private SimpleDateFormat dFmt = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat tmFmt = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat tsFmt = new SimpleDateFormat("HH:mm:ss");

    //Подписи полей
    public static final String TEXT_REG_DATE = "Дата регистрации";
    public static final String TEXT_REG_TIME = "Время регистрации";
    public static final String TEXT_REG_DATETIME = "Дата/время регистрации";
    public static final String TEXT_CASHIER_NAME = "Имя кассира";
    public static final String TEXT_OWNER_NAME = "Пользователь ККТ";
    public static final String TEXT_KKT_ADDRESS = "Адрес расчетов";
    public static final String TEXT_KKT_LOCATION = "Место расчетов";
    public static final String TEXT_CASHIER_INN = "ИНН кассира";
    public static final String TEXT_OWNER_INN = "ИНН пользователя";
    public static final String TEXT_REASON_CODE = "Код причины";
    public static final String TEXT_REG_NUM = "Регистрационный номер ККТ";
    public static final String TEXT_REG_KKT_NUM = "Заводской номер ККТ";
    public static final String TEXT_OFD_NAME = "Наименование ОФД";
    public static final String TEXT_OFD_INN = "ИНН ОФД";
    public static final String TEXT_OFD_URL = "URL сервера ОФД";
    public static final String TEXT_OFD_PORT = "Порт сервера ОФД";
    public static final String TEXT_OISM_URL = "URL сервера ОИСМ";
    public static final String TEXT_OISM_PORT = "Порт сервера ОИСМ";
    public static final String TEXT_SITE_FNS = "Адрес сайта ФНС";
    public static final String TEXT_SENDER_EMAIL = "E-mail отправителя";

    /**
     * Running setDefaults here means no string field starts as null and both nested objects exist
     * before fromIniFile writes into them.
     */
    public RegistrationInfo(){
    	setDefaults();
    }
    
    /**
     * Resets every field that toIniFile and fromIniFile handle, plus orAttrName and orAttrValue.
     * kktMode and taxSystems get new objects, so a reference a caller took earlier no longer
     * follows this instance. It can be called again to reuse an instance.
     */
    public void setDefaults() {
    	isRegistered = false;
    	reasonCode = 0;
    	registrationDateTime = null;
    	
		cashierName = "";
		cashierInn = "";
		
		ownerName = "";
		ownerInn = "";
		
		kktRegNum = "";
		kktNum = "";
		
		kktAddress= "";
		kktLocation = "";

		automatNum = "";
		
		kktMode = new RegistrationKktMode();
		
		ofdName = "";
		ofdInn = "";
		ofdUrl = "";
		ofdPort = 0;
		
		oismUrl = "";
		oismPort = 0;
		
		taxSystems = new RegistrationTaxSystems();
		
		senderEmail = "";
		siteFNS = "";
		
		orAttrName = "";
		orAttrValue = "";
    }
    
    /**
     * Rows are appended in the order they are displayed, so moving a call reorders the report.
     * Section headings are added with an empty value and a true flag, field rows with the label
     * constants above.
     */
    public void toReport(ArrayList<ReportItem> items) {
    	if (isRegistered) {
        	
    		// A zero or negative reasonCode skips the whole reasons block, heading included.
    		if (reasonCode > 0) {
    			
                items.add(new ReportItem("Причины перерегистрации", "", true));

                items.add(new ReportItem("Код причины", Integer.toUnsignedString(reasonCode)));   
    			
            	// Each reason returned for this code becomes one row with its name and an empty
            	// value. The extra false argument sets these rows apart from the section headings.
            	ArrayList<FNReregReasons.Reason> list = FNReregReasons.getItems(reasonCode);
            	
                for (FNReregReasons.Reason item: list) {
                	items.add(new ReportItem(item.getName(), "", true, false));
                }
    		}

            items.add(new ReportItem("Основные параметры", "", true));
            
            // Both the date and time rows format registrationDateTime, so it must be set whenever
            // isRegistered is true. The time row shows hours and minutes only.
            items.add(new ReportItem(TEXT_REG_DATE, dFmt.format(registrationDateTime)));
            items.add(new ReportItem(TEXT_REG_TIME, tmFmt.format(registrationDateTime)));
            
            items.add(new ReportItem(TEXT_REG_NUM, kktRegNum));
            items.add(new ReportItem(TEXT_REG_KKT_NUM, kktNum));

            items.add(new ReportItem(TEXT_OWNER_NAME, ownerName));
            items.add(new ReportItem(TEXT_OWNER_INN, ownerInn));
            
            items.add(new ReportItem(TEXT_KKT_ADDRESS, kktAddress));
            items.add(new ReportItem(TEXT_KKT_LOCATION, kktLocation));
            
            items.add(new ReportItem(TEXT_SENDER_EMAIL, senderEmail));
            
            items.add(new ReportItem(TEXT_SITE_FNS, siteFNS));
            
            // The cashier section comes before the tax and mode sections, which the nested objects
            // append themselves. automatNum is handed to kktMode because it is printed within the
            // mode section.
            items.add(new ReportItem("Параметры кассира", "", true));
            
            items.add(new ReportItem(TEXT_CASHIER_NAME, cashierName));
            items.add(new ReportItem(TEXT_CASHIER_INN, cashierInn));

            //Системы налогообложения
            taxSystems.toReport(items);
            
            //Режим работы ККТ
            kktMode.toReport(items, automatNum);
            
            items.add(new ReportItem("Оператор фискальных данных", "", true));
            items.add(new ReportItem(TEXT_OFD_NAME, ofdName));
            items.add(new ReportItem(TEXT_OFD_INN, ofdInn));
            
            items.add(new ReportItem(TEXT_OFD_URL, ofdUrl));
            // Ports are turned into text directly, so an unset port from setDefaults shows as "0".
            items.add(new ReportItem(TEXT_OFD_PORT, Integer.toString(ofdPort)));
            
            items.add(new ReportItem("Информационная система маркировки", "", true));
            
            items.add(new ReportItem(TEXT_OISM_URL, oismUrl));
            items.add(new ReportItem(TEXT_OISM_PORT, Integer.toString(oismPort)));
            
    	} else {
    		
            // An unregistered device gets only this heading. None of the stored fields are shown,
            // even if they hold values.
            items.add(new ReportItem("ККТ не зарегистрирована", "", true));
    		
    	}
    }
    
    /**
     * Builds a fresh IniFile each call and returns its text. registrationDateTime, orAttrName and
     * orAttrValue are not written, so they do not survive a round trip through fromIniFile.
     */
    public String toIniFile() {
    	IniFile inif = new IniFile();
    	
    	String header = "RegistrationInfo";
    	
    	// Every key goes under this one section name, which must match the name in fromIniFile for
    	// the keys to be found again.
    	inif.putBoolean(header, "IsRegistered", isRegistered);

    	inif.putInt(header, "ReasonCode", reasonCode);
    
    	inif.putString(header, "CashierName", cashierName);
    	inif.putString(header, "CashierInn", cashierInn);
    	inif.putString(header, "OwnerName", ownerName);
    	inif.putString(header, "OwnerInn", ownerInn);
    	inif.putString(header, "KktRegNum", kktRegNum);
    	inif.putString(header, "KktNum", kktNum); 	
    	inif.putString(header, "KktAddress", kktAddress);
    	inif.putString(header, "KktLocation", kktLocation);
    	
    	inif.putString(header, "SenderEmail", senderEmail);
  	
    	//Дополнительно
    	inif.putString(header, "AutomatNum", automatNum);
    	inif.putString(header, "SiteFNS", siteFNS);
    	   	
    	//Режим работы ККТ
    	inif.putBoolean(header, "EncryptData", kktMode.encryptData); 
    	inif.putBoolean(header, "Offline", kktMode.offline);
    	inif.putBoolean(header, "ASBSO", kktMode.isASBSO);
    	inif.putBoolean(header, "AutomatMode", kktMode.automatMode);
    	inif.putBoolean(header, "PrinterMode", kktMode.printerMode);
    	inif.putBoolean(header, "ForService", kktMode.forService);
    	inif.putBoolean(header, "ForInternet", kktMode.forInternet);
    	inif.putBoolean(header, "ForExcisableGoods", kktMode.forExcisableGoods);
    	inif.putBoolean(header, "ForGambling", kktMode.forGambling);
    	inif.putBoolean(header, "ForLottery", kktMode.forLottery);
    	inif.putBoolean(header, "ForMarkedGoods", kktMode.forMarkedGoods);
    	inif.putBoolean(header, "ForLombard", kktMode.forLombard);
    	inif.putBoolean(header, "ForInsurance", kktMode.forInsurance);

    	//Системы налогообложения    	
    	inif.putBoolean(header, "OSN", taxSystems.osn);
    	inif.putBoolean(header, "USN_D", taxSystems.usn_d);
    	inif.putBoolean(header, "USN_DR", taxSystems.usn_dr);
    	inif.putBoolean(header, "ENVD", taxSystems.envd);
    	inif.putBoolean(header, "ESHN", taxSystems.eshn);
    	inif.putBoolean(header, "PSN", taxSystems.psn);
    	
       	//Параметры ОФД	
    	
    	inif.putString(header, "OfdName", ofdName);
    	inif.putString(header, "OfdInn", ofdInn);
    	inif.putString(header, "OfdUrl", ofdUrl);
    	inif.putInt(header, "OfdPort", ofdPort);
    	
    	inif.putString(header, "OismUrl", oismUrl);
    	inif.putInt(header, "OismPort", oismPort);
    	
    	
    	// RegOperType is derived, not stored. For example, reasonCode 0 writes 0 and reasonCode 5
    	// writes 1. A negative code also writes 1, because only exactly zero counts as
    	// registration. fromIniFile does not read this key back.
    	if (reasonCode == 0) {
        	inif.putInt(header, "RegOperType", 0); //0 - регистрация
    	} else {
        	inif.putInt(header, "RegOperType", 1); //1 - перерегистрация
    	}
    	
    	
    	return inif.toString();
    }

    /**
     * Reads the text produced by toIniFile into this instance. Fields without a key keep their
     * current values, which applies to registrationDateTime and the two orAttr fields.
     */
    public void fromIniFile(String text) {
    	IniFile inif = new IniFile();
    	
    	// Parsing happens before any lookup, so every get call below works on the keys found in
    	// text.
    	inif.fromString(text);
    	
    	String header = "RegistrationInfo"; 
    	
    	// A key missing from the text gives false, 0 or an empty string, the same values
    	// setDefaults uses. A partial file therefore leaves the missing fields in their default
    	// state.
    	isRegistered = inif.getBoolean(header,"IsRegistered", false);
    	
    	reasonCode = inif.getInt(header, "ReasonCode", 0);
		
		cashierName = inif.getString(header, "CashierName", "");
		cashierInn = inif.getString(header, "CashierInn", "");
		ownerName = inif.getString(header, "OwnerName", "");
		ownerInn = inif.getString(header, "OwnerInn", "");
		kktRegNum = inif.getString(header, "KktRegNum", "");
		kktNum = inif.getString(header, "KktNum", "");
		kktAddress= inif.getString(header, "KktAddress", "");
		kktLocation = inif.getString(header, "KktLocation", "");
		senderEmail = inif.getString(header, "SenderEmail", "");

		automatNum = inif.getString(header, "AutomatNum", "");
		siteFNS = inif.getString(header, "SiteFNS", "");
		
		//Режим работы ККТ
		kktMode.encryptData = inif.getBoolean(header, "EncryptData", false); 
		// The mode flags are written into the kktMode object that already exists, not into a new
		// one, so any reference a caller holds to it sees the loaded values.
		kktMode.offline = inif.getBoolean(header, "Offline", false);
		kktMode.isASBSO = inif.getBoolean(header, "ASBSO", false);
		kktMode.automatMode = inif.getBoolean(header, "AutomatMode", false);
		kktMode.printerMode = inif.getBoolean(header, "PrinterMode", false);
		kktMode.forService = inif.getBoolean(header, "ForService", false);
		kktMode.forInternet = inif.getBoolean(header, "ForInternet", false);
		kktMode.forExcisableGoods = inif.getBoolean(header, "ForExcisableGoods", false);
		kktMode.forGambling = inif.getBoolean(header, "ForGambling", false);
		kktMode.forLottery = inif.getBoolean(header, "ForLottery", false);
		kktMode.forMarkedGoods = inif.getBoolean(header, "ForMarkedGoods", false);
		kktMode.forLombard = inif.getBoolean(header, "ForLombard", false);
		kktMode.forInsurance = inif.getBoolean(header, "ForInsurance", false);
		
		//Системы налогообложения
		taxSystems.osn = inif.getBoolean(header, "OSN", false);
		// The tax flags update the current taxSystems object in the same way, with each missing
		// key read as false.
		taxSystems.usn_d = inif.getBoolean(header, "USN_D", false);
		taxSystems.usn_dr = inif.getBoolean(header, "USN_DR", false);
		taxSystems.envd = inif.getBoolean(header, "ENVD", false);
		taxSystems.eshn = inif.getBoolean(header, "ESHN", false);
		taxSystems.psn = inif.getBoolean(header, "PSN", false);
		
        //Параметры ОФД
		ofdName = inif.getString(header, "OfdName", "");
		ofdInn = inif.getString(header, "OfdInn", "");
		ofdUrl = inif.getString(header, "OfdUrl", "");
		ofdPort = inif.getInt(header, "OfdPort", 0);

		//Параметры ОИСМ
		oismUrl = inif.getString(header, "OismUrl", "");
		// A missing port key gives 0, which toReport then shows as "0".
		oismPort = inif.getInt(header, "OismPort", 0);
    }


}
