/*
 * Maps a fixed index range, 0 to 250, onto Russian country and territory names and onto
 * three-digit code strings. It does this with two parallel switch tables keyed by the same index,
 * so position n in one belongs with position n in the other. getName(int, boolean) reads the name
 * table and, when asked, prefixes the code that getCode returns for the same index. getItems
 * builds a full display list by calling it once for every index, and getName(String, boolean) goes
 * the other way, scanning getCode across all indices to find a code and then formatting the name
 * at that position. All members are static and share only these constant tables, so no call order
 * is required.
 */
package ru.brivoria.merc119util.fr;

public class Country {

	/**
	 * Number of entries in each table and the length of the array getItems returns; it equals the
	 * 251 cases 0 through 250 in both switches. Adding or removing a country means editing both
	 * switches at the same index and this count together; otherwise getItems would either stop
	 * short of the last names or fill its tail with bare index numbers from the default branches.
	 */
	public static final int ITEMS_COUNT = 251;

	/**
	 * Returns the display name for a table position; with withNumeric set the result has the form
	 * "(code) name", e.g. index 1 gives "(036) Австралия", while index 1 with withNumeric false
	 * gives just "Австралия".
	 */
	public static String getName(int index, boolean withNumeric) {
		// Assigned by exactly one branch of the switch below, so it is always set before the
		// optional prefix step reads it.
		String ret;
		// Each case only assigns ret and breaks rather than returning, so every branch, default
		// included, still passes through the code prefix step after the switch.
		switch (index) {
		case 0:
			ret = "Абхазия";
			break;
		case 1:
			ret = "Австралия";
			break;
		case 2:
			ret = "Австрия";
			break;
		case 3:
			ret = "Азербайджан";
			break;
		case 4:
			ret = "Албания";
			break;
		case 5:
			ret = "Алжир";
			break;
		case 6:
			ret = "Американское самоа";
			break;
		case 7:
			ret = "Ангилья";
			break;
		case 8:
			ret = "Ангола";
			break;
		case 9:
			ret = "Андорра";
			break;
		case 10:
			ret = "Антарктида";
			break;
		case 11:
			ret = "Антигуа и барбуда";
			break;
		case 12:
			ret = "Аргентина";
			break;
		case 13:
			ret = "Армения";
			break;
		case 14:
			ret = "Аруба";
			break;
		case 15:
			ret = "Афганистан";
			break;
		case 16:
			ret = "Багамы";
			break;
		case 17:
			ret = "Бангладеш";
			break;
		case 18:
			ret = "Барбадос";
			break;
		case 19:
			ret = "Бахрейн";
			break;
		case 20:
			ret = "Беларусь";
			break;
		case 21:
			ret = "Белиз";
			break;
		case 22:
			ret = "Бельгия";
			break;
		case 23:
			ret = "Бенин";
			break;
		case 24:
			ret = "Бермуды";
			break;
		case 25:
			ret = "Болгария";
			break;
		case 26:
			ret = "Боливия";
			break;
		case 27:
			// Several names, such as this one, contain commas, and some contain parentheses, so a
			// list or a formatted "(code) name" string cannot be split on commas or on any
			// parenthesis except the leading one.
			ret = "Бонэйр, Синт-эстатиус и Саба";
			break;
		case 28:
			ret = "Босния и Герцеговина";
			break;
		case 29:
			ret = "Ботсвана";
			break;
		case 30:
			ret = "Бразилия";
			break;
		case 31:
			ret = "Британская территория в индийском океане";
			break;
		case 32:
			ret = "Бруней-даруссалам";
			break;
		case 33:
			ret = "Буркина-фасо";
			break;
		case 34:
			ret = "Бурунди";
			break;
		case 35:
			ret = "Бутан";
			break;
		case 36:
			ret = "Вануату";
			break;
		case 37:
			ret = "Венгрия";
			break;
		case 38:
			ret = "Венесуэла";
			break;
		case 39:
			ret = "Виргинские острова, Британские";
			break;
		case 40:
			ret = "Виргинские острова, США";
			break;
		case 41:
			ret = "Вьетнам";
			break;
		case 42:
			ret = "Габон";
			break;
		case 43:
			ret = "Гаити";
			break;
		case 44:
			ret = "Гайана";
			break;
		case 45:
			ret = "Гамбия";
			break;
		case 46:
			ret = "Гана";
			break;
		case 47:
			ret = "Гваделупа";
			break;
		case 48:
			ret = "Гватемала";
			break;
		case 49:
			ret = "Гвинея";
			break;
		case 50:
			ret = "Гвинея-Бисау";
			break;
		case 51:
			ret = "Германия";
			break;
		case 52:
			ret = "Гернси";
			break;
		case 53:
			ret = "Гибралтар";
			break;
		case 54:
			ret = "Гондурас";
			break;
		case 55:
			ret = "Гонконг";
			break;
		case 56:
			ret = "Гренада";
			break;
		case 57:
			ret = "Гренландия";
			break;
		case 58:
			ret = "Греция";
			break;
		case 59:
			ret = "Грузия";
			break;
		case 60:
			ret = "Гуам";
			break;
		case 61:
			ret = "Дания";
			break;
		case 62:
			ret = "Джерси";
			break;
		case 63:
			ret = "Джибути";
			break;
		case 64:
			ret = "Доминика";
			break;
		case 65:
			ret = "Доминиканская республика";
			break;
		case 66:
			ret = "Египет";
			break;
		case 67:
			ret = "Замбия";
			break;
		case 68:
			ret = "Западная сахара";
			break;
		case 69:
			ret = "Зимбабве";
			break;
		case 70:
			ret = "Израиль";
			break;
		case 71:
			ret = "Индия";
			break;
		case 72:
			ret = "Индонезия";
			break;
		case 73:
			ret = "Иордания";
			break;
		case 74:
			ret = "Ирак";
			break;
		case 75:
			ret = "Иран";
			break;
		case 76:
			ret = "Ирландия";
			break;
		case 77:
			ret = "Исландия";
			break;
		case 78:
			ret = "Испания";
			break;
		case 79:
			ret = "Италия";
			break;
		case 80:
			ret = "Йемен";
			break;
		case 81:
			ret = "Кабо-верде";
			break;
		case 82:
			ret = "Казахстан";
			break;
		case 83:
			ret = "Камбоджа";
			break;
		case 84:
			ret = "Камерун";
			break;
		case 85:
			ret = "Канада";
			break;
		case 86:
			ret = "Катар";
			break;
		case 87:
			ret = "Кения";
			break;
		case 88:
			ret = "Кипр";
			break;
		case 89:
			ret = "Киргизия";
			break;
		case 90:
			ret = "Кирибати";
			break;
		case 91:
			ret = "Китай";
			break;
		case 92:
			ret = "Кокосовые (Килинг) острова";
			break;
		case 93:
			ret = "Колумбия";
			break;
		case 94:
			ret = "Коморы";
			break;
		case 95:
			ret = "Конго";
			break;
		case 96:
			ret = "Конго, Демократическая республика";
			break;
		case 97:
			ret = "Корея, Народно-Демократическая Республика";
			break;
		case 98:
			ret = "Корея, Республика";
			break;
		case 99:
			ret = "Коста-рика";
			break;
		case 100:
			ret = "Кот д’ивуар";
			break;
		case 101:
			ret = "Куба";
			break;
		case 102:
			ret = "Кувейт";
			break;
		case 103:
			ret = "Кюрасао";
			break;
		case 104:
			ret = "Лаосская Народно-Демократическая Республика";
			break;
		case 105:
			ret = "Латвия";
			break;
		case 106:
			ret = "Лесото";
			break;
		case 107:
			ret = "Либерия";
			break;
		case 108:
			ret = "Ливан";
			break;
		case 109:
			ret = "Ливия";
			break;
		case 110:
			ret = "Литва";
			break;
		case 111:
			ret = "Лихтенштейн";
			break;
		case 112:
			ret = "Люксембург";
			break;
		case 113:
			ret = "Маврикий";
			break;
		case 114:
			ret = "Мавритания";
			break;
		case 115:
			ret = "Мадагаскар";
			break;
		case 116:
			ret = "Майотта";
			break;
		case 117:
			ret = "Макао";
			break;
		case 118:
			ret = "Малави";
			break;
		case 119:
			ret = "Малайзия";
			break;
		case 120:
			ret = "Мали";
			break;
		case 121:
			ret = "Малые тихоокеанские отдаленные острова соединенных штатов";
			break;
		case 122:
			ret = "Мальдивы";
			break;
		case 123:
			ret = "Мальта";
			break;
		case 124:
			ret = "Марокко";
			break;
		case 125:
			ret = "Мартиника";
			break;
		case 126:
			ret = "Маршалловы острова";
			break;
		case 127:
			ret = "Мексика";
			break;
		case 128:
			ret = "Микронезия, Федеративные штаты";
			break;
		case 129:
			ret = "Мозамбик";
			break;
		case 130:
			ret = "Молдова";
			break;
		case 131:
			ret = "Монако";
			break;
		case 132:
			ret = "Монголия";
			break;
		case 133:
			ret = "Монтсеррат";
			break;
		case 134:
			ret = "Мьянма";
			break;
		case 135:
			ret = "Намибия";
			break;
		case 136:
			ret = "Науру";
			break;
		case 137:
			ret = "Непал";
			break;
		case 138:
			ret = "Нигер";
			break;
		case 139:
			ret = "Нигерия";
			break;
		case 140:
			ret = "Нидерланды";
			break;
		case 141:
			ret = "Никарагуа";
			break;
		case 142:
			ret = "Ниуэ";
			break;
		case 143:
			ret = "Новая зеландия";
			break;
		case 144:
			ret = "Новая каледония";
			break;
		case 145:
			ret = "Норвегия";
			break;
		case 146:
			ret = "Объединенные Арабские Эмираты";
			break;
		case 147:
			ret = "Оман";
			break;
		case 148:
			ret = "Остров Буве";
			break;
		case 149:
			ret = "Остров Мэн";
			break;
		case 150:
			ret = "Остров Норфолк";
			break;
		case 151:
			ret = "Остров Рождества";
			break;
		case 152:
			ret = "Остров Херд и острова Макдональд";
			break;
		case 153:
			ret = "Острова Кайман";
			break;
		case 154:
			ret = "Острова Кука";
			break;
		case 155:
			ret = "Острова Теркс и Кайкос";
			break;
		case 156:
			ret = "Пакистан";
			break;
		case 157:
			ret = "Палау";
			break;
		case 158:
			ret = "Палестинская территория, оккупированная";
			break;
		case 159:
			ret = "Панама";
			break;
		case 160:
			ret = "Папский престол (государство\u00a0— город Ватикан)";
			break;
		case 161:
			ret = "Папуа-новая гвинея";
			break;
		case 162:
			ret = "Парагвай";
			break;
		case 163:
			ret = "Перу";
			break;
		case 164:
			ret = "Питкерн";
			break;
		case 165:
			ret = "Польша";
			break;
		case 166:
			ret = "Португалия";
			break;
		case 167:
			ret = "Пуэрто-рико";
			break;
		case 168:
			ret = "Республика Македония";
			break;
		case 169:
			ret = "Реюньон";
			break;
		case 170:
			ret = "Россия";
			break;
		case 171:
			ret = "Руанда";
			break;
		case 172:
			ret = "Румыния";
			break;
		case 173:
			ret = "Самоа";
			break;
		case 174:
			ret = "Сан-марино";
			break;
		case 175:
			ret = "Сан-томе и Принсипи";
			break;
		case 176:
			ret = "Саудовская Аравия";
			break;
		case 177:
			ret = "Свазиленд";
			break;
		case 178:
			ret = "Святая Елена, Остров Вознесения, Тристан-Да-Кунья";
			break;
		case 179:
			ret = "Северные марианские острова";
			break;
		case 180:
			ret = "Сейшелы";
			break;
		case 181:
			ret = "Сен-бартелеми";
			break;
		case 182:
			// This name is a prefix of the next entry's name, so any lookup by name that uses
			// startsWith or partial matching would stop here instead of at index 183.
			ret = "Сен-мартен";
			break;
		case 183:
			ret = "Сен-мартен (нидерландская часть)";
			break;
		case 184:
			ret = "Сен-пьер и микелон";
			break;
		case 185:
			ret = "Сенегал";
			break;
		case 186:
			ret = "Сент-винсент и Гренадины";
			break;
		case 187:
			ret = "Сент-китс и Невис";
			break;
		case 188:
			ret = "Сент-люсия";
			break;
		case 189:
			ret = "Сербия";
			break;
		case 190:
			ret = "Сингапур";
			break;
		case 191:
			ret = "Сирийская Арабская Республика";
			break;
		case 192:
			ret = "Словакия";
			break;
		case 193:
			ret = "Словения";
			break;
		case 194:
			ret = "Соединенное Королевство";
			break;
		case 195:
			ret = "Соломоновы Острова";
			break;
		case 196:
			ret = "Сомали";
			break;
		case 197:
			ret = "Судан";
			break;
		case 198:
			ret = "Суринам";
			break;
		case 199:
			ret = "США";
			break;
		case 200:
			ret = "Сьерра-леоне";
			break;
		case 201:
			ret = "Таджикистан";
			break;
		case 202:
			ret = "Таиланд";
			break;
		case 203:
			ret = "Тайвань (Китай)";
			break;
		case 204:
			ret = "Танзания";
			break;
		case 205:
			ret = "Тимор-лесте";
			break;
		case 206:
			ret = "Того";
			break;
		case 207:
			ret = "Токелау";
			break;
		case 208:
			ret = "Тонга";
			break;
		case 209:
			ret = "Тринидад и Тобаго";
			break;
		case 210:
			ret = "Тувалу";
			break;
		case 211:
			ret = "Тунис";
			break;
		case 212:
			ret = "Туркмения";
			break;
		case 213:
			ret = "Турция";
			break;
		case 214:
			ret = "Уганда";
			break;
		case 215:
			ret = "Узбекистан";
			break;
		case 216:
			ret = "Украина";
			break;
		case 217:
			ret = "Уоллис и Футуна";
			break;
		case 218:
			ret = "Уругвай";
			break;
		case 219:
			ret = "Фарерские острова";
			break;
		case 220:
			ret = "Фиджи";
			break;
		case 221:
			ret = "Филиппины";
			break;
		case 222:
			ret = "Финляндия";
			break;
		case 223:
			ret = "Фолклендские острова (Мальвинские)";
			break;
		case 224:
			ret = "Франция";
			break;
		case 225:
			ret = "Французская гвиана";
			break;
		case 226:
			ret = "Французская полинезия";
			break;
		case 227:
			ret = "Французские южные территории";
			break;
		case 228:
			ret = "Хорватия";
			break;
		case 229:
			ret = "Центрально-африканская Республика";
			break;
		case 230:
			ret = "Чад";
			break;
		case 231:
			ret = "Черногория";
			break;
		case 232:
			ret = "Чешская республика";
			break;
		case 233:
			ret = "Чили";
			break;
		case 234:
			ret = "Швейцария";
			break;
		case 235:
			ret = "Швеция";
			break;
		case 236:
			ret = "Шпицберген и Ян Майен";
			break;
		case 237:
			ret = "Шри-ланка";
			break;
		case 238:
			ret = "Эквадор";
			break;
		case 239:
			ret = "Экваториальная гвинея";
			break;
		case 240:
			ret = "Эландские острова";
			break;
		case 241:
			ret = "Эль-сальвадор";
			break;
		case 242:
			ret = "Эритрея";
			break;
		case 243:
			ret = "Эстония";
			break;
		case 244:
			ret = "Эфиопия";
			break;
		case 245:
			ret = "Южная африка";
			break;
		case 246:
			ret = "Южная джорджия и южные сандвичевы острова";
			break;
		case 247:
			ret = "Южная осетия";
			break;
		case 248:
			ret = "Южный судан";
			break;
		case 249:
			ret = "Ямайка";
			break;
		case 250:
			ret = "Япония";
			break;
		// Any index outside 0 to 250, negatives included, yields its own decimal text instead of
		// throwing; with withNumeric this becomes for example "(300) 300", because getCode falls
		// back the same way.
		default:
			ret = Integer.toString(index);
		}
		// getCode is called with the same index, and that shared index is the only link between a
		// name and its code; reordering cases in only one of the two switches would silently
		// attach wrong codes to names. The code is placed first and closed by the first ")", so it
		// can be recovered from the front even when the name itself contains parentheses.
		if (withNumeric)
			ret = "(" + getCode(index) + ") " + ret;
		// The result is never null and never empty, since every name and every fallback string has
		// at least one character.
		return ret;
	}
	
