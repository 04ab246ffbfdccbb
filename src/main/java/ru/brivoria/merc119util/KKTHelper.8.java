package ru.brivoria.merc119util;
import java.nio.charset.Charset;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import ru.brivoria.merc119util.fr.CheckMarkOfflineResult;
import ru.brivoria.merc119util.fr.CheckMarkOnlineResult;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.FiscalDocInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.OpenCheckInfo;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/**
 * Класс для работы с конкретной ФР Меркурий-119
 */
public class KKTHelper {
    /**
     * Коллбэк-интерфейс получения статуса ФР
     */
    public interface GetStatusInfoResult {
        /**
         * In every callback the payload arguments are only meaningful when ok is true. On failure
         * they are null, empty or zero, and errorCode with errorDescription hold what the device
         * object reported.
         */
        void onResult(StatusInfo statusInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для получения данных о регистрации ККТ
     */
    public interface GetRegistrationInfoResult {
        void onResult(RegistrationInfo registrationInfo, StatusInfo statusInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс чтения конфигурационных параметров
     */
    public interface ReadConfigResult {
        void onResult(ConfigParams config, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс получения данных об открытом чеке из ФР
     */
    public interface GetOpenCheckInfoResult {
        void onResult(OpenCheckInfo openCheckInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс получения даты и времени из ФР
     */
    public interface GetDateTimeResult {
        void onResult(Date dateTime, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс получения общей информации о ФР
     */
    public interface GetCommonInfoResult {
        void onResult(CommonInfo commonInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс получения общей информации и статуса ФР
     */
    public interface GetCommonAndStausInfoResult {
        void onResult(CommonInfo commonInfo, StatusInfo statusInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс запроса отчета из ФН
     */
    public interface RequestReportFnResult {
        void onResult(String[] fnInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс результата проверки КМ
     */
    public interface CheckMarkOperationResult {
        void onResult(CheckMarkOfflineResult offlineResult, CheckMarkOnlineResult onlineResult, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс получения отчетов из ЦРПТ для КМ
     */
    public interface CrptReportResult {
        void onResult(byte[] result, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс результата принятия кода маркировки
     */
    public interface AcceptMarkCodeResult {
        void onResult(int errorGTIN, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс результата обновления ПО ФР
     */
    public interface FwUpdateResult {
        void onResult(String programVer, Date programDate, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для открытия чека
     */
    public interface OpenCheckResult {
        void onResult(String openDocNumber, int openDocMode, int structVer, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для закрытия чека
     * */
    public interface CloseCheckResult {
        void onResult(int errorGTIN, int docType, int printState, String info, Double openDate, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для добавления строки товара в чек
     * */
    public interface AddSaleResult {
        void onResult(int paymType, int gtType, int taxVal, double kolBarcode, double txtNumb, double plusMinus, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для закрытия/открытия смены
     * */
    public interface CloseOpenShiftResult {
        void onResult(FiscalDocInfo fiscalDocInfo, int shiftAuto, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для операций записи конфигурации, файлов и т.п.
     */
    public interface OperationResult {
        void onResult(boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Получить дату/время из ФР
     */
    public static void getDateTime(final KKTConnectionParams connectionParams, final GetDateTimeResult result) {
        // Each operation runs on a new, non-daemon thread, and the method returns before the
        // device is contacted. The callback is invoked on that worker thread, not on the caller's
        // thread.
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                // Each call builds its own VTFRMerc119 on its own thread. Two calls share no
                // connection state, so nothing in this class keeps concurrent calls on the same
                // device in order.
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                // If connect fails there is no session to close and no disconnect is made. The
                // error is reported straight from the connect attempt.
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    // A null callback is allowed. The device operation still runs, and its outcome
                    // is simply not reported.
                    if (result != null)
                        result.onResult(null, false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        // The error is read before disconnect, so the reported code belongs to
                        // openSession and not to the teardown.
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult(null, false, errCode, errDesc);
                    } else {
                        // Сессия принудительно открыта, выполняем операцию над ККТ
                        boolean ok = fr.readDateTime();
                        // The code and message are read right after readDateTime, before
                        // closeSession, so the callback reports the result of the operation
                        // itself. For -1, -2 and -3 closeSession is skipped, but disconnect runs
                        // in every case.
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Если ошибка не связана с пропаданием связи то закрываем сессию
                        if ((errCode != -1) && (errCode != -3) && (errCode != -2))
                            fr.closeSession();
                        // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                        fr.disconnect();
                        // The callback fires only after disconnect, and the date is passed
                        // whatever ok says. Callers should check ok before using it.
                        if (result != null)
                            result.onResult(fr.getDateTime(), ok, errCode, errDesc);
                    }
                }
            }
        };

        (new Thread(operationRunnable)).start();
    }

    /**
     * Установить указанную дату/время в ФР
     */
    public static void setDateTime(final KKTConnectionParams connectionParams, final Date dateTime, final OperationResult result) {
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult(false, errCode, errDesc);
                    } else {
                        // Сессия принудительно открыта, выполняем операцию
                        boolean ok = fr.writeDateTime(dateTime);
                        // The same capture order as in getDateTime applies: read the error state
                        // first, then the conditional closeSession, then an unconditional
                        // disconnect.
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Если ошибка не связана с пропаданием связи то закрываем сессию
                        if ((errCode != -1) && (errCode != -3) && (errCode != -2))
                            fr.closeSession();
                        // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                        fr.disconnect();
                        if (result != null)
                            result.onResult(ok, errCode, errDesc);
                    }
                }
            }
        };
        (new Thread(operationRunnable)).start();
    }

    /**
     * Записать в ККТ заводские номер и mac-адрес.
     * Файл имеет формат JSON с полями mac, num и md5
     * @param connectionParams параметры подключения к ККТ
     * @param merc119num заводской номер
     * @param merc119mac mac-адрес ККТ
     * @param result результат записи
     */
    public static void writeMacAndNum(final KKTConnectionParams connectionParams, final String merc119num, final String merc119mac, final OperationResult result) {
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult(false, errCode, errDesc);
                    } else {
                        // Функция закрытия сессии
                        Runnable closeAndDisconnect = new Runnable() {
                            @Override
                            public void run() {
                                // Закрываем сессию
                                fr.closeSession();
                                // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                                fr.disconnect();
                            }
                        };
                        // Формируем и пакуем в JSON
                        JSONObject jsObj = new JSONObject();
                        // The JSON is built only after the session is open. That is why a
                        // JSONException must go through closeAndDisconnect before the callback.
                        try {
                            jsObj.put("mac", merc119mac);
                            jsObj.put("num", merc119num);
                            jsObj.put("md5", calcMacNumMD5(merc119mac, merc119num));
                        } catch (JSONException ex) {
                            // The exception message is kept before cleanup runs. The failure is
                            // reported as -1, the same value as one of the codes that skip
                            // closeSession elsewhere.
                            String exMessage = ex.getMessage();
                            // Закрываем сессию, отсоединяемся
                            closeAndDisconnect.run();
                            if (result != null)
                                result.onResult(false, -1, exMessage);
                            return;
                        }
                        // Сессия принудительно открыта, выполняем операцию
                        boolean ok = fr.writeFile("/base/sys/sys.cfg", jsObj.toString().getBytes(Charset.forName("UTF-8")));
                        // The error state of the file write is captured before the session is
                        // closed, so a later close failure does not replace it.
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Если ошибка не связана с пропаданием связи то закрываем сессию
                        if ((errCode != -1) && (errCode != -3) && (errCode != -2))
                            fr.closeSession();
                        // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                        fr.disconnect();
                        if (result != null)
                            result.onResult(ok, errCode, errDesc);
                    }
                }
            }
        };
        (new Thread(operationRunnable)).start();
    }

    /**
     * Записать в ККТ логотип
     * @param connectionParams параметры подключения к ККТ
     * @param logoFileName имя файла логотипа
     * @param logoFileBA данные логотипа
     * @param result результат записи
     */
    public static void writeLogo(final KKTConnectionParams connectionParams, final String logoFileName, final byte[] logoFileBA, final OperationResult result) {
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult(false, errCode, errDesc);
                    } else {
                        // Сессия принудительно открыта, выполняем операцию
                        boolean ok = fr.writeFile("/base/pic/" + logoFileName.toLowerCase(), logoFileBA);
                        // The write is reported with its own code. The session close that follows
                        // it does not change what the callback receives.
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Если ошибка не связана с пропаданием связи то закрываем сессию
                        if ((errCode != -1) && (errCode != -3) && (errCode != -2))
                            fr.closeSession();
                        // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                        fr.disconnect();
                        if (result != null)
                            result.onResult(ok, errCode, errDesc);
                    }
                }
            }
        };
        (new Thread(operationRunnable)).start();
    }

    /**
     * Обновить ПО ФР
     * @param connectionParams параметры подключения к ККТ, необходимые для последующего подключения
     * @param updFileName имя файла обновления
     * @param updFileBA данные файла обновления
     * @param result результат обновления ПО
     */
    public static void fwUpdate(final KKTConnectionParams connectionParams, final String updFileName, final byte[] updFileBA, final FwUpdateResult result) {
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    // Every failure path of this method passes an empty version string and a null
                    // date. Only the success path passes both values.
                    if (result != null)
                        result.onResult("", null, false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult("", null, false, errCode, errDesc);
                    } else {
                        // This replaces the caller's readTimeoutConstant for the update transfer.
                        // It stays in force until the reconnect loop sets it to 0, so resetKKT
                        // below also runs with it.
                        fr.setReadTimeoutConstant(120000);
                        // Сессия принудительно открыта, выполняем операцию
                        boolean ok = fr.writeFile("/ext/bin/" + updFileName, updFileBA);
                        if (ok) {
                            // The 500 ms pause after a successful write comes before the reset
                            // command. The 3000 ms pause after it keeps the reconnect loop from
                            // starting while the device is still going down.
                            try { Thread.sleep(500); } catch (Exception ignored) { }
                            //Обновление завершено. Перезагружаем ФР
                            fr.resetKKT(2, true);
                            try { Thread.sleep(3000); }catch (Exception ignored) {}
                            // используем небольшой таймаут чтения/приема
                            fr.setConnectTimeout(100);
                            fr.setReadTimeoutConstant(0);

                            // The 30000 ms window is counted from here, so it starts after the
                            // 3000 ms sleep. From the reset command to the timeout error that is
                            // about 33 s, plus the time of the last connect attempt.
                            long start = System.currentTimeMillis();
                            // This outer loop never runs a second time: after a successful connect
                            // every path ends in return. The only repetition is the inner connect
                            // loop.
                            while (true) {
                                // 1. Цикл попыток соединения с ФР
                                while (true) {
                                    // Пытаемся соединиться с ФР
                                    if (fr.connect()) break;
                                    long quant = System.currentTimeMillis();
                                    //.... Пытаемся соединиться в течении 30сек
                                    if ((quant - start) > 30000) {
                                        // A timeout is reported as -2. Elsewhere in this class -2
                                        // is one of the codes that skip closeSession.
                                        if (null != result) result.onResult("", null, false, -2, "Не удалось дождаться ответ от ККТ после обновления ПО");
                                        return;
                                    }
                                }
                                // 2. Если было подключение
                                // устанавливаем нормальную задержку соединения
                                fr.setConnectTimeout(connectionParams.connectTimeout);
                                // After the reboot the session is opened directly, without
                                // checking getSessionIsOpen first as the other operations do.
                                if (!fr.openSession()) {
                                    int openSessErr = fr.getErrorCode();
                                    String openSessErrDesc = fr.getErrorMessage();
                                    fr.disconnect();
                                    if (null != result) result.onResult("", null, false, openSessErr, openSessErrDesc);
                                    return;
                                }
                                // 3. Читаем данные о версии ПО
                                if (!fr.readCommonInfo()) {
                                    int readCommErr = fr.getErrorCode();
                                    String readCommErrDesc = fr.getErrorMessage();
                                    fr.closeSession();
                                    fr.disconnect();
                                    if (null != result) result.onResult("", null, false, readCommErr, readCommErrDesc);
                                    return;
                                }
                                fr.closeSession();
                                fr.disconnect();
                                // The version and date come from readCommonInfo after the reboot,
                                // so the caller gets what the device reports now, not anything
                                // taken from updFileName.
                                if (null != result) result.onResult(fr.getCommonInfo().programVer, fr.getCommonInfo().programDate, true, 0, "");
                                return;
                            }
                        } else {
                            // If the update file write fails there is no reset. The session is
                            // closed and the link dropped, and an empty version with a null date
                            // is reported.
                            errCode = fr.getErrorCode();
                            errDesc = fr.getErrorMessage();
                            // Закрываем сессию
                            fr.closeSession();
                            // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                            fr.disconnect();
                            if (result != null)
                                result.onResult("", null, false, errCode, errDesc);
                        }
                    }
                }
            }
        };
        (new Thread(operationRunnable)).start();
    }

    /**
     * Обновить прошивку WiFi модуля
     * @param connectionParams параметры подключения к ККТ, необходимые для последующего подключения
     * @param espFileName имя файла обновления
     * @param espFileBA данные файла обновления
     * @param espVerFileName имя файла версии
     * @param espVerFileBA данные файла версии
     * @param result результат обновления прошивки WiFi модуля
     */
    public static void wifiUpdate(final KKTConnectionParams connectionParams, final String espFileName, final byte[] espFileBA, final String espVerFileName, final byte[] espVerFileBA, final OperationResult result) {
        Runnable operationRunnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connectionParams.host, connectionParams.port);
                fr.setConnectTimeout(connectionParams.connectTimeout);
                fr.setReadTimeout(connectionParams.readTimeout);
                fr.setReadTimeoutConstant(connectionParams.readTimeoutConstant);
                fr.setSecurityParams(connectionParams.login, connectionParams.password, connectionParams.connectionPassword);
                int errCode;
                String errDesc;
                if (!fr.connect()) {
                    // Не удалось подключить ККТ
                    errCode = fr.getErrorCode();
                    errDesc = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errCode, errDesc);
                } else {
                    // Если сессия была открыта принудительно закрываем ее
                    if (fr.getSessionIsOpen())
                        fr.closeSession();
                    // Принудительно открываем сессию
                    if (!fr.openSession()) {
                        errCode = fr.getErrorCode();
                        errDesc = fr.getErrorMessage();
                        // Закрываем прямое подключение в любом случае.
                        fr.disconnect();
                        if (result != null)
                            result.onResult(false, errCode, errDesc);
                    } else {
                        // The caller's read timeout constant is replaced by 60000 for the two file
                        // writes. It is set to 0 before wifiProg and is not restored for the later
                        // reconnect.
                        fr.setReadTimeoutConstant(60000);
                        // Сессия принудительно открыта, выполняем операцию
                        boolean ok = fr.writeFile("/ext/bin/" + espFileName, espFileBA);
                        if (ok) {
                            try { Thread.sleep(500); } catch (Exception ignored) { }
                            // The version file is written only after the firmware file succeeds.
                            // If either write fails, the session is closed and wifiProg is never
                            // called.
                            boolean ok2 = fr.writeFile("/ext/bin/" + espVerFileName, espVerFileBA);
                            if (ok2) {
                                try { Thread.sleep(500); } catch (Exception ignored) { }
                                fr.setReadTimeoutConstant(0);
                                // Стартуем процесс программирования обновления WiFi модуля
                                if (!fr.wifiProg("/ext/bin/")) {
                                    errCode = fr.getErrorCode();
                                    errDesc = fr.getErrorMessage();
                                    // Закрываем сессию
                                    fr.closeSession();
                                    // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                                    fr.disconnect();
                                    if (result != null)
                                        result.onResult(false, errCode, errDesc);
                                } else {
                                    fr.closeSession();
                                    fr.disconnect();
                                    //Команда принята. Отключаемся, ждем 40 сек и подключаемся заново
                                    try { Thread.sleep(40000); }catch (Exception ignored) {}
                                    if (!fr.connect()) {
                                        // Не удалось подключить ККТ после программирования
                                        errCode = fr.getErrorCode();
                                        errDesc = fr.getErrorMessage();
                                        if (result != null) result.onResult(false, errCode, errDesc);
                                    } else {
                                        if (fr.openSession()) {
                                            // Перезагрузка ...
                                            fr.resetKKT(0, true);
                                            try { Thread.sleep(5000); } catch (Exception ignored) { }
                                        } else {
                                            errCode = fr.getErrorCode();
                                            errDesc = fr.getErrorMessage();
                                            fr.disconnect();
                                            if (result != null) result.onResult(false, errCode, errDesc);
                                            return;
                                        }
                                        // Используем небольшой таймаут чтения/приема
                                        fr.setConnectTimeout(100);
                                        fr.setReadTimeoutConstant(0);
                                        // Ждем после перезагрузки до 15 сек
                                        long start = System.currentTimeMillis();
                                        // Success here means only that a connection is accepted
                                        // again. No session is opened and no version is read, so
                                        // the callback carries no confirmation of which module
                                        // firmware is running.
                                        while (true) {
                                            // 1. Цикл попыток соединения с ФР
                                            while (true) {
                                                // Пытаемся соединиться с ФР
                                                if (fr.connect()) break;
                                                // As in fwUpdate, the attempts are spaced only by
                                                // the 100 ms connect timeout. Once the 15000 ms
                                                // window is exceeded, -2 is reported.
                                                long quant = System.currentTimeMillis();
                                                //.... Пытаемся соединиться в течении 15сек
                                                if ((quant - start) > 15000) {
                                                    if (null != result) result.onResult(false, -2, "Не удалось дождаться ответ от ККТ после обновления ПО WiFi модуля");
                                                    return;
                                                }
                                            }
                                            // 2. Если было подключение
                                            fr.disconnect();
                                            // все ок
                                            if (null != result) result.onResult(true, 0, "");
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // The version file write failed after the firmware file was
                                // already written. Nothing is removed, and the error of this
                                // second write is reported.
                                errCode = fr.getErrorCode();
                                errDesc = fr.getErrorMessage();
                                // Закрываем сессию
                                fr.closeSession();
                                // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                                fr.disconnect();
                                if (result != null)
                                    result.onResult(false, errCode, errDesc);
                            }
                        } else {
                            // The firmware file write failed, so the version file is never
                            // written.
                            errCode = fr.getErrorCode();
                            errDesc = fr.getErrorMessage();
                            // Закрываем сессию
                            fr.closeSession();
                            // Принудительно закрываем сессию не дожидаясь подтверждения от ККТ, обрываем связь
                            fr.disconnect();
                            if (result != null)
                                result.onResult(false, errCode, errDesc);
                        }
                    }
                }
            }
        };
        (new Thread(operationRunnable)).start();
    }

    // Контрольная сумма MAC-адреса и заводского номера
    private static String calcMacNumMD5(String mac, String num) {
        // Colons are removed from the MAC before the serial number is appended, so forms with and
        // without colons give the same sum. mac must not be null. The loop below reads exactly 32
        // characters, so it relies on the hex string holding the 16 digest bytes as two characters
        // each.
        String tmpMD5 = CommonHelper.bin2hex(CommonHelper.getHashMD5((mac.replace(":","") + num)));
        // В каждой группе из 4 байт MD5 порядок байт меняется на обратный
        StringBuilder output = new StringBuilder(tmpMD5.length());
        int i;
        // The digest is reordered four bytes at a time: each eight-character group of the hex
        // string is rebuilt from its last byte to its first. With i = 6, 4, 2, 0 the pairs at
        // offsets 6-7, 4-5, 2-3 and 0-1 are appended, so a group "01234567" becomes "67452301".
        // The four groups stay in their places, and the result is 32 characters long, like the
        // input.
        for (int group = 0; group < 32; group += 8) {
            // перебор байт группы в обратном направлении
            for (i = 6; i >= 0; i -= 2) {
                output.append(String.valueOf(tmpMD5.charAt(group + i))).append(String.valueOf(tmpMD5.charAt(group + i + 1)));
            }
        }

        return output.toString();
    }
}
