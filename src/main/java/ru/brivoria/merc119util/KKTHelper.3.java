package ru.brivoria.merc119util;

import ru.brivoria.merc119util.fr.AddSaleParams;
import ru.brivoria.merc119util.fr.CheckMarkOfflineResult;
import ru.brivoria.merc119util.fr.CheckMarkOnlineResult;
import ru.brivoria.merc119util.fr.CheckMarkParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/**
 * Each public method returns at once and does its work on a new thread, so the listener runs on
 * that worker thread, never on the caller's. Every call builds its own VTFRMerc119 instance, so
 * concurrent calls share no connection state. A null listener is allowed; the work still runs and
 * no result is reported.
 */
public class KKTHelper {

    public interface OperationResult {
        void onResult(boolean result, int errorCode, String errorMessage);
    }

    public interface AcceptMarkCodeResult {
        void onResult(int checkMarkResult, boolean result, int errorCode, String errorMessage);
    }

    public interface CheckMarkOperationResult {
        void onResult(CheckMarkOfflineResult offlineResult, CheckMarkOnlineResult onlineResult, boolean result, int errorCode, String errorMessage);
    }

    /**
     * On any failure before the sale is sent, all six numbers are 0, so callers must check result
     * before using them.
     */
    public interface AddSaleResult {
        void onResult(int shiftNum, int checkNum, int saleNum, double taxSum, double saleSum, double checkSum, boolean result, int errorCode, String errorMessage);
    }

    public interface RequestReportFnResult {
        void onResult(String[] regCards, boolean result, int errorCode, String errorMessage);
    }

