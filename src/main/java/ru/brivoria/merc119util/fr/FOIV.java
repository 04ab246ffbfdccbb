/*
 * Maps a zero-based index from 0 to 71 to the Russian-language name of a federal ministry, service
 * or agency and to a three-digit code, and maps a code back to a name. Each index i has the code
 * of i+1 padded to three digits, so index 0 is "001" and index 71 is "072". getItems builds the
 * full list in index order through getName. The string overload of getName searches the same index
 * range, comparing each getCode result with the given code. The class holds no state, so its
 * static methods can be called in any order.
 */
package ru.brivoria.merc119util.fr;

/**
 * getName and getCode must share the same index numbering, because the code-to-name lookup links a
 * code to a name only through that shared index.
 */
public class FOIV {
    /**
     * Number of entries in both switch tables. getItems sizes its array from this value and the
     * code search loops up to it, so an entry beyond it would be neither listed nor found.
     */
    public static final int ITEMS_COUNT = 72;

    /**
     * Returns the name for index i. With showAll, the name is prefixed with its code in
     * parentheses, so index 6 gives "(007) " followed by its name. An index outside 0 to 71 has no
     * name: the default branch uses the number itself, and getCode falls back to the same number,
     * so getName(72, true) returns "(72) 72" and getName(-1, false) returns "-1".
     */
    public static String getName(int i, boolean showAll) {
        // Exactly one branch of the switch assigns this, the default included, so it is always set
        // before the showAll check.
        String s;
        switch (i) {
            // Listing default first does not change matching, because Java takes default only when
            // no case label equals i. The break keeps it from falling into case 0.
            default:
                s = Integer.toString(i);
                break;
            case 0:
                s = "Министерство внутренних дел Российской Федерации";
                break;
            case 1:
                s = "Министерство РФ по делам ГО, ЧС и ликвидации последствий стихийных бедствий";
                break;
            case 2:
                s = "Министерство иностранных дел Российской Федерации";
                break;
            case 3:
                s = "Федеральное агентство по делам СНГ, соотечественников, проживающих за рубежом";
                break;
            case 4:
                s = "Министерство обороны Российской Федерации";
                break;
            case 5:
                s = "Федеральная служба по военно-техническому сотрудничеству";
                break;
            case 6:
                s = "Федеральная служба по техническому и экспортному контролю";
                break;
            case 7:
                s = "Министерство юстиции Российской Федерации";
                break;
            case 8:
                s = "Федеральная служба исполнения наказаний";
                break;
            case 9:
                s = "Федеральная служба судебных приставов";
                break;
            case 10:
                s = "Государственная фельдъегерская служба Российской Федерации (федеральная служба)";
                break;
            case 11:
                s = "Служба внешней разведки Российской Федерации (федеральная служба)";
                break;
            case 12:
                s = "Федеральная служба безопасности Российской Федерации (федеральная служба)";
                break;
            case 13:
                s = "Федеральная служба войск национальной гвардии Российской Федерации (федеральная служба)";
                break;
            case 14:
                s = "Федеральная служба охраны Российской Федерации (федеральная служба)";
                break;
            case 15:
                s = "Федеральная служба по финансовому мониторингу (федеральная служба)";
                break;
            case 16:
                s = "Федеральное архивное агентство (федеральное агентство)";
                break;
            case 17:
                s = "Главное управление специальных программ Президента РФ (федеральное агентство)";
                break;
            case 18:
                s = "Управление делами Президента Российской Федерации (федеральное агентство)";
                break;
            case 19:
                s = "Министерство здравоохранения Российской Федерации";
                break;
            case 20:
                s = "Федеральная служба по надзору в сфере здравоохранения";
                break;
            case 21:
                s = "Министерство культуры Российской Федерации";
                break;
            case 22:
                s = "Министерство науки и высшего образования Российской Федерации";
                break;
            case 23:
                s = "Министерство природных ресурсов и экологии Российской Федерации";
                break;
            case 24:
                s = "Федеральная служба по гидрометеорологии и мониторингу окружающей среды";
                break;
            case 25:
                s = "Федеральная служба по надзору в сфере природопользования";
                break;
            case 26:
                s = "Федеральное агентство водных ресурсов";
                break;
            case 27:
                s = "Федеральное агентство лесного хозяйства";
                break;
            case 28:
                s = "Федеральное агентство по недропользованию";
                break;
            case 29:
                s = "Министерство промышленности и торговли Российской Федерации";
                break;
            case 30:
                s = "Федеральное агентство по техническому регулированию и метрологии";
                break;
            case 31:
                s = "Министерство просвещения Российской Федерации";
                break;
            case 32:
                s = "Министерство Российской Федерации по развитию Дальнего Востока и Арктики";
                break;
            case 33:
                s = "Министерство сельского хозяйства Российской Федерации";
                break;
            case 34:
                s = "Федеральная служба по ветеринарному и фитосанитарному надзору";
                break;
            case 35:
                s = "Федеральное агентство по рыболовству";
                break;
            case 36:
                s = "Министерство спорта Российской Федерации";
                break;
            case 37:
                s = "Министерство строительства и жилищно-коммунального хозяйства РФ";
                break;
            case 38:
                s = "Министерство транспорта Российской Федерации";
                break;
            case 39:
                s = "Федеральная служба по надзору в сфере транспорта";
                break;
            case 40:
                s = "Федеральное агентство воздушного транспорта";
                break;
            case 41:
                s = "Федеральное дорожное агентство";
                break;
            case 42:
                s = "Федеральное агентство железнодорожного транспорта";
                break;
            case 43:
                s = "Федеральное агентство морского и речного транспорта";
                break;
            case 44:
                s = "Министерство труда и социальной защиты Российской Федерации";
                break;
            case 45:
                s = "Федеральная служба по труду и занятости";
                break;
            case 46:
                s = "Министерство финансов Российской Федерации";
                break;
            case 47:
                s = "Федеральная налоговая служба";
                break;
            case 48:
                s = "Федеральная пробирная палата (федеральная служба)";
                break;
            case 49:
                s = "Федеральная служба по регулированию алкогольного рынка";
                break;
            case 50:
                s = "Федеральная таможенная служба";
                break;
            case 51:
                s = "Федеральное казначейство (федеральная служба)";
                break;
            case 52:
                s = "Федеральное агентство по управлению государственным имуществом";
                break;
            case 53:
                s = "Министерство цифрового развития, связи и массовых коммуникаций РФ";
                break;
            case 54:
                s = "Федеральная служба по надзору в сфере связи, инф. технологий и массовых коммуникаций";
                break;
            case 55:
                s = "Федеральное агентство по печати и массовым коммуникациям";
                break;
            case 56:
                s = "Федеральное агентство связи";
                break;
            case 57:
                s = "Министерство экономического развития Российской Федерации";
                break;
            case 58:
                s = "Федеральная служба по аккредитации";
                break;
            case 59:
                s = "Федеральная служба государственной статистики";
                break;
            case 60:
                s = "Федеральная служба по интеллектуальной собственности";
                break;
            case 61:
                s = "Федеральное агентство по туризму";
                break;
            case 62:
                s = "Министерство энергетики Российской Федерации";
                break;
            case 63:
                s = "Федеральная антимонопольная служба";
                break;
            case 64:
                s = "Федеральная служба государственной регистрации, кадастра и картографии";
                break;
            case 65:
                s = "Федеральная служба по надзору в сфере защиты прав потребителей и благополучия человека";
                break;
            case 66:
                s = "Федеральная служба по надзору в сфере образования и науки";
                break;
            case 67:
                s = "Федеральная служба по экологическому, технологическому и атомному надзору";
                break;
            case 68:
                s = "Федеральное агентство по государственным резервам";
                break;
            case 69:
                s = "Федеральное медико-биологическое агентство";
                break;
            case 70:
                s = "Федеральное агентство по делам молодежи";
                break;
            case 71:
                s = "Федеральное агентство по делам национальностей";
                break;
        }
        // The prefix costs a second switch lookup through getCode. Without showAll, the plain name
        // is returned.
        if (showAll)
            return "(" + getCode(i) + ") " + s;
        else return s;
    }

