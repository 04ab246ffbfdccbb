/*
 * Holds the FN's status, counters and dates, and turns them into title/value ReportItem rows
 * appended to a list the caller supplies. The constructor sets an empty state, and toReport reads
 * the public fields as they stand. The brief flag drops the version, the flags and both exchange
 * sections. The ready-for-fiscalization status hides the expiry and last-document rows. Dates
 * print as day, month and year only.
 */
package ru.brivoria.merc119util.fr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.brivoria.merc119util.ui.report.ReportItem;

public class FNInfo {

    /**
     * Values for the status field; FN_STAT_UNKNOWN and any other unlisted value are reported as an
     * unknown status code.
     */
    public static final int FN_STAT_UNKNOWN          =  0;
    public static final int FN_STAT_READY_FOR_FISCAL =  100;
    public static final int FN_STAT_FISCAL_MODE      =  101;
    public static final int FN_STAT_POST_FISCAL_MODE =  102;
    public static final int FN_STAT_CLOSED           =  103;

    // Статус ФН (одно из значений FN_STAT_*)
    public int status;

    // Заводской номер ФН
    public String fnNum;            

    // Версия ПО ФН
    public String fnVer;

    // Срок действия ФН
    public Date expiryDate;

    // Флаги состояния ФН
    public int flags;

    // Последний номер документа
    public int lastDocNum;         

    // Дата/время последнего документа
    public Date lastDocDateTime;   

    // Число неотправленных документов ОФД
    public int unsignedDocsQty;    

    // Первый номер неотправленного документа ОФД
    public int unsignedDocsFirstNum;     

    // Первая дата/время неотправленного документа ОФД
    public Date unsignedDocsFirstDateTime;

    // Число неотправленных уведомлений ОИСМ
    public int unsignedNotificationsQty;     

    // Первый номер неотправленного уведомления ОИСМ
    public int unsignedNotificationsFirstNum;     

    // Первая дата/время неотправленного уведомления ОИСМ
    public Date unsignedNotificationsFirstDateTime;     

    // Количество регистраций/перерегистраций
    public int  registrationCount; 
                                


    /**
     * toReport prints the empty strings and null dates set here as "нет данных" and the counters
     * as 0.
     */
    public FNInfo() {



        status                  = FN_STAT_UNKNOWN;   
        fnNum                   ="";            
        fnVer                   ="";
        expiryDate              = null;
        flags                   = 0;
        lastDocNum              = 0;  
        lastDocDateTime         = null;
        unsignedDocsQty         = 0;
        unsignedDocsFirstNum    = 0;
        unsignedDocsFirstDateTime=null;
        unsignedNotificationsQty = 0;
        unsignedNotificationsFirstNum = 0;
        unsignedNotificationsFirstDateTime  =null;
        registrationCount       = 0;
}   

 // brief = true: без версии ФН, флагов и состояния обмена с ОФД/ОИСМ
 public void toReport(ArrayList<ReportItem> report, boolean brief) {
     
     DecimalFormat sumFormat = new DecimalFormat("0.00");
     SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
     SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
     SimpleDateFormat longTimeFormat = new SimpleDateFormat("HH:mm:ss");
     
     
     

     // Each section opens with a row that has an empty value and a third argument of true.
     report.add(new ReportItem("Состояние ФН", "", true));

     // fnNum and fnVer must be non-null, because equals is called on them.
     String sFnNum = fnNum.equals("") ?  "нет данных" :  fnNum;
     report.add(new ReportItem("Номер ФН", sFnNum));

     if(!brief) {
         String sFnVer = fnVer.equals("") ?  "нет данных" :  fnVer;
         report.add(new ReportItem("Версия ФН", sFnVer));
     }

     
     String sStatus = "";
     switch(status) {
     case FNInfo.FN_STAT_READY_FOR_FISCAL : sStatus = "Готов к фискализации"; break;
     case FNInfo.FN_STAT_FISCAL_MODE      : sStatus = "Фискальный режим"; break;
     case FNInfo.FN_STAT_POST_FISCAL_MODE : sStatus = "Постфискальный режим (идет передача ФД в ОФД)"; break;
     case FNInfo.FN_STAT_CLOSED           : sStatus = "Закрыт. Только чтение данных из архива."; break;
     default: sStatus="неизвестный код статуса"; break;
     }

     report.add(new ReportItem("C\u0442\u0430\u0442\u0443\u0441", sStatus));


     // Only the ready-for-fiscalization status skips this row; unknown or closed status still
     // shows it.
     if(status != FN_STAT_READY_FOR_FISCAL) {
         String sExpiryDate = expiryDate==null ?  "нет данных" :  dateFormat.format(expiryDate); 
         report.add(new ReportItem("Срок действия", sExpiryDate));
     }

     report.add(new ReportItem("Кол-во регистраций", Integer.toString(registrationCount)));


     if(status != FN_STAT_READY_FOR_FISCAL) {
         String sLastDoc = "нет данных";
         // The row has data when the number is nonzero or the date is set. Number 57 with a date
         // gives "№57 от " followed by the date, and a date alone gives "№0 от …".
         if(lastDocNum !=0 || lastDocDateTime !=null) {        
             sLastDoc = "№"+Integer.toString(lastDocNum);
             if(lastDocDateTime !=null) {
                 sLastDoc += " от "+dateFormat.format(lastDocDateTime);
            }
        }

         report.add(new ReportItem("Последний документ", sLastDoc));
     }


     if(!brief) {
         report.add(new ReportItem("Флаги", Integer.toString(flags)));
     }

     // The ОФД and ОИСМ sections appear only in the full report, and a blank row precedes each.
     if(!brief){
         

     report.add(new ReportItem("", ""));

     report.add(new ReportItem("Состояние обмена с ОФД", "", true));

     report.add(new ReportItem("Неотправленных документов", Integer.toString(unsignedDocsQty)));

     // The first-unsent row appears only for a positive count, so its number and date are ignored
     // at zero.
     if(unsignedDocsQty>0) {
         String sUnsignedDoc = "№"+Integer.toString(unsignedDocsFirstNum);
         if(unsignedDocsFirstDateTime !=null) {
             sUnsignedDoc += " от "+dateFormat.format(unsignedDocsFirstDateTime);
        }
    

         report.add(new ReportItem("Первый неотправленный", sUnsignedDoc));

     }
     


     report.add(new ReportItem("", ""));

     report.add(new ReportItem("Состояние обмена с ОИСМ", "", true));

     report.add(new ReportItem("Неотправленных уведомлений", Integer.toString(unsignedNotificationsQty)));

     // Same rule as for documents: a count of 3 with first number 12 and no date gives "№12"
     // alone.
     if(unsignedNotificationsQty>0) {
         String sUnsignedNotif = "№"+Integer.toString(unsignedNotificationsFirstNum);
         if(unsignedNotificationsFirstDateTime !=null) {
             sUnsignedNotif += " от "+dateFormat.format(unsignedNotificationsFirstDateTime);
        }

         report.add(new ReportItem("Первое неотправленное", sUnsignedNotif));

     }
         
    }
 }


}
