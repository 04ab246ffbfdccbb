/*
 * Holds the cash register's operating-mode flags as public booleans and turns them into report
 * rows. An instance is filled by setting its fields directly. setDefaults clears it back to all
 * false, and toReport renders it by appending to a list the caller owns. The TEXT_ constants are
 * the row labels, so editing one changes the report text.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class RegistrationKktMode {

	/**
	 * Row labels used by toReport; TEXT_AUTOMAT_NUMBER labels the number the caller passes in, not
	 * a flag of this class.
	 */
	public static final String TEXT_ENCRYPT_DATA = "Шифрование данных";
	public static final String TEXT_OFFLINE = "Автономный режим";
	public static final String TEXT_ASBSO = "АС БСО";
	public static final String TEXT_AUTOMAT_MODE = "Автоматический режим";
	public static final String TEXT_AUTOMAT_NUMBER = "Номер автомата";
	public static final String TEXT_PRINTER_MODE = "Принтер в автомате";
	public static final String TEXT_FOR_SERVICE = "Расчеты за услуги";
	public static final String TEXT_FOR_INTERNET = "Только для интернет";
	public static final String TEXT_FOR_EXCISABLE_GOODS = "Подакцизные товары";
	public static final String TEXT_FOR_GAMBLING = "Азартные игры";
	public static final String TEXT_FOR_LOTTERY = "Лотереи";
	public static final String TEXT_FOR_MARKED_GOODS = "Маркировка";
	public static final String TEXT_FOR_LOMBARD = "Ломбард";
	public static final String TEXT_FOR_INSURANCE = "Страховая деятельность";

	/**
	 * Every flag starts false, the same state setDefaults produces.
	 */
	public boolean encryptData = false;
	public boolean offline = false;
	public boolean isASBSO = false;
	public boolean automatMode = false;
	public boolean printerMode = false;

	public boolean forService = false;
	public boolean forInternet = false;
	public boolean forExcisableGoods = false;
	public boolean forGambling = false;
	public boolean forLottery = false;
	public boolean forMarkedGoods = false;
	public boolean forLombard = false;
	public boolean forInsurance = false;
	
	public RegistrationKktMode() {
		setDefaults();
	}
	
	/**
	 * Resets every flag to false so one instance can be reused between reads; keep this list in
	 * step with the fields when a mode is added.
	 */
	public void setDefaults() {
		encryptData = false;
		offline = false;
		isASBSO = false;
		automatMode = false;
		printerMode = false;

		forService = false;
		forInternet = false;
		forExcisableGoods = false;
		forGambling = false;
		forLottery = false;
		forMarkedGoods = false;
		forLombard = false;
		forInsurance = false;		
	}
	
	/**
	 * Appends a row with true as third argument, then one Да/Нет row per flag in a fixed order: 14
	 * items when automatMode is false and 15 when it is true. The list is only appended to, never
	 * cleared, so earlier rows stay in front.
	 */
	public void toReport(ArrayList<ReportItem> report, String automatNumber) {
		report.add(new ReportItem("Режимы работы ККТ", "", true));
		report.add(new ReportItem(RegistrationKktMode.TEXT_ENCRYPT_DATA, this.encryptData ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_OFFLINE, this.offline ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_ASBSO, this.isASBSO ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_AUTOMAT_MODE, this.automatMode ? "Да" : "Нет"));
		// automatNumber is read only here; when automatMode is false it is ignored and may be null
		// or empty.
		if (this.automatMode) {
			report.add(new ReportItem(RegistrationKktMode.TEXT_AUTOMAT_NUMBER, automatNumber));				
		}
		report.add(new ReportItem(RegistrationKktMode.TEXT_PRINTER_MODE, this.printerMode ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_SERVICE, this.forService ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_INTERNET, this.forInternet ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_EXCISABLE_GOODS, this.forExcisableGoods ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_GAMBLING, this.forGambling ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_LOTTERY, this.forLottery ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_MARKED_GOODS, this.forMarkedGoods ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_LOMBARD, this.forLombard ? "Да" : "Нет"));
		report.add(new ReportItem(RegistrationKktMode.TEXT_FOR_INSURANCE, this.forInsurance ? "Да" : "Нет"));
	}
	
}
