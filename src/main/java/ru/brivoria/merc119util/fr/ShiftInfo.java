/*
 * Collects the current shift's state and per-check-type totals and writes them to a report list.
 * toReport always emits the shift summary rows. Unless shortReport is set, it then adds a block
 * for each entry of checks with a nonzero document count, labelled by that entry's index.
 * ShortShiftInfo.copyFrom takes a subset of these fields.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class ShiftInfo {
	public boolean isOpen = false;			// Смена открыта
	public boolean is24Expired = false;	// Смена истекла (24ч)
	public int num = 0;								// Номер смены
	public Date lastOpen = null;					// Время открытия смены
	public double cash = 0.0;							// В денежном ящике
	public double bring = 0.0;							// Сумма внесений
	public double withdraw = 0.0;						// Сумма снятий
	
	/**
	 * The position in this list is the check type, labelled by toReport: index 0 is Приход,
	 * through index 7, Чек коррекции – Возврат расхода.
	 */
	public ArrayList<ShiftCheckInfo> checks = new ArrayList<ShiftCheckInfo>();  // Данные по типам чеков
	
	public ShiftInfo() { }

	public void toReport(ArrayList<ReportItem> report, boolean shortReport) {
		// "0.00" always prints two decimals without grouping, e.g. 1234.5 becomes "1234.50"; the
		// decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("0.00");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat shortDateFormat = new SimpleDateFormat("HH:mm:ss");

		String s = "";
		
		report.add(new ReportItem("Текущая смена", "", true));
		report.add(new ReportItem("Смена открыта", this.isOpen ? "Да" : "Нет"));
		report.add(new ReportItem("Смена истекла (24ч)", this.is24Expired ? "Да" : "Нет"));
		report.add(new ReportItem("Номер смены", Integer.toString(this.num)));
		// A null lastOpen gives an empty value; otherwise date and time are joined with a space in
		// dd.MM.yyyy HH:mm form.
		s = (this.lastOpen == null) ? "" : dateFormat.format(this.lastOpen) + " " + timeFormat.format(this.lastOpen);
		report.add(new ReportItem("Дата открытия", s));
		report.add(new ReportItem("В денежном ящике", df.format(this.cash)));
		report.add(new ReportItem("Сумма внесений", df.format(this.bring)));
		report.add(new ReportItem("Сумма снятий", df.format(this.withdraw)));

		// A short report stops after the eight summary items and leaves checks unread.
		if (shortReport)
			return;
		
		for (int i=0; i < this.checks.size(); i++) {
			// Types with no documents are skipped entirely, so only nonzero entries get a block;
			// e.g. qty values 3, 0, 1 give blocks for Приход and Расход only.
			if(this.checks.get(i).qty == 0)
				continue;
			switch(i) {
			case 0:
				s = "Приход";
				break;
			case 1:
				s = "Возврат прихода";
				break;
			case 2:
				s = "Расход";
				break;
			case 3:
				s = "Возврат расхода";
				break;
			case 4:
				s = "Чек коррекции – Приход";
				break;
			case 5:
				s = "Чек коррекции – Расход";
				break;
			case 6:
				s = "Чек коррекции – Возврат прихода";
				break;
			case 7:
				s = "Чек коррекции – Возврат расхода";
				break;
			}
			// Each block adds eight items: an empty spacer, a row with true as third argument
			// naming the type, then the five sums and the count.
			report.add(new ReportItem("", ""));
			report.add(new ReportItem("Итоги по документам «" + s + "»", "", true));
			report.add(new ReportItem("Сумма наличными", df.format(this.checks.get(i).cash)));
			report.add(new ReportItem("Сумма безналичными", df.format(this.checks.get(i).ecash)));
			report.add(new ReportItem("Сумма предоплатой", df.format(this.checks.get(i).prepayment)));
			report.add(new ReportItem("Сумма постоплатой", df.format(this.checks.get(i).credit)));
			report.add(new ReportItem("Сумма встречным предоставлением", df.format(this.checks.get(i).consideration)));
			report.add(new ReportItem("Кол-во документов", Integer.toString(this.checks.get(i).qty)));
		}
	}
}