    /**
     * Gives the code for index i. For 0 to 71 it is i+1 written with three digits, so 9 gives
     * "010" and 71 gives "072". Any other index returns its plain decimal text with no padding,
     * such as "72" or "-5", which never equals one of the padded codes.
     */
    public static String getCode(int i) {
        switch (i) {
            // Uses the same fallback as the default branch in getName, so the two methods agree on
            // indexes outside the table.
            default:
                return Integer.toString(i);
            case 0:
                return "001";
            case 1:
                return "002";
            case 2:
                return "003";
            case 3:
                return "004";
            case 4:
                return "005";
            case 5:
                return "006";
            case 6:
                return "007";
            case 7:
                return "008";
            case 8:
                return "009";
            case 9:
                return "010";
            case 10:
                return "011";
            case 11:
                return "012";
            case 12:
                return "013";
            case 13:
                return "014";
            case 14:
                return "015";
            case 15:
                return "016";
            case 16:
                return "017";
            case 17:
                return "018";
            case 18:
                return "019";
            case 19:
                return "020";
            case 20:
                return "021";
            case 21:
                return "022";
            case 22:
                return "023";
            case 23:
                return "024";
            case 24:
                return "025";
            case 25:
                return "026";
            case 26:
                return "027";
            case 27:
                return "028";
            case 28:
                return "029";
            case 29:
                return "030";
            case 30:
                return "031";
            case 31:
                return "032";
            case 32:
                return "033";
            case 33:
                return "034";
            case 34:
                return "035";
            case 35:
                return "036";
            case 36:
                return "037";
            case 37:
                return "038";
            case 38:
                return "039";
            case 39:
                return "040";
            case 40:
                return "041";
            case 41:
                return "042";
            case 42:
                return "043";
            case 43:
                return "044";
            case 44:
                return "045";
            case 45:
                return "046";
            case 46:
                return "047";
            case 47:
                return "048";
            case 48:
                return "049";
            case 49:
                return "050";
            case 50:
                return "051";
            case 51:
                return "052";
            case 52:
                return "053";
            case 53:
                return "054";
            case 54:
                return "055";
            case 55:
                return "056";
            case 56:
                return "057";
            case 57:
                return "058";
            case 58:
                return "059";
            case 59:
                return "060";
            case 60:
                return "061";
            case 61:
                return "062";
            case 62:
                return "063";
            case 63:
                return "064";
            case 64:
                return "065";
            case 65:
                return "066";
            case 66:
                return "067";
            case 67:
                return "068";
            case 68:
                return "069";
            case 69:
                return "070";
            case 70:
                return "071";
            case 71:
                return "072";
        }
    }

