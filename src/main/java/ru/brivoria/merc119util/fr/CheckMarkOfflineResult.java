package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

import ru.brivoria.merc119util.ui.report.ReportItem;

/**
 * Result of checking a marking code in the ФН. toReport turns it into report rows.
 */
public class CheckMarkOfflineResult {
    public CheckMarkOfflineResult() {
        setDefaults();
    }

    public void setDefaults() {
        checkResult 	= 0;    //результат проверки в ФН - числовой код
        mcIsValid 		= false;//результат проверки положительный
        result2004 		= 0;	//значение тега 2004
        mcType			= MC_TYPE_UNDETERMINED;		//тип кода маркировки
        goodsID         = "";   //идентификатор товара
        isOfflineMode   = false;//ККТ в Offline режиме
    }

    /**
     * Rows are appended in a fixed order. The header and result code always come first and the
     * offline flag always comes last. The other rows depend on the field values.
     */
    public void toReport(ArrayList<ReportItem> reportList) {
        reportList.add(new ReportItem("Проверка марки в ФН", "", true));

        // Codes outside 0–4 keep "unknown" but still show the number; for example, 7 gives "(7)
        // unknown".
        String strCheckResult = "unknown";
        switch (checkResult) {
            case 0: strCheckResult = "КМ проверен в ФН"; break;
            case 1: strCheckResult = "КМ данного типа не подлежит проверке в ФН"; break;
            case 2: strCheckResult = "ФН не содержит ключи для проверки данного КМ"; break;
            case 3: strCheckResult = "Проверка невозможна из-за отсутствия идентификаторов применения GS1 91 и/или 92"; break;
            case 4: strCheckResult = "Проверка невозможна по иной причине"; break;
        }
        reportList.add(new ReportItem("Код результата проверки", "(" + Integer.toString(checkResult) + ") " + strCheckResult));

        // Validity and tag 2004 appear only for code 0. The other codes describe a check that was
        // not performed.
        if (checkResult == 0) {
            String strMcIsValid = "Отрицательный";
            if (mcIsValid) strMcIsValid = "Положительный";
            reportList.add(new ReportItem("Результат проверки", strMcIsValid));

            reportList.add(new ReportItem("Значение тега 2004", Integer.toString(result2004)));
        }

        // A negative mcType omits the row entirely, while values above 5 show "unknown".
        if (mcType >= 0) {
            String strMcType = "unknown";
            switch (mcType) {
                case MC_TYPE_UNDETERMINED: strMcType = "Тип кода маркировки не идентифицирован"; break;
                case MC_TYPE_SHORT: strMcType = "Короткий код маркировки"; break;
                case MC_TYPE_DATAMATRIX_88: strMcType = "Код маркировки с кодом проверки 88 символов, подлежащим проверке в ФН"; break;
                case MC_TYPE_DATAMATRIX_44: strMcType = "Код маркировки с кодом проверки 44 символа, подлежащим проверке в ФН"; break;
                case MC_TYPE_DATAMATRIX_44_XXXX: strMcType = "Код маркировки с кодом проверки 44 символа, не подлежащим проверке в ФН"; break;
                case MC_TYPE_DATAMATRIX_4: strMcType = "Код маркировки с кодом проверки 4 символа, не подлежащим проверке в ФН"; break;
            }
            reportList.add(new ReportItem("Код типа КМ", "(" + Integer.toString(mcType) + ") " + strMcType));
        }


        // goodsID must not be null here. setDefaults gives "", and an empty id adds no row.
        if (!goodsID.isEmpty()) {
            reportList.add(new ReportItem("Идентификатор товара", goodsID));
        }

        String strOfflineMode = "Нет";
        if (isOfflineMode) strOfflineMode = "Да";
        reportList.add(new ReportItem("ККТ в Offline режиме", strOfflineMode));
    }

    public int checkResult; 	// 0 – КМ проверен в ФН

    public boolean mcIsValid; 	//результат проверки положительный

    public int result2004; 		//значение тега 2004

    public int mcType; //тип кода маркировки
    /**
     * These constants are private, so code outside this class sets mcType using the raw numbers
     * 0–5.
     */
    static private final int    MC_TYPE_UNDETERMINED    	= 0;	//тип кода маркировки не идентифицирован
    static private final int    MC_TYPE_SHORT   			= 1;	//короткий код маркировки
    static private final int    MC_TYPE_DATAMATRIX_88   	= 2; //Код маркировки с кодом проверки 88 символов, подлежащим проверке в ФН
    static private final int    MC_TYPE_DATAMATRIX_44   	= 3; //Код маркировки с кодом проверки 44 символа, подлежащим проверке в ФН
    static private final int    MC_TYPE_DATAMATRIX_44_XXXX  = 4;	//Код маркировки с кодом проверки 44 символа, не подлежащим проверке в ФН
    static private final int    MC_TYPE_DATAMATRIX_4   	= 5;	//Код маркировки с кодом проверки 4 символа, не подлежащим проверке в ФН

    public String goodsID; //Идентификатор товара

    public boolean isOfflineMode; //ККТ в Offline режиме


}
