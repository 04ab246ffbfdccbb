/*
 * Keeps one boolean per tax system from registration and lists them as Да/Нет report rows in field
 * order; the constructor runs setDefaults, which clears all six.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class RegistrationTaxSystems {
	
	public boolean osn;	// Осн
	public boolean usn_d;	// УСН Д
	public boolean usn_dr;	// УСН Д-Р
	public boolean envd;	// ЕНВД
	public boolean eshn;	// ЕСХН
	public boolean psn;	// ПСН

	public RegistrationTaxSystems() {
		setDefaults();
	}
	
	public void setDefaults() {
		osn = false;	// Осн
		usn_d = false;	// УСН Д
		usn_dr = false;	// УСН Д-Р
		envd = false;	// ЕНВД
		eshn = false;	// ЕСХН
		psn = false;	// ПСН
	}

	/**
	 * Appends seven items to the caller's list: a row with true as third argument, then the six
	 * flag rows.
	 */
	public void toReport(ArrayList<ReportItem> report) {
		report.add(new ReportItem("Системы налогообложения", "", true));
		report.add(new ReportItem("ОСН", this.osn ? "Да" : "Нет"));
		report.add(new ReportItem("УСН Д", this.usn_d ? "Да" : "Нет"));
		report.add(new ReportItem("УСН Д-Р", this.usn_dr ? "Да" : "Нет"));
		report.add(new ReportItem("ЕНВД", this.envd ? "Да" : "Нет"));
		report.add(new ReportItem("ЕСХН", this.eshn ? "Да" : "Нет"));
		report.add(new ReportItem("ПСН", this.psn ? "Да" : "Нет"));
	}

}
