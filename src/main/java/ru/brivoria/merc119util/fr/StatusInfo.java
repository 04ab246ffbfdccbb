package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class StatusInfo {
	
	public Date dateTime = null;						// Дата и время в кассе
	public String kktNum = "";							// Номер кассы
	public Date programDate = null;						// Дата ПО кассы
	public Boolean paperPresence = false;				// Бумага есть
	public Boolean lidIsClosed = false;					// Крышка принтера закрыта
	public ShiftInfo shiftInfo = new ShiftInfo();		// Информация о смене
	public StatusCheckInfo checkInfo = new StatusCheckInfo();	// Информация о чеке
	public FNInfo fnInfo = new FNInfo();				// Информация о ФН
	public int flashBaseTotal = 0;						// Общий размер внутренней флеш-памяти
	public int flashBaseFree = 0;						// Размер свободной внутренней флеш-памяти
	public int extBaseTotal = 0;						// Общий размер внешней флеш-памяти
	public int extBaseFree = 0;							// Размер свободной внешней флеш-памяти

	// Получить данные для отчёта
	public void toReport(ArrayList<ReportItem> items) {
		
		DecimalFormat dfMoney = new DecimalFormat("0.00");
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat sdfTimeShort = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdfTimeLong = new SimpleDateFormat("HH:mm:ss");
		
	    String printerState;
	    
	    items.add(new ReportItem("Заводской №", kktNum));
	    // programDate and dateTime must be set before this call, since SimpleDateFormat.format
	    // throws on a null Date.
	    items.add(new ReportItem("Дата ПО ККТ", sdfDate.format(programDate)));
	    items.add(new ReportItem("Дата в ККТ", sdfDate.format(dateTime)));
	    items.add(new ReportItem("Время в ККТ", sdfTimeLong.format(dateTime)));
	    // paperPresence and lidIsClosed are Boolean and are unboxed here, so a null value throws.
	    // The same string variable is reused for both rows.
	    printerState = paperPresence ? "Есть" : "Нет";
	    items.add(new ReportItem("Бумага в принтере", printerState));
	    printerState = lidIsClosed ? "Закрыта" : "Открыта";
	    items.add(new ReportItem("Крышка принтера", printerState));
	    // An empty name/value row separates the sections. Items are appended in call order, so
	    // moving a call moves its section in the report.
	    items.add(new ReportItem("", ""));
	    
	    shiftInfo.toReport(items, true);
	    
	    items.add(new ReportItem("", ""));
	    
	    checkInfo.toReport(items);
	    
	    items.add(new ReportItem("", ""));
	    
	    fnInfo.toReport(items, false);
	    
	}
}