    /**
     * The device must already have an open check; this method adds a sale to it and never opens
     * one.
     */
    public static void addSale(KKTConnectionParams connParams, AddSaleParams saleParams, AddSaleResult Listener)
    {
        // Final copies let the anonymous Runnable capture the arguments.
        final KKTConnectionParams _connParams = connParams;
        final AddSaleParams _saleParams = saleParams;
        final AddSaleResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null) _Listener.onResult(0, 0, 0, 0, 0, 0,false, errorCode, errorMessage);
                }
                else
                {
                    // A session left open is closed first, so every operation starts from a
                    // session it opened itself.
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        // When openSession fails, only disconnect is called, since there is no
                        // session to close.
                        FR.disconnect();
                        if (_Listener != null) _Listener.onResult(0, 0, 0, 0, 0, 0,false, errorCode, errorMessage);
                    }
                    else {
                        // Проверим, что есть открытый чек
                        boolean readed = FR.readStatusInfo();
                        if (!readed) {
                            int errorCode = FR.getErrorCode();
                            String errorMessage = FR.getErrorMessage();
                            // The same rule appears after every step: error codes -1, -2 and -3
                            // skip closeSession and only disconnect, while any other code, or no
                            // error, closes the session first.
                            if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                FR.closeSession();
                            }
                            FR.disconnect();
                            if (_Listener != null)
                                _Listener.onResult(0, 0, 0, 0, 0, 0, false, errorCode, errorMessage);
                        } else {
                            // Only status 1 counts as an open check. Here closeSession is called
                            // even though the reported code is -1, unlike the rule above.
                            if (FR.getStatusInfo().checkInfo.status != 1) {
                                FR.closeSession();
                                FR.disconnect();
                                if (_Listener != null)
                                    _Listener.onResult(0, 0, 0, 0, 0, 0,false, -1, "В ККТ нет открытого чека");
                            } else {
                                // Tax codes 7 to 10 inclusive need the programDate check below
                                // before a sale; all other codes go straight to addSale.
                                if (_saleParams.taxCode >=7 && _saleParams.taxCode <=10) {
                                    if (!FR.readCommonInfo()) {
                                        int errorCode = FR.getErrorCode();
                                        String errorMessage = FR.getErrorMessage();
                                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                            FR.closeSession();
                                        }
                                        FR.disconnect();
                                        if (_Listener != null)
                                            _Listener.onResult(0, 0, 0, 0, 0, 0, false, errorCode, errorMessage);
                                        // The return is needed because the sale call follows this
                                        // block; without it the sale would still be sent after
                                        // disconnect.
                                        return;
                                    }
                                    // Only an earlier date is rejected, because compareTo returns
                                    // 0 for an equal date, which passes.
                                    if (FR.getCommonInfo().programDate.compareTo(CommonHelper.getDate(11, 12, 2024)) < 0) {
                                        FR.closeSession();
                                        FR.disconnect();
                                        if (_Listener != null)
                                            _Listener.onResult(0, 0, 0, 0, 0, 0, false, -1, "Для работы с НДС 5%,7% необходимо обновить ПО ККТ. Дата выпуска ПО ККТ должна быть 11.12.2024 или выше.");
                                        return;
                                    }
                                }
                                // The error code and message are read straight after addSale and
                                // before closeSession and disconnect, so the listener gets the
                                // values addSale left.
                                boolean result = FR.addSale(_saleParams, false);
                                int errorCode = FR.getErrorCode();
                                String errorMessage = FR.getErrorMessage();
                                if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                    FR.closeSession();
                                }
                                FR.disconnect();
                                // The listener gets the getter values even when result is false,
                                // so the numbers only mean something when result is true.
                                if (_Listener != null)
                                    _Listener.onResult(FR.getShiftNum(), FR.getCheckNum(), FR.getSaleNum(), FR.getTaxSum(), FR.getSaleSum(), FR.getCheckSum(), result, errorCode, errorMessage);
                            }
                        }
                    }
                }
            }
        };
        // The thread is started without a name or daemon flag, and nothing keeps a reference to
        // it, so the call cannot be waited on or cancelled from here.
        new Thread( worker ).start();
    }

    /**
     * This sends the mark for checking, then polls until the device reports the check completed.
     * The offline and online results are null on every failure path.
     */
    public static void checkMark(KKTConnectionParams connParams, CheckMarkParams checkMarkParams, CheckMarkOperationResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final CheckMarkParams _checkMarkParams = checkMarkParams;
        final CheckMarkOperationResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(null, null, false, errorCode, errorMessage);
                }
                else
                {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(null, null, false, errorCode, errorMessage);
                    }
                    else {
                        // Reading the result is only attempted if the check command itself
                        // succeeded.
                        boolean result = FR.checkMarkCode(_checkMarkParams, false);
                        if (result) {
                            boolean gotResult = true;
                            try {
                                // Ждем 0,5с и отправляем команду чтения результата
                                Thread.sleep(500);
                            } catch (Exception ex) {
                            }
                            // The loop ends only when a read fails or getCheckMarkIsCompleted
                            // returns true. There is no attempt limit, so the listener is called
                            // exactly once, whenever one of those happens.
                            while (gotResult) {
                                result = FR.getMarkCodeCheckResult(false);
                                if (!result) {
                                    int errorCode = FR.getErrorCode();
                                    String errorMessage = FR.getErrorMessage();
                                    if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                        FR.closeSession();
                                    }
                                    FR.disconnect();
                                    if (_Listener != null)
                                        _Listener.onResult(null, null, false, errorCode, errorMessage);
                                    gotResult = false;
                                } else {
                                    if (FR.getCheckMarkIsCompleted()) {
                                        // The error code and message are still passed on with
                                        // result true, so the code may be non-zero on success.
                                        int errorCode = FR.getErrorCode();
                                        String errorMessage = FR.getErrorMessage();
                                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                            FR.closeSession();
                                        }
                                        FR.disconnect();
                                        gotResult = false;
                                        if (_Listener != null)
                                            _Listener.onResult(FR.getCheckMarkOfflineResult(), FR.getCheckMarkOnlineResult(), true, errorCode, errorMessage);
                                    } else {
                                        // The wait between polls is 500 ms. For example, if the
                                        // check finishes on the third read, at least 1.5 s has
                                        // passed since the command.
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            int errorCode = FR.getErrorCode();
                            String errorMessage = FR.getErrorMessage();
                            if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                FR.closeSession();
                            }
                            FR.disconnect();
                            if (_Listener != null)
                                _Listener.onResult(null, null, false, errorCode, errorMessage);
                        }
                    }
                }
            }
        };
        new Thread( worker ).start();
    }

    /**
     * checkMarkResult is -1 when the connection or the session fails, before any device reply.
     */
    public static void acceptMarkCode(KKTConnectionParams connParams, AcceptMarkCodeResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final AcceptMarkCodeResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(-1, false, errorCode, errorMessage);
                }
                else {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(-1, false, errorCode, errorMessage);
                    }
                    else {
                        boolean result = FR.acceptMarkCode(false);
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                            FR.closeSession();
                        }
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(FR.getCheckMarkResultRaw(), result, errorCode, errorMessage);
                    }
                }
            }
        };
        new Thread( worker ).start();
    }

    public static void rejectMarkCode(KKTConnectionParams connParams, OperationResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final OperationResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(false, errorCode, errorMessage);
                }
                else {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(false, errorCode, errorMessage);
                    }
                    else {
                        boolean result = FR.rejectMarkCode(false);
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                            FR.closeSession();
                        }
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(result, errorCode, errorMessage);
                    }
                }
            }
        };
        new Thread( worker ).start();
    }

    public static void clearMarkCodeValidationTable(KKTConnectionParams connParams, OperationResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final OperationResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(false, errorCode, errorMessage);
                }
                else {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(false, errorCode, errorMessage);
                    }
                    else {
                        boolean result = FR.clearMarkCodeValidationTable(false);
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                            FR.closeSession();
                        }
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(result, errorCode, errorMessage);
                    }
                }
            }
        };
        new Thread( worker ).start();
    }

    public static void printReportFnRegistration(KKTConnectionParams connParams, int fnType, OperationResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final int _fnType = fnType;
        final OperationResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(false, errorCode, errorMessage);
                }
                else {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(false, errorCode, errorMessage);
                    }
                    else {
                        // This is the same call as in requestReportFnRegistration, but with the
                        // second argument true and an empty path, and no file is read back
                        // afterwards.
                        boolean result = FR.reportFnRegistration(_fnType, true, "", false);
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                            FR.closeSession();
                        }
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(result, errorCode, errorMessage);
                    }
                }
            }
        };
        new Thread( worker ).start();
    }

    /**
     * regCards is null on every failure path and never null on success.
     */
    public static void requestReportFnRegistration(KKTConnectionParams connParams, int fnType, RequestReportFnResult Listener)
    {
        final KKTConnectionParams _connParams = connParams;
        final int _fnType = fnType;
        final RequestReportFnResult _Listener = Listener;
        Runnable worker = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 FR = new VTFRMerc119();
                FR.setConnectionParams(_connParams.host, _connParams.port);
                FR.setConnectTimeout(_connParams.connectTimeout);
                FR.setReadTimeout(_connParams.readTimeout);
                FR.setReadTimeoutConstant(_connParams.readTimeoutConstant);
                FR.setSecurityParams(_connParams.login, _connParams.password, _connParams.connectionPassword);

                boolean connected = FR.connect();
                if (!connected) {
                    int errorCode = FR.getErrorCode();
                    String errorMessage = FR.getErrorMessage();
                    if (_Listener != null)
                        _Listener.onResult(null, false, errorCode, errorMessage);
                }
                else {
                    if (FR.getSessionIsOpen()) FR.closeSession();

                    boolean sessionOpened = FR.openSession();
                    if (!sessionOpened)
                    {
                        int errorCode = FR.getErrorCode();
                        String errorMessage = FR.getErrorMessage();
                        FR.disconnect();
                        if (_Listener != null)
                            _Listener.onResult(null, false, errorCode, errorMessage);
                    }
                    else {
                        // The report is written to this path on the device and then read back by
                        // readFile. Both calls must use the same path.
                        boolean result = FR.reportFnRegistration(_fnType, false, "/ext/doc/req_rep.pr", false);
                        if (!result)
                        {
                            int errorCode = FR.getErrorCode();
                            String errorMessage = FR.getErrorMessage();
                            if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                FR.closeSession();
                            }
                            FR.disconnect();
                            if (_Listener != null)
                                _Listener.onResult(null, false, errorCode, errorMessage);
                        }
                        else {
                            try {
                                // This 500 ms pause sits between writing the report and reading
                                // the file. An interrupt is ignored and the read goes ahead.
                                Thread.sleep(500);
                            }
                            catch (Exception ex) {
                            }
                            boolean read = FR.readFile("/ext/doc/req_rep.pr");
                            if (!read)
                            {
                                int errorCode = FR.getErrorCode();
                                String errorMessage = FR.getErrorMessage();
                                if ((errorCode != -1) && (errorCode != -3) && (errorCode != -2)) {
                                    FR.closeSession();
                                }
                                FR.disconnect();
                                if (_Listener != null)
                                    _Listener.onResult(null, false, errorCode, errorMessage);
                            }
                            else
                            {
                                // The file bytes are decoded as WINDOWS-1251 before
                                // removeServiceSymbols is applied.
                                String fileData = FR.getFileDataAsString("WINDOWS-1251");
                                fileData = removeServiceSymbols(fileData);
                                // String.split drops trailing empty strings. For example, "a\nb\n"
                                // gives ["a", "b"], and an empty string gives [""], an array of
                                // one element.
                                String[] regCards = fileData.split("\n");
                                // On this success path the session is always closed, without the
                                // error-code rule used elsewhere.
                                FR.closeSession();
                                FR.disconnect();
                                if (_Listener != null)
                                    _Listener.onResult(regCards, true, 0, "");
                            }
                        }
                    }
                }
            }
        };
        new Thread( worker ).start();
    }
}
