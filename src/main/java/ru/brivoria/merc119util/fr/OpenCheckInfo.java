/*
 * Bundles the shift summary, document status and item lines of an open receipt, and appends them
 * to a report list in that order.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class OpenCheckInfo {
    public ShortShiftInfo shiftInfo; // короткий отчет по смене
    public StatusCheckInfo header; //статус документа

    public OpenCheckContent content; //содержание документа

    public OpenCheckInfo() {
        shiftInfo = new ShortShiftInfo();
        header = new StatusCheckInfo();
        content = new OpenCheckContent();
    }

    /**
     * Blank rows separate the sections, and the one before the items is added only when there are
     * items, so an empty receipt ends without a trailing blank row.
     */
    public  void toReport(ArrayList<ReportItem> items, boolean showShiftInfo) {
        if (showShiftInfo) {
            shiftInfo.toReport(items);
            items.add(new ReportItem("", ""));
        }
        header.toReport(items);
        if(content.size() > 0) {
            items.add(new ReportItem("", ""));
        }
        content.toReport(items);
    }
}
