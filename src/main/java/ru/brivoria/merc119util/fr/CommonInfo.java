/*
 * Record of device information that callers fill in and toReport prints as label/value rows in a
 * fixed order. The constructor sets strings to empty, numbers to 0 and cpl to an empty list, but
 * leaves programDate and dateTime null.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class CommonInfo {

	public String     model;
	public String     kktNum;
	public String     fnNum;
	public String     ffdFnVer;
	public String     ffdKktVer;
	public String     ffdTotalVer;
	public String     mac;
	public String     programVer;
	/**
	 * Stays null until a caller assigns it; toReport passes it straight to a date formatter.
	 */
	public Date       programDate;
	public String     protocolVer;
	/**
	 * Device clock reading; toReport splits it into a date row and a time row.
	 */
	public Date       dateTime;
	public String     crc;
	/**
	 * Printed with List.toString, so values 42 and 56 appear as "[42, 56]".
	 */
	public ArrayList<Integer>  cpl;
	public int	      dpl;
	public double     maxGoodsSum;
	public double	  maxCheckSum;
	public int        maxGoodsQty;
	public int        wifi_status;
	public String     wifi_build;
	public String     wifi_ver;
	public String	  wifi_mac;
	
	public CommonInfo() {
		model = "";
		kktNum = "";
		fnNum = "";
		ffdFnVer = "";
		ffdKktVer = "";
		ffdTotalVer = "";
		mac = "";
		programVer = "";
		programDate = null;
		protocolVer = "";
		dateTime = null;
		crc = "";
		cpl = new ArrayList<Integer>();
		dpl = 0;
		maxGoodsSum = 0;
		maxCheckSum = 0; 
		maxGoodsQty = 0;
		wifi_status = 0;
		wifi_build = "";
		wifi_ver = "";
		wifi_mac = "";
	}

	/**
	 * Appends rows to aReport in a fixed order without clearing it first.
	 */
	public void toReport(ArrayList<ReportItem> aReport) {
		// Sums are shown with exactly two decimal places, for example 1500.5 becomes 1500.50 with
		// the default locale's decimal separator.
		DecimalFormat     df = new DecimalFormat("0.00");
		SimpleDateFormat  da = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat  ta = new SimpleDateFormat("HH:mm");
		SimpleDateFormat  ts = new SimpleDateFormat("HH:mm:ss");
		aReport.add(new ReportItem("Модель", model));
		aReport.add(new ReportItem("Заводской №", kktNum));
		aReport.add(new ReportItem("MAC-адрес", mac));
		// The same dateTime value feeds both this date row and the next row's time in HH:mm:ss.
		aReport.add(new ReportItem("Дата в ККТ", da.format(dateTime)));
		aReport.add(new ReportItem("Время в ККТ", ts.format(dateTime)));
		aReport.add(new ReportItem("Версия ПО ККТ", programVer));
		aReport.add(new ReportItem("Дата ПО ККТ", da.format(programDate)));
		aReport.add(new ReportItem("CRC ПО ККТ", crc));
		aReport.add(new ReportItem("Версия протокола", protocolVer));
		aReport.add(new ReportItem("Номер ФН", fnNum));
		aReport.add(new ReportItem("Версия ФН", ffdFnVer));
		aReport.add(new ReportItem("Версия ФФД ККТ", ffdKktVer));
		aReport.add(new ReportItem("Версия ФФД", ffdTotalVer));
		aReport.add(new ReportItem("Макс. сумма покупки", df.format(maxGoodsSum)));
		aReport.add(new ReportItem("Макс. сумма чека", df.format(maxCheckSum)));
		aReport.add(new ReportItem("Макс. размер чека", Integer.toString(maxGoodsQty)));
		aReport.add(new ReportItem("CPL", cpl.toString()));
		aReport.add(new ReportItem("DPL", Integer.toString(dpl)));
		aReport.add(new ReportItem("WiFi.Status", Integer.toString(wifi_status)));
		aReport.add(new ReportItem("WiFi.Build", wifi_build));
		aReport.add(new ReportItem("WiFi.Ver", wifi_ver));
		aReport.add(new ReportItem("WiFi.MAC", wifi_mac));
	}
	
	
}
