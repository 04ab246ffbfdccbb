/*
 * Maps measure units between a zero-based index, a numeric code and a display name, for building
 * selection lists and for turning a stored code into text. getCode and getNameByIdx are two switch
 * tables keyed by the same index, and getNameByCode finds the index whose code matches. getItems
 * builds the names in index order. Input outside the tables falls back to the number itself as
 * text.
 */
package ru.brivoria.merc119util.fr;

public class MeasureUnit {
    /**
     * Must equal the number of cases in both switches. A lower value hides units; a higher one
     * adds entries whose name and code are just the index.
     */
    public static final int UNIT_COUNT = 24;

    //получить наименование единицы измерения по коду из документации
    public static String getNameByCode(int code, boolean withCode) {
        String res = "";

        // Linear search over the indexes; for example, code 22 is found at index 6, so
        // getNameByCode(22, true) returns "(22) " followed by that index's name.
        for (int i = 0; i < UNIT_COUNT; i++) {
            if (getCode(i) == code) {
                res = getNameByIdx(i, withCode);
                break;
            }
        }
        // Every name in the table is non-empty, so res is empty only when no index matched. An
        // unknown code such as 99 then becomes "99", and the withCode prefix is not added.
        if (res.isEmpty())
            res = Integer.toString(code);
        return res;
    }

    //Получить наименование единицы измерения по номеру(индексу)
    public static String getNameByIdx(int idx, boolean withCode) {
        String res;

        // An index outside 0 to 23 falls to the default and becomes its own text, so index 30 with
        // withCode gives "(30) 30".
        switch (idx) {
            case 0:
                res = "Штуки или единицы";
                break;
            case 1:
                res = "Грамм";
                break;
            case 2:
                res = "Килограмм";
                break;
            case 3:
                res = "Тонна";
                break;
            case 4:
                res = "Сантиметр";
                break;
            case 5:
                res = "Дециметр";
                break;
            case 6:
                res = "Метр";
                break;
            case 7:
                res = "Квадратный сантиметр";
                break;
            case 8:
                res = "Квадратный дециметр";
                break;
            case 9:
                res = "Квадратный метр";
                break;
            case 10:
                res = "Миллилитр";
                break;
            case 11:
                res = "Литр";
                break;
            case 12:
                res = "Кубический метр";
                break;
            case 13:
                res = "Киловатт-час";
                break;
            case 14:
                res = "Гигакалория";
                break;
            case 15:
                res = "Сутки (день)";
                break;
            case 16:
                res = "Час";
                break;
            case 17:
                res = "Минута";
                break;
            case 18:
                res = "Секунда";
                break;
            case 19:
                res = "Килобайт";
                break;
            case 20:
                res = "Мегабайт";
                break;
            case 21:
                res = "Гигабайт";
                break;
            case 22:
                res = "Терабайт";
                break;
            case 23:
                res = "Иная единица измерения";
                break;
            default:
                res = Integer.toString(idx);
        }
        // The prefix comes from getCode, not from the index; for example, index 23 gets "(255) ".
        if(withCode)
            res = "(" + getCode(idx) + ") "  + res;
        return res;
    }

    //Получить массив наименований для количества единиц измерения
    public static String[] getItems(boolean withCode) {
        // Position i in the array is index i, so a list selection position can be passed straight
        // to getCode.
        String[] items = new String[UNIT_COUNT];
        for (int i = 0; i < UNIT_COUNT; i++) {
            items[i] = getNameByIdx(i, withCode);
        }
        return items;
    }


    //Получить код в документации по порядковому номеру(индексу)
    public static int getCode(int idx) {
        int res;

        // Codes rise with the index but are not contiguous (0, 10 to 12, 20 to 22, and so on up to
        // 255), so a code cannot be computed from the index arithmetically.
        switch (idx) {
            case 0:
                res = 0;
                break;
            case 1:
                res = 10;
                break;
            case 2:
                res = 11;
                break;
            case 3:
                res = 12;
                break;
            case 4:
                res = 20;
                break;
            case 5:
                res = 21;
                break;
            case 6:
                res = 22;
                break;
            case 7:
                res = 30;
                break;
            case 8:
                res = 31;
                break;
            case 9:
                res = 32;
                break;
            case 10:
                res = 40;
                break;
            case 11:
                res = 41;
                break;
            case 12:
                res = 42;
                break;
            case 13:
                res = 50;
                break;
            case 14:
                res = 51;
                break;
            case 15:
                res = 70;
                break;
            case 16:
                res = 71;
                break;
            case 17:
                res = 72;
                break;
            case 18:
                res = 73;
                break;
            case 19:
                res = 80;
                break;
            case 20:
                res = 81;
                break;
            case 21:
                res = 82;
                break;
            case 22:
                res = 83;
                break;
            case 23:
                res = 255;
                break;
            default:
                res = idx;
        }
        return res;
    }

}
