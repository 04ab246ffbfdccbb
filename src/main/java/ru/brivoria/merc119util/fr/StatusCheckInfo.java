/*
 * Describes the receipt currently in progress: its status code, type, number, item count and sum.
 * copyFrom overwrites every field from another instance. toReport turns the state into report rows
 * and adds the receipt details only when the status is above closed.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class StatusCheckInfo {
	
	/**
	 * Status codes shown by name in toReport; any other value is reported as its raw number.
	 */
	public static final int CHECK_STATUS_CLOSED = 0;			// Статус чека: не открыто
	public static final int CHECK_STATUS_OPENED = 1;			// Статус чека: открыто
	public static final int CHECK_STATUS_NOT_PRINTED = 2;	// Статус чека: не распечатано

	public boolean isOpen = false;	// Чек открыт
	public int status = CHECK_STATUS_CLOSED;			// Статус чека (см. CHECK_STATUS_XXX)
	public int num = 0;				// Номер чека
	public int goodsQty = 0;		// Кол-во покупок
	public double sum = 0.0;		// Сумма чека
	/**
	 * Uses the same 0–7 type numbering as the checks list in ShiftInfo.
	 */
	public int checkType = 0;		// Тип чека

	public StatusCheckInfo() {
	}
	
	/**
	 * The parameter shadows the status field, so status.status is the source value and this.status
	 * the target; all six fields are copied.
	 */
	public void copyFrom(StatusCheckInfo status) {
		this.isOpen = status.isOpen;
		this.status = status.status;
		this.num = status.num;
		this.goodsQty = status.goodsQty;
		this.sum = status.sum;
		this.checkType = status.checkType;
	}
	
	public void toReport(ArrayList<ReportItem> report) {
		DecimalFormat df = new DecimalFormat("0.00");

		String s = "";
		
		report.add(new ReportItem("Текущий чек", "", true));
		switch(this.status) {
		case CHECK_STATUS_CLOSED:
			s = "Не открыт";
			break;
		case CHECK_STATUS_OPENED:
			s = "Открыт";
			break;
		case CHECK_STATUS_NOT_PRINTED:
			s = "Закрыт, но не распечатан";
			break;
		default:
			s = Integer.toString(this.status);  
		}
		report.add(new ReportItem("Состояние", s));
		// Any positive status, including unknown codes, adds the details; e.g. status 2 with
		// checkType 1 reports "Закрыт, но не распечатан" and "Возврат прихода". A zero or negative
		// status yields only the header and state rows, and isOpen is never reported.
		if (this.status > CHECK_STATUS_CLOSED)
		{
			switch(this.checkType) {
			case 0:
			    s = "Приход"; break;
			case 1:
			    s = "Возврат прихода"; break;
			case 2:
			    s = "Расход"; break;
			case 3:
			    s = "Возврат расхода"; break;
			case 4:
			    s = "Чек коррекции – Приход"; break;
			case 5:
			    s = "Чек коррекции – Расход"; break;
			case 6:
			    s = "Чек коррекции – Возврат прихода"; break;
			case 7:
			    s = "Чек коррекции – Возврат расхода"; break;
			default:
				s = Integer.toString(this.checkType);
			}
			report.add(new ReportItem("Тип чека", s));
			report.add(new ReportItem("Номер чека", Integer.toString(this.num)));
			report.add(new ReportItem("Кол-во покупок", Integer.toString(this.goodsQty)));
			report.add(new ReportItem("Сумма чека", df.format(this.sum)));
		}
	}
}