    /**
     * Builds an array of every name in index order, so position p of the result belongs to index p
     * and to code getCode(p). With showAll, each entry carries its "(NNN) " prefix. A caller that
     * holds a position in this array can pass it to getCode to get the matching code.
     */
    public static String[] getItems(boolean showAll) {
        // A new array is created on each call, so a caller that changes one result does not affect
        // later calls.
        String[] s = new String[ITEMS_COUNT];
        for (int i = 0; i < ITEMS_COUNT; i++)
            s[i] = getName(i, showAll);
        return s;
    }

    /**
     * Looks up a name by its code string, so "003" gives the name of index 2. The comparison is an
     * exact string match, so "3" or " 003" find nothing. When nothing matches, the code itself is
     * returned unchanged, so unknown codes pass through as text. A null code matches nothing,
     * because String.equals returns false for null, and the method returns null.
     */
    public static String getName(String code, boolean showAll) {
        // The empty string marks "not found". This works because every name in the table is
        // non-empty, so a match always leaves s non-empty.
        String s = "";
        // A linear scan over all 72 indexes that calls getCode for each one, so a miss costs 72
        // switch lookups and string comparisons.
        for (int i = 0; i < ITEMS_COUNT; i++)
            if (getCode(i).equals(code)) {
                // showAll is passed through, so a match returns the same prefixed or plain form
                // that getItems would show for that index.
                s = getName(i, showAll);
                // Each index has its own code, so stopping at the first match loses nothing.
                break;
            }
        // A found name is never empty, so this branch is taken only when the loop found no match.
        if (s.isEmpty())
            return code;
        else return s;
    }
}
