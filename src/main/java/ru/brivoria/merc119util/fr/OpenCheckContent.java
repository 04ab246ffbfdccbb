/*
 * Holds the item lines of an open receipt as a list and turns each line into one report row of
 * name and amounts.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class OpenCheckContent extends ArrayList<OpenCheckContent.OpenCheckContentItem> {


    public static class OpenCheckContentItem {
        public String name;
        public double price;
        public double qty;
        public double sum;

        public OpenCheckContentItem() {
            name = "";
            price = 0;
            qty = 0;
            sum = 0;
        }
    }

    public void toReport(ArrayList<ReportItem> items) {
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df3 = new DecimalFormat("0.###");
        for(int i = 0; i < this.size(); i++) {
            // Quantity keeps up to three decimals and drops trailing zeros, while money always
            // shows two; for example, qty 1.5, price 10 and sum 15 give "1.5 x 10.00 = 15.00".
            // Both formats follow the default locale's decimal separator.
            String s = df3.format(this.get(i).qty) + " x " + df2.format(this.get(i).price) + " = " + df2.format(this.get(i).sum);
            items.add(new ReportItem(this.get(i).name, s));
        }
    }
}
