/*
 * Stand-in for the fiscal register (KKT), a device that is not rebuilt here. It is written only from
 * what the app's own driver (package fr) sends and what the driver and KKTHelper read back: a
 * small TCP server on 127.0.0.1 where each message, both ways, is a 4-byte big-endian length and a
 * UTF-8 JSON text. Each connection is one operation of several commands, served on its own thread.
 * It keeps the state that a register keeps: users and connection password (its configuration
 * files), session, clock, shift, open receipt, fiscal documents, registrations, marking-code checks,
 * files.
 */
package stub.kkt;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KktStandIn {
    private static final Charset UTF8 = StandardCharsets.UTF_8, CP1251 = Charset.forName("windows-1251");
    private static final int BAD = 1, AUTH = 2, STATE = 3, NO_FILE = 103;
    private static final String USERS = "/base/cfg/users.cfg", SERVERS = "/base/cfg/servers.cfg",
            SYS = "/base/sys/sys.cfg", JOURNAL = "/base/jnl/jprod.dbf";
    private static final String FN_NUM = "9999000000000001", PROGRAM_VER = "1.0.0",
            PROGRAM_DATE = "2025-10-01T00:00:00", PROTOCOL = "1.0";
    private static final int MAX_ITEMS = 100, BASE_SIZE = 16 << 20, EXT_SIZE = 64 << 20;
    private static final int[] RATES = {-1, 20, 10, 20, 10, 0, 0, 5, 7, 5, 7};   // by taxCode
    private static final String[] TYPES = {"Приход", "Возврат прихода", "Расход", "Возврат расхода",
            "Коррекция прихода", "Коррекция расхода", "Коррекция возврата прихода", "Коррекция возврата расхода"};
    private static final String[] PAY = {"cash", "ecash", "prepayment", "credit", "consideration"};

    // The configuration files the parameter screens read and write; tcp.port is the listening port.
    private static final String CONFIG = """
        {"/base/cfg/headers.cfg": {"headers": {"head": "ООО «Ромашка»", "tile": "Спасибо за покупку!"}},
         "/base/cfg/net.cfg": {"netcfg": {"cur": 0,
            "eth": {"ip": "127.0.0.1", "mask": "255.0.0.0", "gate": "127.0.0.1", "dns": "127.0.0.1", "dhcp": false},
            "rndis": {"ip": "127.0.0.1", "mask": "255.0.0.0", "gate": "127.0.0.1", "dns": "127.0.0.1", "dhcp": false},
            "ap": [{"ssid": "kkt", "pasw": "12345678", "ip": "127.0.0.1", "mask": "255.0.0.0",
                    "gate": "127.0.0.1", "dns": "127.0.0.1", "dhcp": true}]}},
         "/base/cfg/ofd.cfg": {"ofd": {"url_ofd": "127.0.0.1", "port_ofd": 7777, "timer_ofd": 12,
            "url_oism": "127.0.0.1", "port_oism": 7778, "timer_oism": 12,
            "url_okp": "127.0.0.1", "port_okp": 7779, "timer_okp": 12}},
         "/base/cfg/options.cfg": {"options": {"opt": [5, 5, 5, 0, 1, 1, 2, 1, 6, 2, 2, 200, 0, 1, 1, 0, 200, 0]}},
         "/base/cfg/servers.cfg": {"servers": {"password": "Mercury", "tcp": {"port": %d, "use": true},
            "websocket": {"port": 49153, "use": true}, "http": {"port": 8082, "use": true}}},
         "/base/cfg/users.cfg": {"users": [{"num": 0, "login": "admin", "name": "Администратор", "pasw": "22"},
            {"num": 1, "login": "cashier1", "name": "Кассир 1", "pasw": "1"}]},
         "/base/sys/sys.cfg": {"mac": "02:00:00:00:00:01", "num": "0000000001"}}
        """;
    // The registration the register holds when it starts (an offline one, so the CRPT report can be made).
    private static final String REGISTRATION = """
        {"owner": {"name": "ООО «Ромашка»", "inn": "1234567894"}, "taxSystem": [0, 1],
         "kkt": {"regNum": "0000000001012345", "address": "г. Москва, ул. Тестовая, д. 1", "location": "Торговый зал",
            "mode": {"encryptData": false, "offline": true, "ASBSO": false, "automat": false, "printer": false,
                     "forService": false, "forInternet": false, "forExcisableGoods": false, "forGambling": false,
                     "forLottery": false, "forMarkedGoods": true, "forLombard": false, "forInsurance": false}},
         "ofd": {"name": "", "inn": ""}}
        """;

    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final String fnExpiry;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> regs = new ArrayList<>(), docs = new ArrayList<>(), notices = new ArrayList<>();
    private final List<JSONObject> items = new ArrayList<>();     // the open (or last) receipt
    private final List<Object[]> journal = new ArrayList<>();    // rows of the journal DBF
    private final List<String> marks = new ArrayList<>();        // accepted marking codes
    private JSONObject mark;                                     // the marking code being checked
    private long clockOffset, shiftOpened, cash, bring, withdraw, checkSum;
    private long[][] shiftTotals = new long[8][6], fnTotals = new long[8][6];   // per receipt type: PAY sums, count
    private int fnStatus, shiftNum, shiftChecks, checkStatus, checkType, noticeNum;  // checkStatus 0 none, 1 open, 2 not printed
    private boolean shiftOpen, checkPrint;
    private String checkCashier = "";

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private KktStandIn(ServerSocket server) throws Exception {
        this.server = server;
        fnExpiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 365 * 86400000L));
        JSONObject config = new JSONObject(String.format(CONFIG, server.getLocalPort()));
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String path = it.next();
            files.put(path, config.getJSONObject(path).toString().getBytes(UTF8));
        }
        register(new JSONObject(REGISTRATION).put("dateTime", now()));
        writeJournal();
    }

    public static KktStandIn start(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        KktStandIn kkt;
        try {
            kkt = new KktStandIn(socket);
        } catch (Exception e) {
            socket.close();
            throw new IOException(e);
        }
        Thread t = new Thread(kkt::accept, "kkt-stand-in");
        t.setDaemon(true);
        t.start();
        return kkt;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        KktStandIn kkt = start(args.length > 0 ? Integer.parseInt(args[0]) : 49152);
        System.out.println(kkt.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        try {
            while (true) {
                Socket c = server.accept();
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // close() was called
        }
    }

    private void serve(Socket socket) {
        String[] session = {null};   // the authHash this connection's session expects
        try (Socket c = socket; OutputStream out = c.getOutputStream();
             DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()))) {
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject answer;
                try {
                    answer = handle(new JSONObject(new String(body, UTF8)), session);
                } catch (Refusal r) {
                    answer = new JSONObject().put("result", r.code).put("description", r.getMessage());
                } catch (Exception e) {
                    answer = new JSONObject().put("result", BAD).put("description", String.valueOf(e.getMessage()));
                }
                byte[] b = answer.toString().getBytes(UTF8);
                out.write(ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array());
                out.flush();
            }
        } catch (IOException | JSONException e) {
            // the driver has closed the connection
        }
    }

    private synchronized JSONObject handle(JSONObject q, String[] session) throws Exception {
        String cmd = q.optString("command");
        JSONObject a = new JSONObject().put("result", 0).put("description", "");
        if (cmd.equals("OpenSession")) {
            session[0] = null;
            JSONObject user = null;
            JSONArray users = cfg(USERS).optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++)
                if (users.getJSONObject(i).optString("login").equals(q.optString("login"))) user = users.getJSONObject(i);
            JSONObject servers = cfg(SERVERS).optJSONObject("servers");
            need(user != null && servers != null && servers.optString("password").equals(q.optString("connectionPassword")),
                    AUTH, "Неверный логин или пароль подключения");
            String key = String.format("%016x", random.nextLong());
            session[0] = hex(MessageDigest.getInstance("SHA-256").digest((q.optString("login") + user.optString("pasw") + key).getBytes(UTF8)));
            return a.put("sessionKey", key).put("protocolVer", PROTOCOL);
        }
        need(session[0] != null && session[0].equals(q.optString("authHash")), AUTH, "Сессия не открыта или неверный ключ авторизации");
        if (cmd.equals("CloseSession") || q.optBoolean("closeSession")) session[0] = null;
        switch (cmd) {
            case "CloseSession", "Print", "Beep", "OpenBox", "ResetKkt" -> {
            }
            case "GetCommonInfo" -> {
                JSONObject sys = cfg(SYS);
                a.put("model", "Тестовая ККТ").put("kktNum", sys.optString("num")).put("fnNum", FN_NUM)
                        .put("ffdFnVer", "1.2").put("ffdKktVer", "1.2").put("ffdTotalVer", "1.2").put("mac", sys.optString("mac"))
                        .put("programVer", PROGRAM_VER).put("programDate", PROGRAM_DATE).put("protocolVer", PROTOCOL)
                        .put("dateTime", now()).put("crc", Long.toHexString(crc(PROGRAM_VER + PROGRAM_DATE)))
                        .put("cpl", new JSONArray().put(48).put(64)).put("dpl", 576)
                        .put("maxGoodsSum", 9999999999L).put("maxCheckSum", 9999999999L).put("maxGoodsQty", MAX_ITEMS)
                        .put("wifi", new JSONObject().put("status", 1).put("build", "1").put("ver", "1.0").put("mac", sys.optString("mac")));
            }
            case "GetStatus" -> status(a);
            case "GetDateTime" -> a.put("dateTime", now());
            case "SetDateTime" -> clockOffset = format().parse(q.getString("dateTime")).getTime() - System.currentTimeMillis();
            case "GetRegistrationInfo" -> {
                int n = q.optInt("number");
                need(n >= 0 && n <= regs.size(), STATE, "В ФН нет регистрации №" + n);
                a.put("isRegistered", !regs.isEmpty());
                if (!regs.isEmpty()) a.put("registrationInfo", regs.get((n == 0 ? regs.size() : n) - 1));
            }
            case "RegisterKKT" -> fd(a.put("fnNum", FN_NUM), register(q));
            case "OpenShift" -> {
                need(fnStatus == 1, STATE, "ФН не в фискальном режиме");
                need(!shiftOpen, STATE, "Смена уже открыта");
                shiftOpen = true;
                shiftNum++;
                shiftChecks = 0;
                shiftOpened = now0();
                bring = withdraw = 0;
                shiftTotals = new long[8][6];
                fd(a.put("shiftNum", shiftNum), doc("Отчет об открытии смены", 1038, "Номер смены", shiftNum, 1021, "Кассир", cashier(q)));
            }
            case "CloseShift" -> {
                need(shiftOpen, STATE, "Смена не открыта");
                need(checkStatus != 1, STATE, "Открыт чек");
                shiftOpen = false;
                fd(a.put("shiftNum", shiftNum), doc("Отчет о закрытии смены", 1038, "Номер смены", shiftNum,
                        1021, "Кассир", cashier(q), 1118, "Чеков за смену", shiftChecks, 0, "Наличных в денежном ящике", money(cash)));
            }
            case "BringMoney", "WithdrawMoney" -> {
                long sum = q.optLong("cash");
                boolean bringing = cmd.equals("BringMoney");
                need(shiftOpen, STATE, "Смена не открыта");
                need(sum > 0, BAD, "Неверная сумма");
                need(bringing || sum <= cash, STATE, "Недостаточно наличных в денежном ящике");
                cash += bringing ? sum : -sum;
                if (bringing) bring += sum;
                else withdraw += sum;
            }
            case "OpenCheck" -> {
                int type = q.optInt("checkType");
                need(fnStatus == 1, STATE, "ФН не в фискальном режиме");
                need(shiftOpen, STATE, "Смена не открыта");
                need(!expired(), STATE, "Смена превысила 24 часа");
                need(checkStatus != 1, STATE, "Чек уже открыт");
                need(type >= 0 && type < 8, BAD, "Неверный тип чека");
                checkStatus = 1;
                checkType = type;
                checkPrint = q.optBoolean("printDoc", true);
                checkCashier = cashier(q);
                checkSum = 0;
                items.clear();
                a.put("shiftNum", shiftNum).put("checkNum", shiftChecks);
            }
            case "AddGoods" -> {
                String name = q.optString("productName");
                long qty = q.optLong("qty"), price = q.optLong("price"), sum = Math.round(price * (double) qty / 10000);
                int tax = q.optInt("taxCode");
                JSONObject mcInfo = q.optJSONObject("mcInfo");
                String mc = mcInfo == null ? null : new String(Base64.getDecoder().decode(mcInfo.getString("mc")), UTF8);
                need(checkStatus == 1, STATE, "Нет открытого чека");
                need(!name.isEmpty(), BAD, "Не указано наименование товара");
                need(qty > 0 && price >= 0, BAD, "Неверная цена или количество");
                need(tax >= 1 && tax < RATES.length, BAD, "Неверная ставка НДС");
                need(items.size() < MAX_ITEMS, STATE, "Превышено число позиций в чеке");
                need(mc == null || marks.remove(mc), STATE, "Код маркировки не проверен или не принят");
                items.add(new JSONObject().put("name", name).put("price", price).put("qty", qty).put("sum", sum).putOpt("mc", mc));
                checkSum += sum;
                journal.add(new Object[]{docs.size() + 1, name, price / 100.0, qty / 10000.0, sum / 100.0});
                writeJournal();
                a.put("shiftNum", shiftNum).put("checkNum", shiftChecks).put("goodsNum", items.size())
                        .put("taxSum", Math.round(sum * RATES[tax] / (100.0 + RATES[tax]))).put("goodsSum", sum).put("checkSum", checkSum);
            }
            case "CloseCheck" -> closeCheck(q, a);
            case "ResetCheck" -> {
                need(checkStatus == 1, STATE, "Нет открытого чека");
                checkStatus = 0;
                checkSum = 0;
                items.clear();
            }
            case "RepeatPrint" -> {
                need(checkStatus == 2, STATE, "Нет чека для допечатки");
                checkStatus = 0;
            }
            case "CheckMarkingCode" -> {
                mark = markInfo(new String(Base64.getDecoder().decode(q.getString("mc")), UTF8));
                a.put("isOfflineMode", offline())
                        .put("fnCheck", new JSONObject().put("checkResult", mark.getInt("check"))
                                .put("isValid", (mark.getInt("raw") & 2) != 0).put("result", mark.getInt("raw") & 3))
                        .put("mcInfo", new JSONObject().put("mcType", mark.getInt("type")).put("mcGoodsID", mark.getString("gtin")));
            }
            case "GetMarkingCodeCheckResult" -> {
                need(mark != null, STATE, "Нет кода маркировки на проверке");
                a.put("isCompleted", true);
                if (!offline()) a.put("onlineCheck", new JSONObject().put("result", 0).put("description", "Проверка выполнена")
                        .put("processingResult", mark.getInt("type") == 0 ? 2 : 0).put("mcCheckResult", mark.getBoolean("valid"))
                        .put("plannedStatusCheckResult", mark.getBoolean("valid") ? 1 : 2).put("mcCheckResultRaw", mark.getInt("raw")));
            }
            case "AcceptMarkingCode", "RejectMarkingCode" -> {
                need(mark != null, STATE, "Нет кода маркировки на проверке");
                if (cmd.equals("AcceptMarkingCode")) {
                    marks.add(mark.getString("code"));
                    a.put("mcCheckResultRaw", mark.getInt("raw"));
                }
                mark = null;
            }
            case "AbortMarkingCodeChecking" -> mark = null;
            case "ClearMarkingCodeValidationTable" -> {
                marks.clear();
                mark = null;
            }
            case "PrintReport" -> {
                int code = q.optInt("reportCode");
                need(code == 1 || code == 2, BAD, "Неизвестный тип отчета");
                report(q, code == 1
                        ? totals("ВЕДОМОСТЬ ПО ТЕКУЩЕЙ СМЕНЕ\nСмена №" + shiftNum + (shiftOpen ? " открыта" : " закрыта")
                                + "\nВнесено: " + money(bring) + "\nВыплачено: " + money(withdraw) + "\nВ денежном ящике: " + money(cash), shiftTotals)
                        : totals("ВЕДОМОСТЬ ПО РЕГИСТРАМ ФН\nФН №" + FN_NUM + "\nДокументов в ФН: " + docs.size()
                                + "\nРегистраций: " + regs.size() + "\nНепереданных уведомлений: " + notices.size(), fnTotals));
            }
            case "ReportStatusOfSettlements" -> {
                need(fnStatus == 1, STATE, "ФН не в фискальном режиме");
                need(checkStatus != 1, STATE, "Открыт чек");
                JSONObject d = doc("Отчет о текущем состоянии расчетов", 1021, "Кассир", cashier(q), 1097, "Непереданных ФД", 0,
                        1038, "Номер смены", shiftNum, 0, "Смена", shiftOpen ? "открыта" : "закрыта", 0, "Непереданных уведомлений", notices.size());
                report(q, render(d, false));
                fd(a, d);
            }
            case "ReportFnRegistration" -> {
                int n = q.optInt("number");
                need(!regs.isEmpty() && n >= 0 && n <= regs.size(), STATE, "В ФН нет регистрации №" + n);
                report(q, render(docs.get(regs.get((n == 0 ? regs.size() : n) - 1).getInt("docNum") - 1), false));
            }
            case "GetFnDocument" -> report(q, render(fnDoc(q.optInt("number")), true));
            case "PrintDocFromFN" -> report(q, render(fnDoc(q.optInt("fiscalDocNum")), false));
            case "FnOfflineConfirm" -> {
                need(!notices.isEmpty(), STATE, "В ФН нет непереданных уведомлений");
                StringBuilder s = new StringBuilder(String.format("%-66s",
                        FN_NUM + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now0())) + ".crpt"));
                for (JSONObject n : notices)
                    s.append("Уведомление №").append(n.getInt("num")).append(" от ").append(n.getString("dateTime"))
                            .append(": ").append(n.getJSONArray("codes").join(", ")).append('\n');
                files.put(q.getString("filename"), s.toString().getBytes(CP1251));
                if (q.optBoolean("isAccept")) notices.clear();
            }
            case "CloseFN" -> {
                need(fnStatus == 1, STATE, "ФН не в фискальном режиме");
                need(!shiftOpen, STATE, "Смена открыта");
                need(notices.isEmpty(), STATE, "В ФН есть непереданные уведомления");
                JSONObject d = doc("Отчет о закрытии фискального накопителя", 1021, "Кассир", cashier(q),
                        1009, "Адрес расчетов", q.optString("address"), 1187, "Место расчетов", q.optString("location"));
                fnStatus = 3;
                fd(a.put("fnNum", FN_NUM), d);
            }
            case "ResetDbgFn" -> {
                fnStatus = shiftNum = shiftChecks = checkStatus = noticeNum = 0;
                shiftOpen = false;
                checkSum = 0;
                mark = null;
                fnTotals = new long[8][6];
                for (List<?> l : List.of(regs, docs, notices, items, journal, marks)) l.clear();
                writeJournal();
            }
            case "ReadFile" -> {
                byte[] f = files.get(q.optString("Path"));
                need(f != null, NO_FILE, "Файл не найден: " + q.optString("Path"));
                a.put("Data", Base64.getEncoder().encodeToString(f));
            }
            case "WriteFile" -> files.put(q.getString("Path"), Base64.getDecoder().decode(q.getString("Data")));
            case "WiFiProg" -> {
                String path = q.optString("path");
                need(files.keySet().stream().anyMatch(k -> k.startsWith(path) && k.toLowerCase().endsWith(".bin")),
                        NO_FILE, "Нет файлов обновления в " + path);
            }
            default -> throw new Refusal(BAD, "Неизвестная команда " + cmd);
        }
        return a;
    }

    private void status(JSONObject a) throws JSONException {
        JSONObject shift = new JSONObject().put("isOpen", shiftOpen).put("is24Expired", expired()).put("num", shiftNum)
                .put("cash", cash).put("bring", bring).put("withdraw", withdraw);
        if (shiftNum > 0) shift.put("lastOpen", format().format(new Date(shiftOpened)));
        for (int i = 0; i < 8; i++) {
            JSONObject t = new JSONObject().put("qty", shiftTotals[i][5]);
            for (int p = 0; p < PAY.length; p++) t.put(PAY[p], shiftTotals[i][p]);
            shift.put("check" + i, t);
        }
        JSONObject notes = new JSONObject().put("qty", notices.size()).put("firstNum", notices.isEmpty() ? 0 : notices.get(0).getInt("num"));
        if (!notices.isEmpty()) notes.put("firstDateTime", notices.get(0).getString("dateTime"));
        JSONObject fn = new JSONObject().put("status", fnStatus).put("fnNum", FN_NUM).put("fnVer", "1.2")
                .put("expiryDate", fnExpiry).put("flags", 0).put("registration\u0421ount", regs.size())
                .put("lastDoc", new JSONObject().put("num", docs.size())
                        .put("dateTime", docs.isEmpty() ? "2000-00-00T00:00:00" : docs.get(docs.size() - 1).getString("dateTime")))
                .put("unsignedDocs", new JSONObject().put("qty", 0).put("firstNum", 0))
                .put("unsignedNotifications", notes);
        a.put("dateTime", now()).put("kktNum", cfg(SYS).optString("num")).put("programDate", PROGRAM_DATE)
                .put("paperPresence", true).put("lidIsClosed", true)
                .put("flashBase.total", BASE_SIZE).put("flashBase.free", BASE_SIZE - used("/base/"))
                .put("extBase.total", EXT_SIZE).put("extBase.free", EXT_SIZE - used("/ext/"))
                .put("shiftInfo", shift)
                // the driver adds 1 to num: the open receipt's number, or the last one's while it waits to be printed
                .put("checkInfo", new JSONObject().put("status", checkStatus).put("num", checkStatus == 2 ? shiftChecks - 1 : shiftChecks)
                        .put("goodsQty", items.size()).put("sum", checkSum).put("checkType", checkType))
                .put("fnInfo", fn);
    }

    private JSONObject register(JSONObject q) throws Exception {
        need(fnStatus < 2, STATE, "ФН закрыт");
        need(!shiftOpen, STATE, "Смена открыта");
        need(regs.isEmpty() || q.optInt("reason") > 0, BAD, "Не указана причина перерегистрации");
        JSONObject r = new JSONObject(q.toString()), owner = r.getJSONObject("owner"), ofd = r.getJSONObject("ofd");
        JSONObject kkt = r.getJSONObject("kkt"), mode = kkt.getJSONObject("mode");
        r.remove("command");
        r.remove("authHash");
        r.remove("closeSession");
        kkt.put("kktNum", cfg(SYS).optString("num"));
        if (mode.has("automatNum")) kkt.put("automatNum", mode.remove("automatNum"));
        JSONObject d = doc(regs.isEmpty() ? "Отчет о регистрации" : "Отчет об изменении параметров регистрации",
                1048, "Пользователь", owner.optString("name"), 1018, "ИНН пользователя", owner.optString("inn"),
                1037, "Регистрационный номер ККТ", kkt.optString("regNum"), 1013, "Заводской номер ККТ", kkt.optString("kktNum"),
                1009, "Адрес расчетов", kkt.optString("address"), 1187, "Место расчетов", kkt.optString("location"),
                1062, "Системы налогообложения", r.optJSONArray("taxSystem"), 1002, "Автономный режим", mode.optBoolean("offline") ? "да" : "нет",
                1046, "ОФД", ofd.optString("name"), 1017, "ИНН ОФД", ofd.optString("inn"), 1205, "Причины перерегистрации", r.optInt("reason"));
        regs.add(r.put("docNum", d.getInt("num")));
        fnStatus = 1;
        return d;
    }

    private void closeCheck(JSONObject q, JSONObject a) throws Exception {
        need(checkStatus == 1, STATE, "Нет открытого чека");
        need(!items.isEmpty(), STATE, "В чеке нет позиций");
        JSONObject p = q.has("payment") ? q.getJSONObject("payment") : new JSONObject();
        long[] pay = new long[PAY.length];
        long other = 0;
        for (int i = 0; i < PAY.length; i++) {
            pay[i] = p.optLong(PAY[i]);
            if (i > 0) other += pay[i];
        }
        long total = checkSum - q.optLong("roundingSum"), change = pay[0] + other - total, cashIn = pay[0] - change;
        int sign = checkType == 0 || checkType == 3 || checkType == 4 || checkType == 7 ? 1 : -1;
        need(other <= total, BAD, "Сумма безналичных оплат больше суммы чека");
        need(change >= 0, BAD, "Недостаточно оплаты");
        need(sign > 0 || cashIn <= cash, STATE, "Недостаточно наличных в денежном ящике");
        cash += sign * cashIn;
        shiftChecks++;
        pay[0] = cashIn;
        for (long[][] t : List.of(shiftTotals, fnTotals)) {
            for (int i = 0; i < PAY.length; i++) t[checkType][i] += pay[i];
            t[checkType][5]++;
        }
        List<Object> lines = new ArrayList<>(List.<Object>of(1042, "Номер чека за смену", shiftChecks, 1038, "Номер смены", shiftNum,
                1054, "Признак расчета", TYPES[checkType], 1021, "Кассир", checkCashier));
        JSONArray codes = new JSONArray();
        for (JSONObject it : items) {
            Collections.addAll(lines, 1030, "Наименование", it.getString("name"), 1079, "Цена", money(it.getLong("price")),
                    1023, "Количество", BigDecimal.valueOf(it.getLong("qty"), 4).stripTrailingZeros().toPlainString(),
                    1043, "Стоимость", money(it.getLong("sum")));
            if (it.has("mc")) codes.put(it.getString("mc"));
        }
        Collections.addAll(lines, 1020, "Итог", money(total), 1031, "Наличными", money(cashIn + change),
                1081, "Безналичными", money(pay[1]), 0, "Сдача", money(change));
        JSONObject d = doc(checkType < 4 ? "Кассовый чек" : "Кассовый чек коррекции", lines.toArray());
        if (offline() && codes.length() > 0)
            notices.add(new JSONObject().put("num", ++noticeNum).put("dateTime", d.getString("dateTime")).put("codes", codes));
        checkStatus = checkPrint ? 0 : 2;
        fd(a.put("shiftNum", shiftNum).put("checkNum", shiftChecks).put("changeSum", change), d);
    }

    // A GS1 code: "01" + GTIN-14 + "21" + serial, then GS "91"/"92" groups (crypto tail 88 or 44) or GS "93" (4 chars).
    private JSONObject markInfo(String code) throws JSONException {
        boolean gtin = code.matches("01\\d{14}[\\s\\S]*");
        String id = gtin ? code.substring(2, 16) : "";
        int sum = 0;
        for (int i = 0; gtin && i < 13; i++) sum += (id.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        boolean valid = gtin && (10 - sum % 10) % 10 == id.charAt(13) - '0';
        int tail = code.length() - code.indexOf("\u001d92") - 3;
        int type = !gtin ? 0 : code.contains("\u001d93") ? 5 : !code.contains("\u001d92") ? 1 : tail == 88 ? 2 : tail == 44 ? 3 : 4;
        int check = type == 2 || type == 3 ? 0 : type == 0 ? 4 : 1;
        int raw = (check == 0 ? 1 | (valid ? 2 : 0) : 0) | (offline() ? 0 : 4 | (valid ? 8 : 0));
        return new JSONObject().put("code", code).put("gtin", id).put("type", type).put("check", check).put("valid", valid).put("raw", raw);
    }

    private JSONObject fnDoc(int n) throws Refusal {
        need(!docs.isEmpty() && n >= 0 && n <= docs.size(), STATE, "Документ №" + n + " отсутствует в ФН");
        return docs.get((n == 0 ? docs.size() : n) - 1);
    }

    private JSONObject doc(String title, Object... l) throws JSONException {
        JSONArray lines = new JSONArray();
        for (int i = 0; i < l.length; i += 3) lines.put(new JSONArray().put(l[i]).put(l[i + 1]).put(String.valueOf(l[i + 2])));
        JSONObject d = new JSONObject().put("num", docs.size() + 1).put("title", title).put("dateTime", now()).put("lines", lines);
        docs.add(d.put("sign", Long.toString(crc(d.toString()))));
        return d;
    }

    private static String render(JSONObject d, boolean tags) throws JSONException {
        StringBuilder s = new StringBuilder(d.getString("title").toUpperCase());
        JSONArray lines = new JSONArray().put(new JSONArray().put(1040).put("Номер ФД").put(d.get("num")))
                .put(new JSONArray().put(1012).put("Дата, время").put(d.get("dateTime")))
                .put(new JSONArray().put(1041).put("Номер ФН").put(FN_NUM));
        for (int i = 0; i < d.getJSONArray("lines").length(); i++) lines.put(d.getJSONArray("lines").get(i));
        lines.put(new JSONArray().put(1077).put("ФП").put(d.get("sign")));
        for (int i = 0; i < lines.length(); i++) {
            JSONArray l = lines.getJSONArray(i);
            s.append('\n').append(l.getString(1)).append(tags && l.getInt(0) > 0 ? " (" + l.getInt(0) + ")" : "").append(": ").append(l.get(2));
        }
        return s.toString();
    }

    private static String totals(String head, long[][] t) {
        StringBuilder s = new StringBuilder(head);
        for (int i = 0; i < 8; i++)
            if (t[i][5] > 0) s.append('\n').append(TYPES[i]).append(": чеков ").append(t[i][5]).append(", наличными ")
                    .append(money(t[i][0])).append(", безналичными ").append(money(t[i][1]))
                    .append(", иными формами ").append(money(t[i][2] + t[i][3] + t[i][4]));
        return s.toString();
    }

    // A report asked with a filename is written there for ReadFile; one asked with printDoc goes to paper.
    private void report(JSONObject q, String text) {
        if (!q.optString("filename").isEmpty()) files.put(q.optString("filename"), (text + "\n").getBytes(CP1251));
    }

    // The open receipt's lines, as the journal DBF that KKTHelper reads: FD is the number the receipt will get.
    private void writeJournal() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DBFWriter w = new DBFWriter(out, CP1251);
        w.setFields(new DBFField[]{new DBFField("FD", DBFDataType.NUMERIC, 10, 0), new DBFField("NAME", DBFDataType.CHARACTER, 128),
                new DBFField("PRICE", DBFDataType.NUMERIC, 14, 2), new DBFField("QUANTITY", DBFDataType.NUMERIC, 14, 4),
                new DBFField("SUM", DBFDataType.NUMERIC, 14, 2)});
        for (Object[] row : journal) w.addRecord(row);
        w.close();
        files.put(JOURNAL, out.toByteArray());
    }

    private void need(boolean ok, int code, String text) throws Refusal {
        if (!ok) throw new Refusal(code, text);
    }

    private boolean offline() throws JSONException {
        return !regs.isEmpty() && regs.get(regs.size() - 1).getJSONObject("kkt").getJSONObject("mode").optBoolean("offline");
    }

    private boolean expired() {
        return shiftOpen && now0() - shiftOpened > 24 * 3600000L;
    }

    private JSONObject cfg(String path) throws JSONException {
        byte[] b = files.get(path);
        return b == null ? new JSONObject() : new JSONObject(new String(b, UTF8));
    }

    private int used(String prefix) {
        return files.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).mapToInt(e -> e.getValue().length).sum();
    }

    private static String cashier(JSONObject q) {
        JSONObject c = q.optJSONObject("cashierInfo");
        return c == null ? "" : c.optString("cashierName");
    }

    private static void fd(JSONObject a, JSONObject d) throws JSONException {
        a.put("fiscalDocNum", d.getInt("num")).put("fiscalSign", d.getString("sign")).put("dateTime", d.getString("dateTime"));
    }

    private static String money(long kopecks) {
        return BigDecimal.valueOf(kopecks, 2).toPlainString();
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    private long now0() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String now() {
        return format().format(new Date(now0()));
    }

    private static long crc(String s) {
        CRC32 c = new CRC32();
        c.update(s.getBytes(UTF8));
        return c.getValue();
    }

    private static String hex(byte[] b) {
        return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
    }
}
