/*
 * Converts a re-registration report reason code to and from lists of reason descriptions, one bit
 * per reason. The two parallel arrays pair each bit number with its description. The list methods
 * build Reason objects from those arrays, and the static helpers read, set, clear or assemble the
 * integer code with shifts.
 */
package ru.brivoria.merc119util.fr;

import java.util.ArrayList;

public class FNReregReasons {
    /**
     * The constructor is package-private and there are no setters, so code outside the package
     * gets Reason objects only from getItems.
     */
    public static class Reason{
        //номер бита отчета о перерегистрации(0-21, 31)
        private int bitNum;
        //описание
        private String name;

        public int getBitNum() {
            return bitNum;
        }

        public String getName() {
            return name;
        }

        Reason(int bitNum, String name) {
            this.bitNum = bitNum;
            this.name = name;
        }
    }

    /**
     * Entry i here and entry i in names describe the same reason, so both arrays need the same
     * length (23) and order; bits 22 to 30 have no entry.
     */
    private static int[] bits = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 31};

    private static String[] names = new String[] {
            "Замена фискального накопителя", "Замена оператора фискальных данных",
            "Изменение наименования пользователя ККТ", "Изменение адреса и(или) места установки ККТ",
            "Перевод ККТ из автономного режима в режим передачи данных", "Перевод ККТ из режима передачи данных в автономный режим",
            "Изменение версии модели ККТ", "Изменение перечня систем налогообложения", "Изменение номера автоматического устройства",
            "Перевод ККТ из автоматического режима в неавтоматический режим", "Перевод ККТ из неавтоматического режима в автоматический режим",
            "Перевод ККТ в режим, позволяющий формировать БСО", "Перевод ККТ в режим, не позволяющий формировать БСО",
            "Перевод ККТ из режима расчетов в сети Интернет", "Перевод ККТ в режим расчетов в сети Интернет",
            "Перевод ККТ в режим, не позволяющий оказывать услуги платежного агента", "Перевод ККТ в режим, позволяющий оказывать услуги платежного агента",
            "Перевод ККТ в режим, не позволяющий применять ККТ для азартных игр", "Перевод ККТ в режим, позволяющий применять ККТ для азартных игр",
            "Перевод ККТ в режим, не позволяющий применять ККТ для лотерей", "Перевод ККТ в режим, позволяющий применять ККТ для лотерей",
            "Изменение версии ФФД", "Иные причины"
    };

    //получить список всех причин (для вывода в ListBox)
    public static ArrayList<Reason> getItems() {
        ArrayList<Reason> res = new ArrayList<>();
        // Returns all 23 reasons in bit order, whatever the code.
        for (int i = 0; i < bits.length; i++)
            res.add(new Reason(bits[i], names[i]));
        return res;
    }


    //получить список причин на основе кода отчета о перерегистрации(для вывода в ListBox)
    public static ArrayList<Reason> getItems(int reasonCode) {
        ArrayList<Reason> res = new ArrayList<>();
        for (int i = 0; i < bits.length; i++)
            if ((reasonCode >> bits[i] & 1) == 1)
                res.add(new Reason(bits[i], names[i]));
        return res;
    }

    //получить код отчета о перерегистрации из набора причин
    public static int calcReasonCode(ArrayList<Integer> checked) {
        if (checked == null)
            return 0x0;
        int res = 0;
        // For example, [0, 2] gives 5. Duplicates change nothing, and a null element throws
        // NullPointerException on unboxing.
        for (Integer b: checked)
            res |= (1 << b);
        return res;
    }

    //проверить установлена ли причина
    public static boolean reasonIsChecked(int bitNum, int reasonCode) {
        return ((reasonCode >> bitNum) & 1) == 1;
    }

    //изменить код причин
    public static int setReasonChecked(int bitNum, boolean checked, int reasonCode) {
        // Assigning to reasonCode changes only the local copy, so callers must use the returned
        // value; for example, clearing bit 2 of 0x7 gives 0x3.
        if (checked)
            return (reasonCode |= (1 << bitNum));
        else
            return (reasonCode &= ~(1 << bitNum));
    }

}
