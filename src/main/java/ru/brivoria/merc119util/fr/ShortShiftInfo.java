/*
 * Reduced copy of the shift state that reports only the summary rows, without deposit or
 * withdrawal sums or per-type totals. It is filled field by field or from a ShiftInfo through
 * copyFrom, then rendered with toReport.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class ShortShiftInfo {
	public boolean isOpen = false;			// Смена открыта
	public boolean is24Expired = false;	// Смена истекла (24ч)
	public int num = 0;			// Номер смены
	public Date lastOpen = null;		// Время открытия смены
	public double cash = 0.0;				// В денежном ящике
	
	public ShortShiftInfo() {}

	/**
	 * Appends six items in the same order and formatting as the first six of ShiftInfo.toReport; a
	 * null lastOpen gives an empty date.
	 */
	public void toReport(ArrayList<ReportItem> report) {
		DecimalFormat df = new DecimalFormat("0.00");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm:ss");

		String s = "";
		
		report.add(new ReportItem("Текущая смена", "", true));
		report.add(new ReportItem("Смена открыта", this.isOpen ? "Да" : "Нет"));
		report.add(new ReportItem("Смена истекла (24ч)", this.is24Expired ? "Да" : "Нет"));
		report.add(new ReportItem("Номер смены", Integer.toString(this.num)));
		s = (this.lastOpen == null) ? "" : dateFormat.format(this.lastOpen) + " " + timeFormat.format(this.lastOpen);
		report.add(new ReportItem("Дата открытия", s));
		report.add(new ReportItem("В денежном ящике", df.format(this.cash)));
	}
	
	/**
	 * Copies five fields, since bring, withdraw and checks have no counterpart here. lastOpen is
	 * assigned by reference, so both objects point to the same Date. A null shift throws
	 * NullPointerException.
	 */
	public void copyFrom(ShiftInfo shift)
	{
		this.isOpen = shift.isOpen;
		this.is24Expired = shift.is24Expired;
		this.num = shift.num;
		this.lastOpen = shift.lastOpen;
		this.cash = shift.cash;
	}
}