	/**
	 * Returns the code string for a table position; each in-range case returns three digits with
	 * leading zeros kept, e.g. index 4 returns "008". Callers must therefore compare codes as
	 * strings, or pad them back to three digits, since parsing "008" to a number and printing it
	 * gives "8".
	 */
	public static String getCode(int index) {
		switch (index) {
		case 0:
			return "895";
		case 1:
			return "036";
		case 2:
			return "040";
		case 3:
			return "031";
		case 4:
			return "008";
		case 5:
			return "012";
		case 6:
			return "016";
		case 7:
			return "660";
		case 8:
			return "024";
		case 9:
			return "020";
		case 10:
			return "010";
		case 11:
			return "028";
		case 12:
			return "032";
		case 13:
			return "051";
		case 14:
			return "533";
		case 15:
			return "004";
		case 16:
			return "044";
		case 17:
			return "050";
		case 18:
			return "052";
		case 19:
			return "048";
		case 20:
			return "112";
		case 21:
			return "084";
		case 22:
			return "056";
		case 23:
			return "204";
		case 24:
			return "060";
		case 25:
			return "100";
		case 26:
			return "068";
		case 27:
			return "535";
		case 28:
			return "070";
		case 29:
			return "072";
		case 30:
			return "076";
		case 31:
			return "086";
		case 32:
			return "096";
		case 33:
			return "854";
		case 34:
			return "108";
		case 35:
			return "064";
		case 36:
			return "548";
		case 37:
			return "348";
		case 38:
			return "862";
		case 39:
			return "092";
		case 40:
			return "850";
		case 41:
			return "704";
		case 42:
			return "266";
		case 43:
			return "332";
		case 44:
			return "328";
		case 45:
			return "270";
		case 46:
			return "288";
		case 47:
			return "312";
		case 48:
			return "320";
		case 49:
			return "324";
		case 50:
			return "624";
		case 51:
			return "276";
		case 52:
			return "831";
		case 53:
			return "292";
		case 54:
			return "340";
		case 55:
			return "344";
		case 56:
			return "308";
		case 57:
			return "304";
		case 58:
			return "300";
		case 59:
			return "268";
		case 60:
			return "316";
		case 61:
			return "208";
		case 62:
			return "832";
		case 63:
			return "262";
		case 64:
			return "212";
		case 65:
			return "214";
		case 66:
			return "818";
		case 67:
			return "894";
		case 68:
			return "732";
		case 69:
			return "716";
		case 70:
			return "376";
		case 71:
			return "356";
		case 72:
			return "360";
		case 73:
			return "400";
		case 74:
			return "368";
		case 75:
			return "364";
		case 76:
			return "372";
		case 77:
			return "352";
		case 78:
			return "724";
		case 79:
			return "380";
		case 80:
			return "887";
		case 81:
			return "132";
		case 82:
			return "398";
		case 83:
			return "116";
		case 84:
			return "120";
		case 85:
			return "124";
		case 86:
			return "634";
		case 87:
			return "404";
		case 88:
			return "196";
		case 89:
			return "417";
		case 90:
			return "296";
		case 91:
			return "156";
		case 92:
			return "166";
		case 93:
			return "170";
		case 94:
			return "174";
		case 95:
			return "178";
		case 96:
			return "180";
		case 97:
			return "408";
		case 98:
			return "410";
		case 99:
			return "188";
		case 100:
			return "384";
		case 101:
			return "192";
		case 102:
			return "414";
		case 103:
			return "531";
		case 104:
			return "418";
		case 105:
			return "428";
		case 106:
			return "426";
		case 107:
			return "430";
		case 108:
			return "422";
		case 109:
			return "434";
		case 110:
			return "440";
		case 111:
			return "438";
		case 112:
			return "442";
		case 113:
			return "480";
		case 114:
			return "478";
		case 115:
			return "450";
		case 116:
			return "175";
		case 117:
			return "446";
		case 118:
			return "454";
		case 119:
			return "458";
		case 120:
			return "466";
		case 121:
			return "581";
		case 122:
			return "462";
		case 123:
			return "470";
		case 124:
			return "504";
		case 125:
			return "474";
		case 126:
			return "584";
		case 127:
			return "484";
		case 128:
			return "583";
		case 129:
			return "508";
		case 130:
			return "498";
		case 131:
			return "492";
		case 132:
			return "496";
		case 133:
			return "500";
		case 134:
			return "104";
		case 135:
			return "516";
		case 136:
			return "520";
		case 137:
			return "524";
		case 138:
			return "562";
		case 139:
			return "566";
		case 140:
			return "528";
		case 141:
			return "558";
		case 142:
			return "570";
		case 143:
			return "554";
		case 144:
			return "540";
		case 145:
			return "578";
		case 146:
			return "784";
		case 147:
			return "512";
		case 148:
			return "074";
		case 149:
			return "833";
		case 150:
			return "574";
		case 151:
			return "162";
		case 152:
			return "334";
		case 153:
			return "136";
		case 154:
			return "184";
		case 155:
			return "796";
		case 156:
			return "586";
		case 157:
			return "585";
		case 158:
			return "275";
		case 159:
			return "591";
		case 160:
			return "336";
		case 161:
			return "598";
		case 162:
			return "600";
		case 163:
			return "604";
		case 164:
			return "612";
		case 165:
			return "616";
		case 166:
			return "620";
		case 167:
			return "630";
		case 168:
			return "807";
		case 169:
			return "638";
		case 170:
			return "643";
		case 171:
			return "646";
		case 172:
			return "642";
		case 173:
			return "882";
		case 174:
			return "674";
		case 175:
			return "678";
		case 176:
			return "682";
		case 177:
			return "748";
		case 178:
			return "654";
		case 179:
			return "580";
		case 180:
			return "690";
		case 181:
			return "652";
		case 182:
			return "663";
		case 183:
			return "534";
		case 184:
			return "666";
		case 185:
			return "686";
		case 186:
			return "670";
		case 187:
			return "659";
		case 188:
			return "662";
		case 189:
			return "688";
		case 190:
			return "702";
		case 191:
			return "760";
		case 192:
			return "703";
		case 193:
			return "705";
		case 194:
			return "826";
		case 195:
			return "090";
		case 196:
			return "706";
		case 197:
			return "729";
		case 198:
			return "740";
		case 199:
			return "840";
		case 200:
			return "694";
		case 201:
			return "762";
		case 202:
			return "764";
		case 203:
			return "158";
		case 204:
			return "834";
		case 205:
			return "626";
		case 206:
			return "768";
		case 207:
			return "772";
		case 208:
			return "776";
		case 209:
			return "780";
		case 210:
			return "798";
		case 211:
			return "788";
		case 212:
			return "795";
		case 213:
			return "792";
		case 214:
			return "800";
		case 215:
			return "860";
		case 216:
			return "804";
		case 217:
			return "876";
		case 218:
			return "858";
		case 219:
			return "234";
		case 220:
			return "242";
		case 221:
			return "608";
		case 222:
			return "246";
		case 223:
			return "238";
		case 224:
			return "250";
		case 225:
			return "254";
		case 226:
			return "258";
		case 227:
			return "260";
		case 228:
			return "191";
		case 229:
			return "140";
		case 230:
			return "148";
		case 231:
			return "499";
		case 232:
			return "203";
		case 233:
			return "152";
		case 234:
			return "756";
		case 235:
			return "752";
		case 236:
			return "744";
		case 237:
			return "144";
		case 238:
			return "218";
		case 239:
			return "226";
		case 240:
			return "248";
		case 241:
			return "222";
		case 242:
			return "232";
		case 243:
			return "233";
		case 244:
			return "231";
		case 245:
			return "710";
		case 246:
			return "239";
		case 247:
			return "896";
		case 248:
			return "728";
		case 249:
			return "388";
		case 250:
			return "392";
		// Out-of-range indices give the unpadded index text, e.g. 251 returns "251", which has the
		// same shape as a real table code even though it matches no entry.
		default:
			return Integer.toString(index);
		}
	}

