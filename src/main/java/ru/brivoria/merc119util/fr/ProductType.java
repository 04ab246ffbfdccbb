/*
 * Maps a list position from 0 to 30 to a fixed display name and to a numeric code, so callers can
 * fill a list, label a stored code or turn a selected position back into a code. getItems and
 * getNameByCode both walk positions 0 to ITEMS_COUNT-1 and depend on getNameByIdx and getCode
 * agreeing case by case. Codes 1 to 27 sit at positions 0 to 26, but codes 28 and 29 are skipped,
 * so positions 27 to 30 carry codes 30 to 33 and position plus one no longer equals the code.
 */
package ru.brivoria.merc119util.fr;

public class ProductType {
    /**
     * Must equal the number of cases in both switch statements below, because adding an entry
     * means changing all three places together.
     */
    public static final int ITEMS_COUNT = 31;

    /**
     * Resolves the name by position, not by code. An out-of-range position falls to the default
     * and yields its own digits, for example 40 gives "40", or "(40) 40" when withCode is true.
     */
    public static String getNameByIdx(int idx, boolean withCode) {
        String result;
        switch (idx) {
            case 0:
                result = "Товар"; // код 1
                break;
            case 1:
                result = "Подакцизный товар"; // код 2
                break;
            case 2:
                result = "Работа"; // код 3
                break;
            case 3:
                result = "Услуга"; // код 4
                break;
            case 4:
                result = "Ставка азартной игры"; // код 5
                break;
            case 5:
                result = "Выигрыш азартной игры"; // код 6
                break;
            case 6:
                result = "Лотерейный билет"; // код 7
                break;
            case 7:
                result = "Выигрыш лотереи"; // код 8
                break;
            case 8:
                result = "Предоставление РИД"; // код 9
                break;
            case 9:
                result = "Платёж"; // код 10
                break;
            case 10:
                result = "Агентское вознаграждение"; // код 11
                break;
            case 11:
                result = "Составной предмет расчёта"; // код 12
                break;
            case 12:
                result = "Иной предмет расчёта"; // код 13
                break;
            case 13:
                result = "Имущественное право"; // код 14
                break;
            case 14:
                result = "Внереализационный доход"; // код 15
                break;
            case 15:
                result = "Страховые взносы"; // код 16
                break;
            case 16:
                result = "Торговый сбор"; // код 17
                break;
            case 17:
                result = "Курортный сбор"; // код 18
                break;
            case 18:
                result = "Залог"; // код 19
                break;
            case 19:
                result = "Расход"; // код 20
                break;
            case 20:
                result = "Взносы на ОПС ИП"; // код 21
                break;
            case 21:
                result = "Взносы на ОПС"; // код 22
                break;
            case 22:
                result = "Взносы на ОМС ИП"; // код 23
                break;
            case 23:
                result = "Взносы на ОМС"; // код 24
                break;
            case 24:
                result = "Взносы на ОСС"; // код 25
                break;
            case 25:
                result = "Платёж казино"; // код 26
                break;
            case 26:
                result = "Выдача денежных средств"; // код 27
                break;
            case 27:
                result = "Подакцизный товар, подлежащий маркировке (без КМ)"; // код 30
                break;
            case 28:
                result = "Подакцизный товар, подлежащий маркировке (с КМ)"; // код 31
                break;
            case 29:
                result = "Товар, подлежащий маркировке (без КМ)"; // код 32
                break;
            case 30:
                result = "Товар, подлежащий маркировке (с КМ)"; // код 33
                break;
            // Out-of-range positions, negatives included, are never rejected and come back as
            // plain text.
            default:
                result = Integer.toString(idx);
        }

        // The prefix comes from getCode, so position 27 gives "(30) " before its name, not "(28)
        // ".
        if (withCode)
            return "(" + getCode(idx) + ") " + result;

        return result;
    }

    /**
     * Builds a new array on every call, in position order, so the array index of a chosen entry
     * can be passed straight to getCode.
     */
    public static String[] getItems(boolean withCode) {
        String[] items = new String[ITEMS_COUNT];
        for (int i = 0; i < ITEMS_COUNT; i++)
            items[i] = getNameByIdx(i, withCode);
        return items;
    }

    /**
     * Searches positions for the code instead of subtracting one, since codes 30 to 33 do not
     * follow their positions. For example, code 31 matches at position 28 and yields that
     * position's name.
     */
    public static String getNameByCode(int code, boolean withCode) {
        String result = "";
        // Linear scan over at most 31 entries; the first match wins, and getCode has no duplicate
        // codes in range.
        for (int i = 0; i < ITEMS_COUNT; i++) {
            if (getCode(i) == code) {
                result = getNameByIdx(i, withCode);
                break;
            }
        }

        // Every name in the table is non-empty, so result stays empty only when no position
        // matched. Codes 28, 29, 0 or anything above 33 therefore come back as their own digits,
        // with no "(code) " prefix even when withCode is true.
        if (result.isEmpty())
            result = Integer.toString(code);

        return result;
    }

    /**
     * Inverse direction of getNameByCode: position in, code out.
     */
    public static int getCode(int idx) {
        switch (idx) {
            case 0:
                return 1; // "Товар"
            case 1:
                return 2; // "Подакцизный товар"
            case 2:
                return 3; // "Работа"
            case 3:
                return 4; // "Услуга"
            case 4:
                return 5; // "Ставка азартной игры"
            case 5:
                return 6; // "Выигрыш азартной игры"
            case 6:
                return 7; // "Лотерейный билет"
            case 7:
                return 8; // "Выигрыш лотереи"
            case 8:
                return 9; // "Предоставление РИД"
            case 9:
                return 10; // "Платёж"
            case 10:
                return 11; // "Агентское вознаграждение"
            case 11:
                return 12; // "Составной предмет расчёта"
            case 12:
                return 13; // "Иной предмет расчёта"
            case 13:
                return 14; // "Имущественное право"
            case 14:
                return 15; // "Внереализационный доход"
            case 15:
                return 16; // "Страховые взносы"
            case 16:
                return 17; // "Торговый сбор"
            case 17:
                return 18; // "Курортный сбор"
            case 18:
                return 19; // "Залог"
            case 19:
                return 20; // "Расход"
            case 20:
                return 21; // "Взносы на ОПС ИП"
            case 21:
                return 22; // "Взносы на ОПС"
            case 22:
                return 23; // "Взносы на ОМС ИП"
            case 23:
                return 24; // "Взносы на ОМС"
            case 24:
                return 25; // "Взносы на ОСС"
            case 25:
                return 26; // "Платёж казино"
            case 26:
                return 27; // "Выдача денежных средств"
            // The gap starts here: position 27 maps to 30, so codes 28 and 29 have no entry.
            case 27:
                return 30; // "Подакцизный товар, подлежащий маркировке (без КМ)"
            case 28:
                return 31; // "Подакцизный товар, подлежащий маркировке (с КМ)"
            case 29:
                return 32; // "Товар, подлежащий маркировке (без КМ)"
            case 30:
                return 33; // "Товар, подлежащий маркировке (с КМ)"
        }

        // Any position outside 0 to 30 is returned unchanged, so getCode(40) is 40 and no error
        // reaches the caller.
        return idx; // по умолчанию
    }
}
