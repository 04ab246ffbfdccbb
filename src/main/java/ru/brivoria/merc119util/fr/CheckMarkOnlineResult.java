/*
 * Holds the outcome of an online marking-code check and turns it into report rows. Each optional
 * value is paired with a boolean "Exists" flag that says whether the value was filled in. toReport
 * always writes the title row and the completion-code row. It adds the detail rows only when
 * result is 0, and then only for fields whose flag is set. The constructor calls setDefaults,
 * which clears every flag, so a fresh or reset instance reports nothing beyond those first two
 * rows.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class CheckMarkOnlineResult {

	/**
	 * Completion code of the check; toReport lists the detail fields only when this is 0.
	 */
	public int 		 result;
	public String 	 description;

	/**
	 * Each "Exists" flag below gates its paired field; while the flag is false the paired value
	 * stays at its default and is not reported.
	 */
	public boolean 	 processingResultExists;
	public int		 processingResult;

	public boolean	 mcCheckResultExists;
	public boolean	 mcCheckResult;

	public boolean	 plannedStatusCheckResultExists;
	public int		 plannedStatusCheckResult;

	public boolean	 mcCheckResultRawExists;
	public int		 mcCheckResultRaw;

	public boolean   correctedMCTypeExists;
	public int	     correctedMCType;

	public boolean   correctedMCGoodsIDExists;
	public String    correctedMCGoodsID;

	public boolean   correctedProcessingModeExists;
	public int       correctedProcessingMode;

	public CheckMarkOnlineResult() {
		this.setDefaults();
	}
	
	public void setDefaults() {
		result			   	        = 0;
		description			    	= "";
		processingResultExists      = false;
		processingResult           	= 0;
		mcCheckResultExists         = false;
		mcCheckResult				= false;
		plannedStatusCheckResultExists      = false;
		plannedStatusCheckResult            = 0;
		mcCheckResultRawExists      = false;
		mcCheckResultRaw            = 0;
		correctedMCTypeExists       = false;
		correctedMCType			    = 0;
		correctedMCGoodsIDExists    = false;
		correctedMCGoodsID			= "";
		correctedProcessingModeExists = false;
		correctedProcessingMode		  = 0;
	}	
	
	/**
	 * Appends rows to aReport without clearing it. The second row joins code and text, so result 3
	 * with description "x" gives "(3) x".
	 */
	public void toReport(ArrayList<ReportItem> aReport) {
		String s;
		aReport.add(new ReportItem("Проверка марки в ИСМ", "", true));
		aReport.add(new ReportItem("Код завершения проверки в ИСМ", "(" + Integer.toString(result) + ") " + description));
		if (result == 0) {
			if (processingResultExists) {
				// Codes outside 0..2 become "unknown", but the raw number still shows in
				// parentheses, for example 7 gives "(7) unknown".
				switch (processingResult) {
				case 0:
						s = "Запрос имеет корректный формат, в том числе корректный формат кода маркировки";
						break;
				case 1:
						s = "Запрос имеет некорректный формат";
						break;
				case 2:
						s = "Код маркировки имеет некорректный формат (не распознан)";
						break;
				default:
						s = "unknown";
				}
				aReport.add(new ReportItem("Код обработки запроса (2105)", "(" + Integer.toString(processingResult) + ") " + s));
			}
			if (mcCheckResultExists) {
				if (mcCheckResult) s = "Положительный";
				else s = "Отрицательный";
				aReport.add(new ReportItem("Результат проверки КП КМ (2005)", s));
			}
			if (plannedStatusCheckResultExists) {
				// Known codes here start at 1, unlike processingResult, so a value of 0 is shown
				// as "(0) unknown".
				switch (plannedStatusCheckResult) {
				case 1:
						s = "Планируемый статус товара корректен";
						break;
				case 2:
						s = "Планируемый статус товара некорректен";
						break;
				case 3:
						s = "Оборот товара приостановлен";
						break;
				default:
					s = "unknown";
					break;
				}
				aReport.add(new ReportItem("Результат проверки планируемого статуса товара (2109)", "(" + Integer.toString(plannedStatusCheckResult) + ") " + s));
			}
			// The remaining fields are printed as their raw number or text, with no lookup of
			// meanings.
			if (mcCheckResultRawExists) {
				aReport.add(new ReportItem("Итоговый результат проверки (2106)", Integer.toString(mcCheckResultRaw)));
			}
			if (correctedMCTypeExists) {
				aReport.add(new ReportItem("Код типа КМ (2100)", Integer.toString(correctedMCType)));
			}
			if (correctedMCGoodsIDExists) {
				aReport.add(new ReportItem("Идентификатор товара в КМ (2101)", correctedMCGoodsID));
			}
			if (correctedProcessingModeExists) {
				aReport.add(new ReportItem("Режим обработки КМ (2102)", Integer.toString(correctedProcessingMode)));
			}
		}
	}

}