	/**
	 * Builds every name in index order, so an element's position in the array is also the index to
	 * pass to getCode or to getName(int, boolean); e.g. element 0 becomes "(895) Абхазия" when
	 * withNumeric is true and "Абхазия" when it is false.
	 */
	public static String[] getItems(boolean withNumeric) {
		// A fresh array is built on each call, so a caller may modify it without affecting later
		// calls.
		String[] ret = new String[ITEMS_COUNT];
		// The loop stops at ITEMS_COUNT, not at the last switch case, which is why that constant
		// must stay equal to the number of cases.
		for (int i = 0; i < ITEMS_COUNT; ++i) {
			// Each element gets the same formatting as a single getName call, including the
			// optional code prefix.
			ret[i] = getName(i, withNumeric);
		}
		return ret;
	}

	/**
	 * Reverse lookup: finds the entry whose code string equals code exactly and formats it as
	 * getName(int, boolean) would. Matching uses String.equals, so "36" does not find index 1,
	 * whose code is "036", and a null code matches nothing because equals(null) is false.
	 */
	public static String getName(String code, boolean withNumeric) {
		// The empty string marks "not found"; no table name is empty, so any hit replaces it and
		// the later isEmpty test can tell the two cases apart.
		String ret = "";
		for (int i = 0; i < ITEMS_COUNT; ++i) {
			// Linear scan over all 251 entries that calls getCode each time; the break keeps the
			// lowest index whose code matches, so if two entries ever shared a code the later one
			// could not be reached this way.
			if (getCode(i).equals(code)) {
				ret = getName(i, withNumeric);
				break;
			}
		}
		// When nothing matched, the input code is returned unchanged and without the parenthesised
		// prefix even if withNumeric is true, e.g. "999" gives "999" and null gives null, so
		// callers cannot tell a miss from a name by the format of the result alone.
		return ret.isEmpty() ? code : ret;
	}

}
