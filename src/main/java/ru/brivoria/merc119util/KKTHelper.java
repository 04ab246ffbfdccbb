package ru.brivoria.merc119util;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.brivoria.merc119util.fr.AddSaleParams;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.CheckMarkOfflineResult;
import ru.brivoria.merc119util.fr.CheckMarkOnlineResult;
import ru.brivoria.merc119util.fr.CheckMarkParams;
import ru.brivoria.merc119util.fr.CloseCheckParams;
import ru.brivoria.merc119util.fr.CloseFnParams;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.ConfigAPParams;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.ConfigUserParams;
import ru.brivoria.merc119util.fr.FNReregReasons;
import ru.brivoria.merc119util.fr.FiscalDocInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.OpenCheckContent;
import ru.brivoria.merc119util.fr.OpenCheckInfo;
import ru.brivoria.merc119util.fr.OpenCheckParams;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/**
 * Callback interfaces and helper methods that run fiscal-register operations on a background thread.
 * <p>
 * Each public method returns at once and does its work on a new thread, so the listener runs on
 * that worker thread, never on the caller's. Every call builds its own VTFRMerc119 instance, so
 * concurrent calls share no connection state. A null listener is allowed; the work still runs and
 * no result is reported.
 */
public class KKTHelper {
    /**
     * Bit flags that can be combined with OR. Each named flag has its own bit, from 0x01 to 0x20.
     */
    public static final int CFG_MODE_HEADERS = 0x01;
    public static final int CFG_MODE_NET = 0x02;
    public static final int CFG_MODE_OFD = 0x04;
    public static final  int CFG_MODE_OPTIONS = 0x08;
    public static final  int CFG_MODE_SERVERS = 0x10;
    public static final int CFG_MODE_USERS = 0x20;
    /**
     * Sets all eight low bits, so it also covers bits above 0x20 that no named flag uses.
     */
    public static final  int CFG_MODE_ALL = 0xFF;

    //#region Интерфейсы

    /**
     * Результат выполнения действия
     * <p>
     * Callback for every asynchronous operation in this class. It runs on the worker thread
     * that did the work, not on the caller's thread, and at most once per call. Passing null
     * for it discards the outcome.
     */
    public interface OperationResult {
        /**
         * Действие выполнено
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
        void onResult(boolean success, int errorCode, String errorText);
    }

    /**
     * Результат получения статуса ККТ
     */
    public interface GetStatusInfoResult {
        /**
         * @param statusInfo статус ККТ
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
        void onResult(StatusInfo statusInfo, boolean success, int errorCode, String errorText);
    }

    /**
     * Результат получения данных о регистрации ККТ
     */
    public interface GetRegistrationInfoResult {
        /**
         * @param registrationInfo данные о регистрации ККТ
         * @param statusInfo статус ККТ
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
       void onResult(RegistrationInfo registrationInfo, StatusInfo statusInfo, boolean success,
                     int errorCode, String errorText);
    }

    /**
     * Результат получения общей информации ККТ
     */
    public interface GetCommonInfoResult {
        /**
         * @param commonInfo общая информация ККТ
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
        void onResult(CommonInfo commonInfo, boolean success, int errorCode, String errorText);
    }

    /**
     * Результат получения общей информации и статуса ККТ
     */
    public interface GetCommonAndStausInfoResult {
        /**
         * @param commonInfo общая информация ККТ
         * @param statusInfo статус ККТ
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
        void onResult(CommonInfo commonInfo, StatusInfo statusInfo, boolean success, int errorCode,
                      String errorText);
    }

    /**
     * Результат открытия или закрытия смены; used by both openShift and closeShift.
     */
    public interface CloseOpenShiftResult {
        /**
         *
         * @param fiscalDocInfo  фискальный документ
         * @param shiftNum номер смены
         * @param success результат выполения команды
         * @param errorCode код ошибки
         * @param errorText текст ошибки или предупреждения
         */
        void onResult(FiscalDocInfo fiscalDocInfo, int shiftNum, boolean success, int errorCode,
                      String errorText);
    }

    /**
     * Коллбэк-интерфейс для открытия чека
     */
    public interface OpenCheckResult
    {
        /**
         * On failure before the device operation, uid is "" and shiftNum and checkNum are 0.
         */
        public void onResult(String uid, int shiftNum, int checkNum, boolean fOK, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс получения данных об открытом чеке из ФР
     */
    public interface GetOpenCheckInfoResult {
        void onResult(OpenCheckInfo openCheckInfo, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для закрытия чека
     * */
    public interface CloseCheckResult
    {
        /**
         * On failure before the device operation, numbers are 0, fiscalSign is "" and change is
         * 0.0.
         */
        public void onResult(int shiftNum, int checkNum, int fiscalDocNum, String fiscalSign, Double change, boolean fOK, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс результата принятия кода маркировки
     */
    public interface AcceptMarkCodeResult {
        void onResult(int checkMarkResult, boolean result, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс результата проверки КМ
     */
    public interface CheckMarkOperationResult {
        void onResult(CheckMarkOfflineResult offlineResult, CheckMarkOnlineResult onlineResult, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс для добавления строки товара в чек
     * <p>
     * On any failure before the sale is sent, all six numbers are 0, so callers must check result
     * before using them.
     */
    public interface AddSaleResult {
        void onResult(int shiftNum, int checkNum, int saleNum, double taxSum, double saleSum, double checkSum, boolean result, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс запроса отчета из ФН
     * <p>
     * On every failure path data is null. On success it holds the report text split into lines,
     * with code 0 and an empty message.
     */
    public interface RequestReportFnResult
    {
        void onResult(String[] data, boolean opResult, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс получения отчетов из ЦРПТ для КМ
     * <p>
     * Callback for requestCrptReport. On failure data is null; on success it holds the raw report
     * file bytes.
     */
    static public interface CrptReportResult {
        void onResult(byte[] data, boolean success, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс чтения конфигурационных параметров
     * <p>
     * Callback for readConfig. params is null whenever success is false.
     */
    static public interface ReadConfigResult {
        void onResult(ConfigParams params, boolean success, int errorCode, String errorMessage);
    }

    /**
     * Коллбэк-интерфейс получения даты и времени из ФР
     */
    public interface GetDateTimeResult {
        void onResult(Date dateTime, boolean ok, int errorCode, String errorDescription);
    }

    /**
     * Коллбэк-интерфейс результата обновления ПО ФР
     */
    public interface FwUpdateResult {
        void onResult(String programVer, Date programDate, boolean ok, int errorCode, String errorDescription);
    }

    //#endregion

    /**
     * Connects, opens a fresh session, runs fr.bringMoney with sum and cashierInfo, cleans up and
     * reports through result, all on a background thread. The other helpers follow the same steps.
     */
    public static void bringMoney(final KKTConnectionParams connParams, final CashierInfo cashierInfo,
                                  final double sum,  final boolean printDoc, final OperationResult result) {
        // Everything runs on a new thread, so bringMoney returns at once and result is called on
        // that thread, not on the caller's. The connParams fields are read only when the thread
        // runs, not when the method is called.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each call gets a new register object, so no connection or session is shared
                // between calls, even ones running at the same time.
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                // A failed connect leaves nothing to close, so result is called directly. When
                // result is null the outcome is dropped.
                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(false, errorCode, errorText);
                    return;
                }

                // A session already open on the register is closed first, so openSession below
                // always starts a new one.
                if(fr.getSessionIsOpen())
                    fr.closeSession();

                // A failed session open still disconnects before reporting.
                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(false, errorCode, errorText);
                    return;
                }

                // printDoc is passed through as given. The last argument is false in every helper
                // here.
                boolean ret = fr.bringMoney(cashierInfo, sum, printDoc, false);
                // The error code and text are taken right after the operation and before
                // closeSession and disconnect. The test below decides on this code.
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                // closeSession is skipped only for error codes -1, -2 and -3. Every other code,
                // including the one left after success, closes the session before disconnecting.
                // The same test ends every helper in this class.
                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                // The error code and text are passed even when ret is true, because the text may
                // hold a warning.
                if(result != null)
                    result.onResult(ret, errorCode, errorText);
            }
        };

        // The thread is started and not kept, so the caller can neither join nor stop it. The
        // outcome comes only through result.
        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Same steps as bringMoney, with the operation being fr.withdrawMoney.
     */
    public static void withdrawMoney(final KKTConnectionParams connParams, final CashierInfo cashierInfo,
                                     final double sum,  final boolean printDoc, final OperationResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(false, errorCode, errorText);
                    return;
                }

                boolean ret = fr.withdrawMoney(cashierInfo, sum, printDoc, false);
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Same steps as bringMoney, with readCommonInfo as the operation. The common info is reported
     * through result.
     */
    public static void getCommonInfo(final KKTConnectionParams connParams,
                                     final GetCommonInfoResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, false, errorCode, errorText);
                    return;
                }

                boolean ret = fr.readCommonInfo();
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(fr.getCommonInfo(), ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Same steps as bringMoney, with readStatusInfo as the operation. The status is reported
     * through result.
     */
    public static void getStatusInfo(final KKTConnectionParams connParams,
                                     final GetStatusInfoResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, false, errorCode, errorText);
                    return;
                }

                boolean ret = fr.readStatusInfo();
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(fr.getStatusInfo(), ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Reads common info and then status in one session. A failure in the first read stops before
     * the second.
     */
    public static void getCommonAndStatusInfo(final KKTConnectionParams connParams,
                                    final GetCommonAndStausInfoResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, null, false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, null, false, errorCode, errorText);
                    return;
                }


                // If common info cannot be read, the helper disconnects without calling
                // closeSession, whatever the error code. It then reports both info objects as
                // null.
                if(!fr.readCommonInfo()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, null, false, errorCode, errorText);
                    return;
                }


                // Status is read only after common info succeeded. The reported success is that of
                // this read alone.
                boolean ret = fr.readStatusInfo();
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(fr.getCommonInfo(), fr.getStatusInfo(), ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Reads status and then the registration data for regNum in one session. Both are reported
     * through result.
     */
    public static void getRegistrationInfo(final KKTConnectionParams connParams, final int regNum,
                                    final GetRegistrationInfoResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, null,false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, null,false, errorCode, errorText);
                    return;
                }


                // Status is read before registration data because its kktNum is needed below. A
                // failed read ends the call with both objects null.
                if(!fr.readStatusInfo()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, null,false, errorCode, errorText);
                    return;
                }


                boolean ret = fr.readRegistrationInfo(regNum);

                // Only when the read succeeded and the register is not registered, the
                // registration data takes the kktNum from the status read above.
                if (ret && !fr.getRegistrationInfo().isRegistered) {
                    String kktNum = fr.getStatusInfo().kktNum;
                    fr.getRegistrationInfo().kktNum = kktNum;
                }

                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                // Both objects come from fr, so they are passed even when ret is false.
                if(result != null)
                    result.onResult(fr.getRegistrationInfo(), fr.getStatusInfo(),ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Same steps as bringMoney, with fr.closeShift as the operation. The fiscal document and shift
     * number are reported.
     */
    public static void closeShift(final KKTConnectionParams connParams,
                                  final CashierInfo cashierInfo, final boolean printDoc,
                                  final CloseOpenShiftResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, 0, false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, 0, false, errorCode, errorText);
                    return;
                }

                boolean ret = fr.closeShift(cashierInfo, printDoc, false);
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(fr.getFiscalDocInfo(), fr.getShiftNum(), ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Same steps as bringMoney, with fr.openShift as the operation. The fiscal document and shift
     * number are reported.
     */
    public static void openShift(final KKTConnectionParams connParams,
                                 final CashierInfo cashierInfo, final boolean printDoc,
                                 final CloseOpenShiftResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!fr.connect()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, 0, false, errorCode, errorText);
                    return;
                }

                if(fr.getSessionIsOpen())
                    fr.closeSession();

                if(!fr.openSession()){
                    int errorCode = fr.getErrorCode();
                    String errorText = fr.getErrorMessage();
                    fr.disconnect();
                    if(result != null)
                        result.onResult(null, 0, false, errorCode, errorText);
                    return;
                }

                boolean ret = fr.openShift(cashierInfo, printDoc, false);
                int errorCode = fr.getErrorCode();
                String errorText = fr.getErrorMessage();

                if (errorCode != VTFRMerc119.RES_CONN_ERROR &&
                        errorCode != VTFRMerc119.RES_DATA_ERROR &&
                        errorCode != VTFRMerc119.RES_SESSION_ERROR) {
                    fr.closeSession();
                }

                fr.disconnect();
                if(result != null)
                    result.onResult(fr.getFiscalDocInfo(), fr.getShiftNum(), ret, errorCode, errorText);
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Runs on a new thread and returns at once. The callback, if not null, is called exactly once
     * on that worker thread, with null info on every failure path.
     */
    public static void getOpenCheckInfo(final KKTConnectionParams connParams, final GetOpenCheckInfoResult result)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Each call builds its own VTFRMerc119 and connection, so no device state is
                // shared between calls.
                VTFRMerc119 kkt = new VTFRMerc119();
                kkt.setConnectionParams(connParams.host, connParams.port);
                kkt.setConnectTimeout(connParams.connectTimeout);
                kkt.setReadTimeout(connParams.readTimeout);
                kkt.setReadTimeoutConstant(connParams.readTimeoutConstant);
                kkt.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!kkt.connect())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (result != null){
                        result.onResult(null, false, errorCode, errorMessage);
                    }
                    return;
                } else {
                    // A session left open on the connection is closed first, so openSession below
                    // starts a new one.
                    if (kkt.getSessionIsOpen()){
                        kkt.closeSession();
                    }
                }
                if (!kkt.openSession())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(null, false, errorCode, errorMessage);
                    }
                    return;
                }
                if (!kkt.readStatusInfo())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    // on error codes -1, -3 and -2 the session is not closed
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(null, false, errorCode, errorMessage);
                    }
                    return;
                }
                // Raised before the journal file read; this setting stays for the closeSession and
                // disconnect that follow on this kkt.
                kkt.setReadTimeoutConstant(10000);
                // error 103 from readFile still counts as success
                if (kkt.readFile("/base/jnl/jprod.dbf") || kkt.getErrorCode() == 103)
                {
                    // The session is closed and the connection dropped before parsing, so the
                    // device is released while the file data is processed locally.
                    kkt.closeSession();
                    kkt.disconnect();

                    OpenCheckInfo openCheckInfo = new OpenCheckInfo();
                    openCheckInfo.header.copyFrom(kkt.getStatusInfo().checkInfo);
                    openCheckInfo.shiftInfo.copyFrom(kkt.getStatusInfo().shiftInfo);

                    // status 1: a check is open
                    if (openCheckInfo.header.status == 1){
                        // getFileData may be null when readFile failed with 103; parseCheckContent
                        // then leaves the content empty.
                        parseCheckContent(
                                kkt.getFileData(),
                                kkt.getStatusInfo().fnInfo.lastDocNum,
                                kkt.getStatusInfo().checkInfo.goodsQty,
                                openCheckInfo.content);
                        // The header sum is rebuilt from the parsed items. Items of 150.0 and 49.5
                        // give 199.5.
                        openCheckInfo.header.sum = 0.0;
                        for (OpenCheckContent.OpenCheckContentItem item : openCheckInfo.content){
                            openCheckInfo.header.sum += item.sum;
                        }
                    }

                    if (result != null){
                        // On success the code is 0 and the message is empty. When the check is not
                        // open, the content is not parsed and the header and shift info come
                        // straight from the status read.
                        result.onResult(openCheckInfo, true, 0, "");
                    }
                }
                else
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    // Same rule as after the status read: codes -1, -3 and -2 skip closeSession.
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(null, false, errorCode, errorMessage);
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Fills openCheckContent with the items of the open check. It is always cleared first, so a
     * null stream, a file whose first field is not FD, or a DBF read error leaves it empty or
     * holding only the rows read before the error.
     */
    private static void parseCheckContent(ByteArrayInputStream bais, int lastFNDocNum, int ffdGoodsQty, OpenCheckContent openCheckContent){
        openCheckContent.clear();
        if (bais == null){
            return;
        }
        DBFReader reader = null;
        try{
            // windows-1251 decodes the text fields such as NAME.
            reader = new DBFReader(bais, Charset.forName("windows-1251"));
            DBFField field = reader.getField(0);
            if (field.getName().equals("FD")) {
                DBFRow row;
                while ((row = reader.nextRow()) != null)
                {
                    int nFD = row.getInt("FD");
                    // строки с номером ФД больше последнего документа ФН относятся к открытому чеку
                    if (nFD > lastFNDocNum)
                    {
                        OpenCheckContent.OpenCheckContentItem item = new OpenCheckContent.OpenCheckContentItem();
                        item.name = row.getString("NAME");
                        item.price = row.getDouble("PRICE");
                        item.qty = row.getDouble("QUANTITY");
                        item.sum = row.getDouble("SUM");
                        openCheckContent.add(item);
                    }
                }
                // оставляем только последние по порядку ffdGoodsQty операций
                if (openCheckContent.size() > ffdGoodsQty)
                {
                    int countToRemove = openCheckContent.size() - ffdGoodsQty;
                    for (int i = 0; i < countToRemove; i++){
                        openCheckContent.remove(0);
                    }
                }
            }
        } catch (DBFException e) {

        } finally {
            DBFUtils.close(reader);
        }
    }

    /**
     * Opens a new check only when none is open; status 1 means one already is, and that case is
     * reported with code -1 and a fixed message.
     */
    public static void openCheck(final KKTConnectionParams connParams, final OpenCheckParams params, final OpenCheckResult result)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                VTFRMerc119 kkt = new VTFRMerc119();
                kkt.setConnectionParams(connParams.host, connParams.port);
                kkt.setConnectTimeout(connParams.connectTimeout);
                kkt.setReadTimeout(connParams.readTimeout);
                kkt.setReadTimeoutConstant(connParams.readTimeoutConstant);
                kkt.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!kkt.connect())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (result != null){
                        result.onResult("", 0, 0, false, errorCode, errorMessage);
                    }
                    return;
                } else {
                    if (kkt.getSessionIsOpen()){
                        kkt.closeSession();
                    }
                }
                if (!kkt.openSession())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult("", 0, 0, false, errorCode, errorMessage);
                    }
                    return;
                }
                if (!kkt.readStatusInfo())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult("", 0, 0, false, errorCode, errorMessage);
                    }
                    return;
                }
                if (kkt.getStatusInfo().checkInfo.status == 1){
                    kkt.closeSession();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult("", 0, 0, false, -1, "В ККТ уже есть открытый чек");
                    }
                    return;
                }
                // The result is reported whether or not openCheck succeeded; the check ID and
                // numbers are read from kkt after disconnect.
                boolean fOK = kkt.openCheck(params, false);
                int errorCode = kkt.getErrorCode();
                String errorMessage = kkt.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                {
                    kkt.closeSession();
                }
                kkt.disconnect();
                if (result != null){
                    result.onResult(kkt.getCheckID(), kkt.getShiftNum(), kkt.getCheckNum(), fOK, errorCode, errorMessage);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Closes the check only when status is 1; otherwise reports code -1 without touching the
     * device further.
     */
    public static void closeCheck(final KKTConnectionParams connParams, final CloseCheckParams  params, final CloseCheckResult result)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                VTFRMerc119 kkt = new VTFRMerc119();
                kkt.setConnectionParams(connParams.host, connParams.port);
                kkt.setConnectTimeout(connParams.connectTimeout);
                kkt.setReadTimeout(connParams.readTimeout);
                kkt.setReadTimeoutConstant(connParams.readTimeoutConstant);
                kkt.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!kkt.connect())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (result != null){
                        result.onResult(0, 0, 0, "", 0.0, false, errorCode, errorMessage);
                    }
                    return;
                } else {
                    if (kkt.getSessionIsOpen()){
                        kkt.closeSession();
                    }
                }
                if (!kkt.openSession())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(0, 0, 0, "", 0.0, false, errorCode, errorMessage);
                    }
                    return;
                }
                if (!kkt.readStatusInfo())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(0, 0, 0, "", 0.0, false, errorCode, errorMessage);
                    }
                    return;
                }
                if (kkt.getStatusInfo().checkInfo.status != 1){
                    kkt.closeSession();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(0, 0, 0, "", 0.0, false, -1, "В ККТ нет открытого чека");
                    }
                    return;
                }
                // The change, shift, check and fiscal document values are passed even when fOK is
                // false.
                boolean fOK = kkt.closeCheck(params, false);
                int errorCode = kkt.getErrorCode();
                String errorMessage = kkt.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                {
                    kkt.closeSession();
                }
                kkt.disconnect();
                if (result != null){
                    result.onResult(
                            kkt.getShiftNum(), kkt.getCheckNum(),
                                    kkt.getFiscalDocInfo().num, kkt.getFiscalDocInfo().sign,
                                    kkt.getChangeSum(),
                                    fOK, errorCode, errorMessage);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Cancels the open check; like closeCheck it requires status 1.
     */
    public static void resetCheck(final KKTConnectionParams connParams, final OperationResult result)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                VTFRMerc119 kkt = new VTFRMerc119();
                kkt.setConnectionParams(connParams.host, connParams.port);
                kkt.setConnectTimeout(connParams.connectTimeout);
                kkt.setReadTimeout(connParams.readTimeout);
                kkt.setReadTimeoutConstant(connParams.readTimeoutConstant);
                kkt.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!kkt.connect())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                } else {
                    if (kkt.getSessionIsOpen()){
                        kkt.closeSession();
                    }
                }
                if (!kkt.openSession())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                }
                if (!kkt.readStatusInfo())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                }
                if (kkt.getStatusInfo().checkInfo.status != 1){
                    kkt.closeSession();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, -1, "В ККТ нет открытого чека");
                    }
                    return;
                }
                boolean fOK = kkt.resetCheck(false);
                int errorCode = kkt.getErrorCode();
                String errorMessage = kkt.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                {
                    kkt.closeSession();
                }
                kkt.disconnect();
                if (result != null){
                    result.onResult(fOK, errorCode, errorMessage);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Prints the pending check again; it requires status 2, not an open check.
     */
    public static void repeatPrint(final KKTConnectionParams connParams, final OperationResult result)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                VTFRMerc119 kkt = new VTFRMerc119();
                kkt.setConnectionParams(connParams.host, connParams.port);
                kkt.setConnectTimeout(connParams.connectTimeout);
                kkt.setReadTimeout(connParams.readTimeout);
                kkt.setReadTimeoutConstant(connParams.readTimeoutConstant);
                kkt.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!kkt.connect())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                } else {
                    if (kkt.getSessionIsOpen()){
                        kkt.closeSession();
                    }
                }
                if (!kkt.openSession())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                }
                if (!kkt.readStatusInfo())
                {
                    int errorCode = kkt.getErrorCode();
                    String errorMessage = kkt.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    {
                        kkt.closeSession();
                    }
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, errorCode, errorMessage);
                    }
                    return;
                }
                // status 2: a check is waiting to be printed again
                if (kkt.getStatusInfo().checkInfo.status != 2){
                    kkt.closeSession();
                    kkt.disconnect();
                    if (result != null){
                        result.onResult(false, -1, "В ККТ нет чека, который необходимо допечатать");
                    }
                    return;
                }
                boolean fOK = kkt.repeatPrint(false);
                int errorCode = kkt.getErrorCode();
                String errorMessage = kkt.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                {
                    kkt.closeSession();
                }
                kkt.disconnect();
                if (result != null){
                    result.onResult(fOK, errorCode, errorMessage);
                }
            }
        };
        new Thread(runnable).start();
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
                            if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                                if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                                    if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                            if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                        if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                            if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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
                                if ((errorCode != VTFRMerc119.RES_CONN_ERROR) && (errorCode != VTFRMerc119.RES_DATA_ERROR) && (errorCode != VTFRMerc119.RES_SESSION_ERROR)) {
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

    /**
     * Печать отчета о текущем состоянии расчетов
     *
     * @param connParams    - параметры подключения
     * @param cashierInfo   - информация о кассире
     * @param result        - реализация интерфейса, который будет вызван в внутри метода
     */
    public static void printReportFnCurrent(
            final KKTConnectionParams connParams,
            final CashierInfo cashierInfo,
            final OperationResult result)
    {
        // connParams must be non-null. It is first read inside run(), so a null throws there, the
        // thread ends and the callback is never called.
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                // A failed connect returns without disconnect, since no connection is held.
                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // Any session already open is closed first, so openSession below always starts
                // from a closed session.
                if (fr.getSessionIsOpen())
                    fr.closeSession();

                // When opening fails only disconnect is called, since no session is held to close.
                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // The print variants pass true with an empty path. The request variants pass false
                // with the file path that is later read back.
                boolean opSuccess = fr.reportStatusOfSettlements(cashierInfo, true, "", false);
                // Code and message are taken before closeSession and disconnect, so the callback
                // reports the report call and not the cleanup calls.
                int errorCode = fr.getErrorCode();
                String errorMessage = fr.getErrorMessage();

                // For codes -1, -2 and -3 the session is not closed and only disconnect runs. Any
                // other code, including success, closes it. Every method uses this same test.
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    fr.closeSession();

                fr.disconnect();

                // opSuccess and errorCode are passed on exactly as VTFRMerc119 reported them, so
                // errorCode is passed even when opSuccess is true.
                if (result != null)
                    result.onResult(opSuccess, errorCode, errorMessage);
            }
        };
        new Thread(_run).start();
    }

    /**
     * Функция получения отчета о текущем состоянии расчетов
     *
     * @param connParams - параметры подключения
     * @param result     - реализация интерфейса, который будет вызван в внутри метода
     */
    public static void requestReportFnCurrent(final KKTConnectionParams connParams,
                                              final CashierInfo cashierInfo, final RequestReportFnResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // The report is written to this path on the device and read back below, so both
                // calls must use the same path. All request methods share this path, so two
                // requests against one device at the same time may read each other's file.
                if (!fr.reportStatusOfSettlements(cashierInfo, false, "/ext/doc/req_rep.pr", false))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Waits 500 ms before reading the file. An interrupt is swallowed and reading goes
                // ahead.
                try { Thread.sleep(500); } catch (Exception e) { }

                if (!fr.readFile("/ext/doc/req_rep.pr"))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // The text is decoded as WINDOWS-1251, passed through removeServiceSymbols, then
                // split on "\n". String.split drops trailing empty strings, so "A\nB\n\n" gives
                // ["A", "B"], while empty text gives [""].
                String[] data = removeServiceSymbols(fr.getFileDataAsString("WINDOWS-1251")).split("\n");

                // On success the session is always closed, whatever the last error code was.
                fr.closeSession();
                fr.disconnect();

                // The success callback hard-codes code 0 and an empty message rather than reading
                // them from fr.
                if (result != null)
                    result.onResult(data, true, 0, "");
            }
        };
        new Thread(_run).start();
    }

    /**
     * Получение документа ФН по номеру
     *
     * @param connParams - параметры подключения
     * @param fdNum      - номер документа
     */
    public static void requestFnDoc(final KKTConnectionParams connParams,
                                    final int fdNum, final RequestReportFnResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Same flow as requestReportFnCurrent, with the document number fdNum in place of
                // the cashier info.
                if (!fr.reportFnDoc(fdNum, false, "/ext/doc/req_rep.pr", false))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Пауза перед чтением файла отчета
                try { Thread.sleep(500); } catch (Exception e) { }

                if (!fr.readFile("/ext/doc/req_rep.pr"))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                String[] data = removeServiceSymbols(fr.getFileDataAsString("WINDOWS-1251")).split("\n");

                fr.closeSession();
                fr.disconnect();

                if (result != null)
                    result.onResult(data, true, 0, "");
            }
        };
        new Thread(_run).start();
    }

    /**
     * Печать документа ФН по номеру
     *
     * @param connParams - параметры подключения
     * @param fdNum      - номер документа
     */
    public static void printFnDoc(final KKTConnectionParams connParams,
                                  final int fdNum, final OperationResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // Same flow as printReportFnCurrent; the result of reportFnDoc is passed on
                // unchanged.
                boolean opSuccess = fr.reportFnDoc(fdNum, true, "", false);
                int errorCode = fr.getErrorCode();
                String errorMessage = fr.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    fr.closeSession();
                fr.disconnect();
                if (result != null)
                    result.onResult(opSuccess, errorCode, errorMessage);
            }
        };
        new Thread(_run).start();
    }


    /**
     * Получение копии документа ФН по номеру
     *
     * @param connParams - параметры подключения
     * @param fdNum      - номер документа
     */
    public static void requestFnDocCopy(final KKTConnectionParams connParams,
                                    final int fdNum, final RequestReportFnResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Same flow as requestFnDoc; only the report call differs.
                if (!fr.reportFnDocCopy(fdNum, false, "/ext/doc/req_rep.pr", false))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Пауза перед чтением файла отчета
                try { Thread.sleep(500); } catch (Exception e) { }

                if (!fr.readFile("/ext/doc/req_rep.pr"))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                String[] data = removeServiceSymbols(fr.getFileDataAsString("WINDOWS-1251")).split("\n");

                fr.closeSession();
                fr.disconnect();

                if (result != null)
                    result.onResult(data, true, 0, "");
            }
        };
        new Thread(_run).start();
    }


    /**
     * Печать копии документа ФН по номеру
     *
     * @param connParams - параметры подключения
     * @param fdNum      - номер документа
     */
    public static void printFnDocCopy(final KKTConnectionParams connParams,
                                      final int fdNum, final OperationResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // Same flow as printFnDoc; only the report call differs.
                boolean opSuccess = fr.reportFnDocCopy(fdNum, true, "", false);
                int errorCode = fr.getErrorCode();
                String errorMessage = fr.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    fr.closeSession();
                fr.disconnect();
                if (result != null)
                    result.onResult(opSuccess, errorCode, errorMessage);
            }
        };
        new Thread(_run).start();
    }

    /**
     * Функция получения X-отчета
     *
     * @param connParams - параметры подключения
     * @param repType    - тип отчета
     */
    public static void requestReportX(final KKTConnectionParams connParams,
                                      final int repType, final RequestReportFnResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);
                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Same flow as requestReportFnCurrent; repType is passed to printReportX
                // unchanged.
                if (!fr.printReportX(repType, false, "/ext/doc/req_rep.pr", false))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                // Пауза перед чтением файла отчета
                try { Thread.sleep(500); } catch (Exception e) { }

                if (!fr.readFile("/ext/doc/req_rep.pr"))
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                        fr.closeSession();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(null, false, errorCode, errorMessage);
                    return;
                }

                String[] data = removeServiceSymbols(fr.getFileDataAsString("WINDOWS-1251")).split("\n");

                fr.closeSession();
                fr.disconnect();

                if (result != null)
                    result.onResult(data, true, 0, "");
            }
        };
        new Thread(_run).start();
    }

    /**
     * Печать X-отчета
     *
     * @param connParams - параметры подключения
     * @param repType    - тип отчета
     */
    public static void printReportX(final KKTConnectionParams connParams,
                                    final int repType, final OperationResult result)
    {
        Runnable _run = new Runnable()
        {

            @Override
            public void run()
            {

                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if (!fr.connect())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int errorCode = fr.getErrorCode();
                    String errorMessage = fr.getErrorMessage();
                    fr.disconnect();
                    if (result != null)
                        result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // Same flow as printReportFnCurrent; repType is passed to printReportX unchanged.
                boolean opSuccess = fr.printReportX(repType, true, "", false);
                int errorCode = fr.getErrorCode();
                String errorMessage = fr.getErrorMessage();
                if (errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR)
                    fr.closeSession();
                fr.disconnect();
                if (result != null)
                    result.onResult(opSuccess, errorCode, errorMessage);
            }
        };
        new Thread(_run).start();
    }

    /**
     * Returns at once; the work and the callback both run on a new thread. A null result runs the
     * operation without reporting. Pre-checks that fail report code -1 with their own message.
     */
    static public void requestCrptReport(final KKTConnectionParams connParams, final boolean fRemove, final CrptReportResult result) {

        Thread dlThread = new Thread(new Runnable(){
            public void run() {

                VTFRMerc119 fRdvr = new VTFRMerc119();
                fRdvr.setConnectionParams(connParams.host, connParams.port);
                fRdvr.setConnectTimeout(connParams.connectTimeout);
                fRdvr.setReadTimeout(connParams.readTimeout);
                fRdvr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fRdvr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                byte[] result_data = null;
                int result_error_code = 0;
                String result_error_msg = "";

                if(!fRdvr.connect()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();
                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);
                    return;
                }

                // A session left open on the device is closed first, so every operation runs in a
                // fresh session.
                if(fRdvr.getSessionIsOpen())
                    fRdvr.closeSession();

                if(!fRdvr.openSession()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);

                    return;
                }

                if(!fRdvr.readStatusInfo()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    // For error codes -1, -2 and -3 the session is left as is and only the
                    // connection is dropped; any other failure closes the session first. The same
                    // rule repeats after every failing driver call below.
                    if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                    {} else
                        fRdvr.closeSession();

                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);

                    return;
                }

                if(fRdvr.getStatusInfo().fnInfo.status != 101) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, -1, "Текущее состояние ФН не позволяет выполнить операцию");

                    return;
                }

                if(!fRdvr.readRegistrationInfo(0)) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                    {} else
                        fRdvr.closeSession();

                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);

                    return;
                }

                if(!fRdvr.getRegistrationInfo().kktMode.offline) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, -1, "Отчет для ЦРПТ можно сформировать только если ККТ работает в автономном (offline) режиме");

                    return;
                }

                // With zero unsigned notifications there is nothing to report, so the request
                // fails before any file is created.
                if(fRdvr.getStatusInfo().fnInfo.unsignedNotificationsQty == 0) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(null, false, -1, "В ФН нет непогашенных уведомлений о реализации маркированных товаров");

                    return;
                }

                // Fixed path on the device where the report file is written and then read back.
                String fname = "/ext/doc/crpt_rep.cr";

                if(!fRdvr.createCrptReport(fname, fRemove, false)) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                    {} else {
                        fRdvr.closeSession();
                    }

                    fRdvr.disconnect();
                    if(result != null) {
                        result.onResult(null, false, result_error_code, result_error_msg);
                    }
                    return;
                }

                try {
                    // Fixed 500 ms pause between creating the report file and reading it back. An
                    // interruption is swallowed and the read goes ahead.
                    Thread.sleep(500);
                } catch(Exception ex) {}

                if(!fRdvr.readFile(fname)) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                    {} else {
                        fRdvr.closeSession();
                    }

                    fRdvr.disconnect();
                    if(result != null) {
                        result.onResult(null, false, result_error_code, result_error_msg);
                    }
                    return;
                }

                ByteArrayInputStream stream = fRdvr.getFileData();
                // For a ByteArrayInputStream, available() is the whole remaining length, so one
                // read copies the entire file.
                int stream_data_len = stream.available();
                result_data = new byte[stream_data_len];
                stream.read(result_data, 0, stream_data_len);

                fRdvr.closeSession();
                fRdvr.disconnect();

                if(result != null)
                    result.onResult(result_data, true, 0, "");
            }
        });
        dlThread.start();
    }

    /**
     * Registers or reregisters the KKT on a background thread. The choice depends on the FN
     * registration count.
     */
    static public void registerKkt(final KKTConnectionParams connParams, final RegistrationInfo params, final OperationResult result) {

        Thread dlThread = new Thread(new Runnable(){
            public void run() {

                VTFRMerc119 fRdvr = new VTFRMerc119();
                fRdvr.setConnectionParams(connParams.host, connParams.port);
                fRdvr.setConnectTimeout(connParams.connectTimeout);
                fRdvr.setReadTimeout(connParams.readTimeout);
                fRdvr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fRdvr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                boolean result_success = false;
                int result_error_code = 0;
                String result_error_msg = "";

                if(!fRdvr.connect()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result != null)
                        result.onResult(false, result_error_code, result_error_msg);

                    return;
                }

                if(fRdvr.getSessionIsOpen())
                    fRdvr.closeSession();

                if(!fRdvr.openSession()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();
                    fRdvr.disconnect();

                    if(result != null)
                        result.onResult(false, result_error_code, result_error_msg);

                    return;
                }

                if(!fRdvr.readStatusInfo()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                    {} else
                        fRdvr.closeSession();

                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(false, result_error_code, result_error_msg);

                    return;
                }

                // Only FN status 100 or 101 allows registration. The report path above accepts 101
                // alone.
                if(fRdvr.getStatusInfo().fnInfo.status != 100 && fRdvr.getStatusInfo().fnInfo.status != 101) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(false, -1, "Текущее состояние ФН не позволяет выполнить операцию регистрации или перерегистрации ККТ");

                    return;
                }

                // A reregistration (registrationCount > 0) requires a nonzero reason mask.
                if(fRdvr.getStatusInfo().fnInfo.registrationCount > 0 && params.reasonCode == 0) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(false, -1, "Не указана причина перерегистрации");

                    return;
                }

                if(fRdvr.getStatusInfo().fnInfo.registrationCount > 0) {

                    if(!fRdvr.readRegistrationInfo(0)) {
                        result_error_code = fRdvr.getErrorCode();
                        result_error_msg  = fRdvr.getErrorMessage();

                        if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                        {} else
                            fRdvr.closeSession();

                        fRdvr.disconnect();

                        if(result != null)
                            result.onResult(false, result_error_code, result_error_msg);

                        return;
                    }

                    // On reregistration the owner INN, KKT registration number and factory number
                    // must all match the current registration exactly. A null field in params
                    // counts as a mismatch.
                    if(!fRdvr.getRegistrationInfo().ownerInn.equals(params.ownerInn)) {
                        fRdvr.closeSession();
                        fRdvr.disconnect();

                        String res_errorMsg = "Указанный ИНН пользователя ККТ (" + params.ownerInn + ") не совпадает с ИНН пользователя текущей регистрации (" + fRdvr.getRegistrationInfo().ownerInn + ").";

                        if(result != null)
                            result.onResult(false, -1, res_errorMsg);

                        return;
                    }

                    if(!fRdvr.getRegistrationInfo().kktRegNum.equals(params.kktRegNum)) {
                        fRdvr.closeSession();
                        fRdvr.disconnect();

                        String res_errorMsg = "Указанный регистрационный номер ККТ (" + params.kktRegNum + ") не совпадает регистрационным номером ККТ текущей регистрации (" + fRdvr.getRegistrationInfo().kktRegNum + ").";

                        if(result != null)
                            result.onResult(false, -1, res_errorMsg);

                        return;
                    }

                    if(!fRdvr.getRegistrationInfo().kktNum.equals(params.kktNum)) {
                        fRdvr.closeSession();
                        fRdvr.disconnect();

                        String res_errorMsg = "Указанный заводской номер ККТ (" + params.kktNum + ") не совпадает заводским номером ККТ текущей регистрации (" + fRdvr.getRegistrationInfo().kktNum + ").";

                        if(result != null)
                            result.onResult(false, -1, res_errorMsg);

                        return;
                    }


                }

                if(fRdvr.getStatusInfo().fnInfo.registrationCount > 0 && fRdvr.getStatusInfo().shiftInfo.isOpen) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(false, -1, "На ККТ открыта кассовая смена. Необходимо закрыть смену.");

                    return;
                }

                // getRegistrationInfo is only valid when registrationCount > 0, because it was
                // read in the block above. The count test must stay first so short-circuit
                // evaluation skips the rest on a first registration.
                if(fRdvr.getStatusInfo().fnInfo.registrationCount > 0 && !fRdvr.getRegistrationInfo().kktMode.offline && params.kktMode.offline &&
                   (fRdvr.getStatusInfo().fnInfo.unsignedDocsQty > 0 || fRdvr.getStatusInfo().fnInfo.unsignedNotificationsQty > 0)) {
                    fRdvr.closeSession();
                    fRdvr.disconnect();
                    if(result != null)
                        result.onResult(false, -1, "На ККТ присутствуют неотправленные документы");

                    return;
                }

                // A first registration always sends reason code 0, whatever the caller set. Note
                // that params.reasonCode is changed in place, so the caller's object sees the
                // adjusted value.
                if(fRdvr.getStatusInfo().fnInfo.registrationCount == 0)
                    params.reasonCode = 0;
                else {
                    // Switching between offline and online mode in either direction forces reason
                    // bit 1 on.
                    if( ((fRdvr.getRegistrationInfo().kktMode.offline && !params.kktMode.offline) || (!fRdvr.getRegistrationInfo().kktMode.offline && params.kktMode.offline))
                            && !FNReregReasons.reasonIsChecked(1, params.reasonCode)) {
                        params.reasonCode = FNReregReasons.setReasonChecked(1, true, params.reasonCode);
                    }

                    // Reason bit 21 implies bits 1 and 6, so both are added to the mask before
                    // registering.
                    if(FNReregReasons.reasonIsChecked(21, params.reasonCode)) {
                        params.reasonCode = FNReregReasons.setReasonChecked(1, true, params.reasonCode);
                        params.reasonCode = FNReregReasons.setReasonChecked(6, true, params.reasonCode);
                    }
                }


                result_success = fRdvr.registerKKT(params, false);

                // The error code and message are read whether or not registration succeeded, and
                // both are passed to the callback with the success flag.
                result_error_code = fRdvr.getErrorCode();
                result_error_msg  = fRdvr.getErrorMessage();

                if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                {} else
                    fRdvr.closeSession();

                fRdvr.disconnect();

                if(result != null)
                    result.onResult(result_success, result_error_code, result_error_msg);
            }
        });
        dlThread.start();
    }

    /**
     * Reads the configuration files selected by files_mask on a background thread.
     */
    static public void readConfig(final KKTConnectionParams connParams, final int files_mask, final ReadConfigResult result) {

        Thread dlThread = new Thread(new Runnable(){
            public void run() {

                VTFRMerc119 fRdvr = new VTFRMerc119();
                fRdvr.setConnectionParams(connParams.host, connParams.port);
                fRdvr.setConnectTimeout(connParams.connectTimeout);
                fRdvr.setReadTimeout(connParams.readTimeout);
                fRdvr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fRdvr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                boolean result_success     = false;
                String result_data         = "";
                int result_error_code      = 0;
                String result_error_msg    = "";
                ConfigParams params        = null;

                if(!fRdvr.connect()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();

                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);

                    return;
                }

                if(fRdvr.getSessionIsOpen())
                    fRdvr.closeSession();

                if(!fRdvr.openSession()) {
                    result_error_code = fRdvr.getErrorCode();
                    result_error_msg  = fRdvr.getErrorMessage();
                    fRdvr.disconnect();

                    if(result != null)
                        result.onResult(null, false, result_error_code, result_error_msg);

                    return;
                }

                String filename = "";
                params = new ConfigParams();

                // each bit of files_mask selects one configuration file to read
                for(int i = 0; i < 6; i ++) {

                    filename = "";
                    // Bits above 0x20 are ignored. Example: files_mask 0x05 reads headers.cfg,
                    // then ofd.cfg. A mask of 0 reads nothing and still reports success with an
                    // empty ConfigParams.
                    if(i == 0 && (files_mask & 1) == 1) {
                        filename = "/base/cfg/headers.cfg";
                    } else if(i == 1 && (files_mask & 2) == 2) {
                        filename = "/base/cfg/net.cfg";
                    } else if(i == 2 && (files_mask & 4) == 4) {
                        filename = "/base/cfg/ofd.cfg";
                    } else if(i == 3 && (files_mask & 8) == 8) {
                        filename = "/base/cfg/options.cfg";
                    } else if(i == 4 && (files_mask & 0x10) == 0x10) {
                        filename = "/base/cfg/servers.cfg";
                    } else if(i == 5 && (files_mask & 0x20) == 0x20) {
                        filename = "/base/cfg/users.cfg";
                    } else {
                        continue;
                    }

                    if(!fRdvr.readFile(filename)) {
                        result_error_code = fRdvr.getErrorCode();
                        result_error_msg  = fRdvr.getErrorMessage();

                        if(result_error_code == VTFRMerc119.RES_CONN_ERROR || result_error_code == VTFRMerc119.RES_DATA_ERROR || result_error_code == VTFRMerc119.RES_SESSION_ERROR)
                        {} else
                            fRdvr.closeSession();

                        fRdvr.disconnect();

                        if(result != null)
                            result.onResult(null, false, result_error_code, result_error_msg);

                        return;
                    }

                    result_data = fRdvr.getFileDataAsString("UTF-8");

                    try {
                        // Every file is parsed into the same params object, in bit order.
                        parseConfig(result_data, params);
                    } catch (JSONException e) {
                        // A parse failure is reported as -1 with the JSON message, and the session
                        // is always closed.
                        result_success = false;
                        result_error_code = -1;
                        result_error_msg = e.getMessage();
                        fRdvr.closeSession();
                        fRdvr.disconnect();
                        if(result != null)
                            result.onResult(null, result_success, result_error_code, result_error_msg);
                        return;
                    }
                }

                fRdvr.closeSession();
                fRdvr.disconnect();

                if(result != null)
                    result.onResult(params, true, 0, "");
            }
        });
        dlThread.start();
    }

    /**
     * Applies a JSON config onto configParams in place. Absent keys leave the existing values
     * untouched. A wrong type makes the JSON call throw, and fields assigned before that point
     * keep their new values.
     */
    private static void parseConfig(String config, ConfigParams configParams) throws JSONException{
        JSONObject json = new JSONObject(config);

        if(json.has("options")){
            if(json.getJSONObject("options").has("opt")){
                JSONArray opt = json.getJSONObject("options").getJSONArray("opt");
                // opt is positional: index 0 is brightness, index 17 is fnBaudRate. A shorter
                // array sets only its leading fields. For example, length 3 sets
                // printBrightness, sysFontNum and qrCodeSize. If "options" has no "opt",
                // nothing is changed.
                if(opt.length() > 0) configParams.options.printBrightness = opt.getInt(0);
                if(opt.length() > 1) configParams.options.sysFontNum = opt.getInt(1);
                if(opt.length() > 2) configParams.options.qrCodeSize = opt.getInt(2);
                if(opt.length() > 3) configParams.options.reserved = opt.getInt(3);
                if(opt.length() > 4) configParams.options.paperWidth = opt.getInt(4);
                if(opt.length() > 5) configParams.options.paperCutMode = opt.getInt(5);
                if(opt.length() > 6) configParams.options.extFontNum = opt.getInt(6);
                if(opt.length() > 7) configParams.options.printCheckMode = opt.getInt(7);
                if(opt.length() > 8) configParams.options.itogFontNum = opt.getInt(8);
                if(opt.length() > 9) configParams.options.itogXScale = opt.getInt(9);
                if(opt.length() > 10) configParams.options.itogYScale = opt.getInt(10);
                if(opt.length() > 11) configParams.options.moneyBoxPulseDuration = opt.getInt(11);
                if(opt.length() > 12) configParams.options.moneyBoxPauseDuration = opt.getInt(12);
                if(opt.length() > 13) configParams.options.moneyBoxRepeatCount = opt.getInt(13);
                if(opt.length() > 14) configParams.options.moneyBoxOpeningControl = opt.getInt(14);
                if(opt.length() > 15) configParams.options.cashMode = opt.getInt(15);
                if(opt.length() > 16) configParams.options.stepCountBeforeCut = opt.getInt(16);
                if(opt.length() > 17) configParams.options.fnBaudRate = opt.getInt(17);
            }
        }

        if(json.has("headers")){
            JSONObject headers = json.getJSONObject("headers");

            if(headers.has("head")) configParams.headers.head = headers.getString("head");
            if(headers.has("tile")) configParams.headers.tile = headers.getString("tile");
        }

        if(json.has("users")){
            JSONArray users = json.getJSONArray("users");

            // The user list is replaced only when "users" is present. An empty array clears
            // all users, while a missing key keeps them.
            configParams.users.clear();
            for(int i=0; i<users.length(); i++){
                JSONObject user = users.getJSONObject(i);
                ConfigUserParams configUserParams = new ConfigUserParams();

                if(user.has("num")) configUserParams.num = user.getInt("num");
                if(user.has("login")) configUserParams.login = user.getString("login");
                if(user.has("name")) configUserParams.name = user.getString("name");
                if(user.has("pasw")) configUserParams.pasw = user.getString("pasw");
                configParams.users.add(configUserParams);
            }
        }

        if(json.has("ofd")){
            JSONObject ofd = json.getJSONObject("ofd");

            if(ofd.has("url_ofd")) configParams.ofd.ofdUrl = ofd.getString("url_ofd");
            if(ofd.has("port_ofd")) configParams.ofd.ofdPort = ofd.getInt("port_ofd");
            if(ofd.has("timer_ofd")) configParams.ofd.ofdWaitTimeout = ofd.getInt("timer_ofd");
            if(ofd.has("url_oism")) configParams.ofd.oismUrl = ofd.getString("url_oism");
            if(ofd.has("port_oism")) configParams.ofd.oismPort = ofd.getInt("port_oism");
            if(ofd.has("timer_oism")) configParams.ofd.oismWaitTimeout = ofd.getInt("timer_oism");
            if(ofd.has("url_okp")) configParams.ofd.okpUrl = ofd.getString("url_okp");
            if(ofd.has("port_okp")) configParams.ofd.okpPort = ofd.getInt("port_okp");
            if(ofd.has("timer_okp")) configParams.ofd.okpWaitTimeout = ofd.getInt("timer_okp");
        }

        if(json.has("servers")){
            JSONObject servers = json.getJSONObject("servers");
            if(servers.has("password")) configParams.servers.connectionPassword = servers.getString("password");

            if(servers.has("tcp")){
                JSONObject tcp = servers.getJSONObject("tcp");
                if(tcp.has("port")) configParams.servers.tcpPort = tcp.getInt("port");
                if(tcp.has("use")) configParams.servers.tcpEnabled = tcp.getBoolean("use");
            }

            if(servers.has("websocket")){
                JSONObject websocket = servers.getJSONObject("websocket");
                if(websocket.has("port")) configParams.servers.websocketPort = websocket.getInt("port");
                if(websocket.has("use")) configParams.servers.websocketEnabled = websocket.getBoolean("use");
            }

            if(servers.has("http")){
                JSONObject http = servers.getJSONObject("http");
                if(http.has("port")) configParams.servers.httpPort = http.getInt("port");
                if(http.has("use")) configParams.servers.httpEnabled = http.getBoolean("use");
            }
        }

        if(json.has("netcfg")){
            JSONObject netcfg = json.getJSONObject("netcfg");
            // "cur" is read whether or not an eth section exists.
            if(netcfg.has("cur")) configParams.net.currentInterface = netcfg.getInt("cur");

            // rndis and ap sections are only read when an eth section is present
            if(netcfg.has("eth")) {
                JSONObject eth = netcfg.getJSONObject("eth");
                if(eth.has("ip")) configParams.net.ethernet.ip = eth.getString("ip");
                if(eth.has("mask")) configParams.net.ethernet.mask = eth.getString("mask");
                if(eth.has("gate")) configParams.net.ethernet.gate = eth.getString("gate");
                if(eth.has("dns")) configParams.net.ethernet.dns = eth.getString("dns");
                if(eth.has("dhcp")) configParams.net.ethernet.dhcp = eth.getBoolean("dhcp");

                if(netcfg.has("rndis")) {
                    JSONObject rndis = netcfg.getJSONObject("rndis");
                    if(rndis.has("ip")) configParams.net.rndis.ip = rndis.getString("ip");
                    if(rndis.has("mask")) configParams.net.rndis.mask = rndis.getString("mask");
                    if(rndis.has("gate")) configParams.net.rndis.gate = rndis.getString("gate");
                    if(rndis.has("dns")) configParams.net.rndis.dns = rndis.getString("dns");
                    if(rndis.has("dhcp")) configParams.net.rndis.dhcp = rndis.getBoolean("dhcp");
                }

                if(netcfg.has("ap")){
                    JSONArray ap = netcfg.getJSONArray("ap");
                    // Same rule as users: a present "ap" array, even an empty one, replaces
                    // the whole list.
                    configParams.net.aps.clear();
                    for(int i=0; i<ap.length(); i++){
                        JSONObject node = ap.getJSONObject(i);
                        ConfigAPParams params = new ConfigAPParams();

                        if(node.has("ssid")) params.ss_id = node.getString("ssid");
                        if(node.has("pasw")) params.pasw = node.getString("pasw");
                        if(node.has("ip")) params.ip = node.getString("ip");
                        if(node.has("mask")) params.mask = node.getString("mask");
                        if(node.has("gate")) params.gate = node.getString("gate");
                        if(node.has("dns")) params.dns = node.getString("dns");
                        if(node.has("dhcp")) params.dhcp = node.getBoolean("dhcp");

                        configParams.net.aps.add(params);
                    }
                }
            }
        }
    }

    /**
     * Each public operation follows one pattern on a new thread: connect, replace any open
     * session, run one command, close the session, disconnect, then report. connParams fields
     * are read on the worker thread, so the caller should leave them unchanged until the
     * callback runs.
     */
    public static void resetKKT(final KKTConnectionParams connParams, final int resetMode, final OperationResult result){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A fresh VTFRMerc119 per call, so concurrent calls do not share a connection
                // object.
                VTFRMerc119 f = new VTFRMerc119();
                f.setConnectionParams(connParams.host, connParams.port);
                f.setConnectTimeout(connParams.connectTimeout);
                f.setReadTimeout(connParams.readTimeout);
                f.setReadTimeoutConstant(connParams.readTimeoutConstant);
                f.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                // On connect failure there is nothing to disconnect, so only the callback
                // runs.
                if(!f.connect()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // An already open session is closed first so the command runs in a session
                // opened by this call.
                if(f.getSessionIsOpen()) f.closeSession();

                // If openSession fails, no session exists to close, so only disconnect runs.
                if(!f.openSession()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    f.disconnect();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                boolean success = f.resetKKT(resetMode, false);
                int errorCode = f.getErrorCode();
                String errorMessage = f.getErrorMessage();
                // closeSession is skipped when the error code is -1, -2 or -3, and disconnect
                // still runs. Every other outcome, success included, closes the session first.
                // The same rule is used after every device operation below.
                if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                f.disconnect();
                if(result != null) result.onResult(success, errorCode, errorMessage);
            }
        };

        // The thread is started and not kept. Callers learn the outcome only through the
        // callback.
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Opens the money box using the shared connect, session and report pattern.
     */
    public static void openBox(final KKTConnectionParams connParams, final OperationResult result){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 f = new VTFRMerc119();
                f.setConnectionParams(connParams.host, connParams.port);
                f.setConnectTimeout(connParams.connectTimeout);
                f.setReadTimeout(connParams.readTimeout);
                f.setReadTimeoutConstant(connParams.readTimeoutConstant);
                f.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!f.connect()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if(f.getSessionIsOpen()) f.closeSession();

                if(!f.openSession()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    f.disconnect();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                boolean success = f.openBox(false);
                int errorCode = f.getErrorCode();
                String errorMessage = f.getErrorMessage();
                if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                f.disconnect();
                if(result != null) result.onResult(success, errorCode, errorMessage);
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * onMCSec, offMCSec and repeatCount are passed to f.beep unchanged.
     */
    public static void beep(final KKTConnectionParams connParams, final int onMCSec, final int offMCSec, final int repeatCount, final OperationResult result){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 f = new VTFRMerc119();
                f.setConnectionParams(connParams.host, connParams.port);
                f.setConnectTimeout(connParams.connectTimeout);
                f.setReadTimeout(connParams.readTimeout);
                f.setReadTimeoutConstant(connParams.readTimeoutConstant);
                f.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!f.connect()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if(f.getSessionIsOpen()) f.closeSession();

                if(!f.openSession()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    f.disconnect();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                boolean success = f.beep(onMCSec, offMCSec, repeatCount, false);
                int errorCode = f.getErrorCode();
                String errorMessage = f.getErrorMessage();
                if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                f.disconnect();
                if(result != null) result.onResult(success, errorCode, errorMessage);
            }
        };

        Thread t = new Thread(r);
        t.start();
    }


    /**
     * Prints text one line at a time within a single session. waitTransmission is passed to
     * every printStr call.
     */
    public static void printStr(final KKTConnectionParams connParams, final String text, final boolean waitTransmission, final OperationResult result){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 f = new VTFRMerc119();
                f.setConnectionParams(connParams.host, connParams.port);
                f.setConnectTimeout(connParams.connectTimeout);
                f.setReadTimeout(connParams.readTimeout);
                f.setReadTimeoutConstant(connParams.readTimeoutConstant);
                f.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!f.connect()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if(f.getSessionIsOpen()) f.closeSession();

                if(!f.openSession()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    f.disconnect();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                boolean success = false;
                // The limit -1 keeps trailing empty strings. For example, "a\n\nb\n" gives
                // four lines: "a", "", "b", "". Text must not be null, or the worker thread
                // throws before the callback is reached.
                String[] lines = text.split("\n", -1);
                for(int i = 0; i < lines.length; i++){
                    // An empty line is sent as a single space, so blank lines in the text
                    // still produce a printed line.
                    String line = lines[i].length() == 0 ? " " : lines[i];
                    success = f.printStr(line, waitTransmission, false);
                    // Printing stops at the first failed line. Earlier lines are already
                    // printed and the callback reports false. Because split always returns at
                    // least one element, success is always set by a real call.
                    if(!success) break;
                }

                int errorCode = f.getErrorCode();
                String errorMessage = f.getErrorMessage();
                if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                f.disconnect();
                if(result != null) result.onResult(success, errorCode, errorMessage);
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Rewrites selected config files on the device in a fixed order: headers, net, ofd,
     * options, servers, users. Bits above 32 are ignored. For example, options = 5 rewrites
     * headers.cfg then ofd.cfg.
     */
    public static void writeConfig(final KKTConnectionParams connParams, final ConfigParams configParams, final int options, final OperationResult result){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                VTFRMerc119 f = new VTFRMerc119();
                f.setConnectionParams(connParams.host, connParams.port);
                f.setConnectTimeout(connParams.connectTimeout);
                f.setReadTimeout(connParams.readTimeout);
                f.setReadTimeoutConstant(connParams.readTimeoutConstant);
                f.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if(!f.connect()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                if(f.getSessionIsOpen()) f.closeSession();

                if(!f.openSession()){
                    int errorCode = f.getErrorCode();
                    String errorMessage = f.getErrorMessage();
                    f.disconnect();
                    if(result != null) result.onResult(false, errorCode, errorMessage);
                    return;
                }

                // each bit of options selects one config file to rewrite
                for(int i=0; i<6; i++){
                    // The filename stays empty when this pass's bit is clear, and the pass is
                    // then skipped.
                    String filename = "";
                    int configFileMode = 0;
                    if(i == 0 && (options & 1) == 1){
                        // The mode handed to makeConfig equals the bit that selected the file.
                        configFileMode = 1;
                        filename = "/base/cfg/headers.cfg";
                    } else if(i == 1 && (options & 2) == 2){
                        configFileMode = 2;
                        filename = "/base/cfg/net.cfg";
                    } else if(i == 2 && (options & 4) == 4){
                        configFileMode = 4;
                        filename = "/base/cfg/ofd.cfg";
                    } else if(i == 3 && (options & 8) == 8){
                        configFileMode = 8;
                        filename = "/base/cfg/options.cfg";
                    } else if(i == 4 && (options & 16) == 16){
                        configFileMode = 16;
                        filename = "/base/cfg/servers.cfg";
                    } else if(i == 5 && (options & 32) == 32){
                        configFileMode = 32;
                        filename = "/base/cfg/users.cfg";
                    }

                    if(!filename.isEmpty()){
                        // A failure here or at writeFile aborts the remaining files. Files
                        // already written in earlier passes stay changed.
                        if(!f.readFile(filename)){
                            int errorCode = f.getErrorCode();
                            String errorMessage = f.getErrorMessage();
                            if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                            f.disconnect();
                            if(result != null) result.onResult(false, errorCode, errorMessage);
                            return;
                        }

                        String content = f.getFileDataAsString("UTF-8");
                        String newContent = "";
                        try {
                            // The current file content is passed in, so makeConfig builds the
                            // new content from what the device already holds.
                            newContent = makeConfig(configFileMode, content, configParams);
                        } catch (JSONException e) {
                            String errorMessage = e.getMessage();
                            // A JSON error is reported with code -1. Here the session is
                            // closed unconditionally, unlike the device-error paths.
                            f.closeSession();
                            f.disconnect();
                            if(result != null) result.onResult(false, -1, errorMessage);
                            return;
                        }

                        // The content was read as UTF-8 and is written back as UTF-8 bytes, so
                        // both directions use the same charset.
                        if(!f.writeFile(filename, newContent.getBytes(Charset.forName("UTF-8")))){
                            int errorCode = f.getErrorCode();
                            String errorMessage = f.getErrorMessage();
                            if(errorCode != VTFRMerc119.RES_CONN_ERROR && errorCode != VTFRMerc119.RES_DATA_ERROR && errorCode != VTFRMerc119.RES_SESSION_ERROR) f.closeSession();
                            f.disconnect();
                            if(result != null) result.onResult(false, errorCode, errorMessage);
                            return;
                        }
                    }
                }

                // Reached only when every selected file was written. With options = 0 nothing
                // is written, but a session is still opened and closed and success is
                // reported.
                f.closeSession();
                f.disconnect();
                if(result != null) result.onResult(true, 0, "");
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    //#region Внутеренние методы

    private static String makeConfig(int mode, String configSource, ConfigParams params) throws JSONException
    {
        JSONObject json = new JSONObject(configSource);

        if (mode == 1)
        {
            if (!json.has("headers"))
                json.put("headers", new JSONObject());
            JSONObject headers = json.getJSONObject("headers");
            headers.put("head", params.headers.head);
            headers.put("tile", params.headers.tile);
        }

        else if (mode == 4)
        {
            if (!json.has("ofd"))
                json.put("ofd", new JSONObject());
            JSONObject ofd = json.getJSONObject("ofd");

            ofd.put("url_ofd", params.ofd.ofdUrl);
            ofd.put("port_ofd", params.ofd.ofdPort);
            ofd.put("timer_ofd", params.ofd.ofdWaitTimeout);

            ofd.put("url_oism", params.ofd.oismUrl);
            ofd.put("port_oism", params.ofd.oismPort);
            ofd.put("timer_oism", params.ofd.oismWaitTimeout);

            ofd.put("url_okp", params.ofd.okpUrl);
            ofd.put("port_okp", params.ofd.okpPort);
            ofd.put("timer_okp", params.ofd.okpWaitTimeout);
        }

        else if (mode == 16)
        {
            if (!json.has("servers"))
                json.put("servers", new JSONObject());
            JSONObject servers = json.getJSONObject("servers");

            servers.put("password", params.servers.connectionPassword);

            if (!servers.has("tcp"))
                servers.put("tcp", new JSONObject());
            JSONObject tcp = servers.getJSONObject("tcp");
            tcp.put("port", params.servers.tcpPort);
            tcp.put("use", params.servers.tcpEnabled);

            if (!servers.has("websocket"))
                servers.put("websocket", new JSONObject());
            JSONObject websocket = servers.getJSONObject("websocket");
            websocket.put("port", params.servers.websocketPort);
            websocket.put("use", params.servers.websocketEnabled);

            if (!servers.has("http"))
                servers.put("http", new JSONObject());
            JSONObject http = servers.getJSONObject("http");
            http.put("port", params.servers.httpPort);
            http.put("use", params.servers.httpEnabled);
        }
        else if (mode == 8)
        {
            if (!json.has("options"))
                json.put("options", new JSONObject());
            JSONObject options = json.getJSONObject("options");

            if (!options.has("opt"))
                options.put("opt", new JSONArray());
            JSONArray opt = options.getJSONArray("opt");

            if (opt.length() > 0)
                opt.put(0, params.options.printBrightness);
            else
                opt.put(params.options.printBrightness);

            if (opt.length() > 1)
                opt.put(1, params.options.sysFontNum);
            else
                opt.put(params.options.sysFontNum);

            if (opt.length() > 2)
                opt.put(2, params.options.qrCodeSize);
            else
                opt.put(params.options.qrCodeSize);

            if (opt.length() > 3)
                opt.put(3, 0);
            else
                opt.put(0);

            if (opt.length() > 4)
                opt.put(4, params.options.paperWidth);
            else
                opt.put(params.options.paperWidth);

            if (opt.length() > 5)
                opt.put(5, params.options.paperCutMode);
            else
                opt.put(params.options.paperCutMode);

            if (opt.length() > 6)
                opt.put(6, params.options.extFontNum);
            else
                opt.put(params.options.extFontNum);

            if (opt.length() > 7)
                opt.put(7, params.options.printCheckMode);
            else
                opt.put(params.options.printCheckMode);

            if (opt.length() > 8)
                opt.put(8, params.options.itogFontNum);
            else
                opt.put(params.options.itogFontNum);

            if (opt.length() > 9)
                opt.put(9, params.options.itogXScale);
            else
                opt.put(params.options.itogXScale);

            if (opt.length() > 10)
                opt.put(10, params.options.itogYScale);
            else
                opt.put(params.options.itogYScale);

            if (opt.length() > 11)
                opt.put(11, params.options.moneyBoxPulseDuration);
            else
                opt.put(params.options.moneyBoxPulseDuration);

            if (opt.length() > 12)
                opt.put(12, params.options.moneyBoxPauseDuration);
            else
                opt.put(params.options.moneyBoxPauseDuration);

            if (opt.length() > 13)
                opt.put(13, params.options.moneyBoxRepeatCount);
            else
                opt.put(params.options.moneyBoxRepeatCount);

            if (opt.length() > 14)
                opt.put(14, params.options.moneyBoxOpeningControl);
            else
                opt.put(params.options.moneyBoxOpeningControl);

            if (opt.length() > 15)
                opt.put(15, params.options.cashMode);
            else
                opt.put(params.options.cashMode);

            if (opt.length() > 16)
                opt.put(16, params.options.stepCountBeforeCut);
            else
                opt.put(params.options.stepCountBeforeCut);

            if (opt.length() > 17)
                opt.put(17, params.options.fnBaudRate);
            else
                opt.put(params.options.fnBaudRate);
        }

        else if (mode == 32)
        {
            if (!json.has("users"))
                json.put("users", new JSONArray());
            JSONArray users = json.getJSONArray("users");

            if (params.users.size() > users.length())
            {
                int diff = params.users.size() - users.length();
                for (int i = 0; i < diff; i++) {
                    users.put(new JSONObject());
                }
            }
            else if (params.users.size() < users.length())
            {
                int diff = users.length() - params.users.size();
                for (int i = 0; i < diff; i++)
                {
                    users.remove(users.length() - 1);
                }
            }
            for (int i = 0; i < params.users.size(); i++)
            {
                JSONObject user = users.getJSONObject(i);
                if (params.users.get(i).login.equals("admin"))
                    user.put("num", 0);
                else
                    user.put("num", params.users.get(i).num);

                user.put("login", params.users.get(i).login);
                user.put("name", params.users.get(i).name);
                user.put("pasw", params.users.get(i).pasw);
            }
        }

        else if (mode == 2)
        {
            if (!json.has("netcfg"))
                json.put("netcfg", new JSONObject());
            JSONObject netcfg = json.getJSONObject("netcfg");
            netcfg.put("cur", params.net.currentInterface);

            if (!netcfg.has("eth"))
                netcfg.put("eth", new JSONObject());
            JSONObject eth = netcfg.getJSONObject("eth");
            eth.put("ip", params.net.ethernet.ip);
            eth.put("mask", params.net.ethernet.mask);
            eth.put("gate", params.net.ethernet.gate);
            eth.put("dns", params.net.ethernet.dns);
            eth.put("dhcp", params.net.ethernet.dhcp);

            if (!netcfg.has("rndis"))
                netcfg.put("rndis", new JSONObject());
            JSONObject rndis = netcfg.getJSONObject("rndis");
            rndis.put("ip", params.net.rndis.ip);
            rndis.put("mask", params.net.rndis.mask);
            rndis.put("gate", params.net.rndis.gate);
            rndis.put("dns", params.net.rndis.dns);
            rndis.put("dhcp", params.net.rndis.dhcp);

            if (!netcfg.has("ap"))
                netcfg.put("ap", new JSONArray());
            JSONArray aps = netcfg.getJSONArray("ap");
            if (params.net.aps.size() > aps.length())
            {
                int diff = params.net.aps.size() - aps.length();
                for (int i = 0; i < diff; i++)
                {
                    aps.put(new JSONObject());
                }
            }
            else if (params.net.aps.size() < aps.length())
            {
                int diff = aps.length() - params.net.aps.size();
                for (int i = 0; i < diff; i++)
                {
                    aps.remove(aps.length() - 1);
                }
            }
            for (int i = 0; i < params.net.aps.size(); i++)
            {
                JSONObject ap0 = aps.getJSONObject(i);
                ap0.put("ssid", params.net.aps.get(i).ss_id);
                ap0.put("pasw", params.net.aps.get(i).pasw);
                ap0.put("ip", params.net.aps.get(i).ip);
                ap0.put("mask", params.net.aps.get(i).mask);
                ap0.put("gate", params.net.aps.get(i).gate);
                ap0.put("dns", params.net.aps.get(i).dns);
                ap0.put("dhcp", params.net.aps.get(i).dhcp);
            }
        }
        return json.toString();
    }

    private static String strRemove(String source, int start, int end)
    {
        StringBuilder sb = new StringBuilder(source);
        sb.delete(start, end + 1);
        return sb.toString();
    }

    private static String strInsert(String str, String ch, int index)
    {
        StringBuilder sb = new StringBuilder(str);
        sb.insert(index, ch);
        return sb.toString();
    }

    private static String removeServiceSymbols(String source)
    {
        source = source.replace("###", "\u0001");

        while (true)
        {

            if (source.indexOf("#P") > -1)
            {
                int start = source.indexOf("#P");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }

            else if (source.indexOf("#F") > -1)
            {
                int start = source.indexOf("#F");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                {
                    source = strRemove(source, start, end);
                    if (start > 0 && source.charAt(start - 1) != '\n')
                        source = strInsert(source, "\n", start);
                }
                else
                    break;
            }

            else if (source.indexOf("#M") > -1)
            {
                int start = source.indexOf("#M");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#C") > -1)
            {
                int start = source.indexOf("#C");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#L") > -1)
            {
                int start = source.indexOf("#L");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#Q") > -1)
            {
                int start = source.indexOf("#Q");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#E") > -1)
            {
                int start = source.indexOf("#E");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#B") > -1)
            {
                int start = source.indexOf("#B");
                int end = source.indexOf("#", start + 2);

                if (end >= 0)
                    source = strRemove(source, start, end);
                else
                    break;
            }
            else if (source.indexOf("#G") > -1)
            {
                int start = source.indexOf("#G");
                int end = source.indexOf("D", start + 2);

                if (end >= 0)
                {
                    source = strRemove(source, start, end);

                    end = source.indexOf('#');
                    if (end >= 0)
                        source = strRemove(source, end, end);
                }
                else
                    break;
            }
            else
                break;
        }
        source = source.replace("\u0001", "#");
        return source;
    }

    //#endregion

    //#region Работа с ФН

    public static void closeFn(KKTConnectionParams connParams, CloseFnParams params, OperationResult callBack)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if (!fr.connect())
                {
                    int err = fr.getErrorCode();
                    String emsg = fr.getErrorMessage();
                    if (callBack != null)
                        callBack.onResult(false, err, emsg);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int err = fr.getErrorCode();
                    String emsg = fr.getErrorMessage();
                    fr.disconnect();

                    if (callBack != null)
                        callBack.onResult(false, err, emsg);
                    return;
                }
                if (!fr.readStatusInfo())
                {
                    int err = fr.getErrorCode();
                    String emsg = fr.getErrorMessage();

                    if (!(err == VTFRMerc119.RES_CONN_ERROR || err == VTFRMerc119.RES_DATA_ERROR || err == VTFRMerc119.RES_SESSION_ERROR))
                        fr.closeSession();
                    fr.disconnect();

                    if (callBack != null)
                        callBack.onResult(false, err, emsg);
                    return;
                }

                if (fr.getStatusInfo().fnInfo.status != 101)
                {
                    fr.closeSession();
                    fr.disconnect();
                    if (callBack != null)
                        callBack.onResult(false, -1, "Текущее состояние ФН не позволяет выполнить данную операцию");
                    return;
                }

                if (fr.getStatusInfo().shiftInfo.isOpen)
                {
                    fr.closeSession();
                    fr.disconnect();

                    if (callBack != null)
                        callBack.onResult(false, -1, "На ККТ не закрыта кассовая смена");
                    return;
                }

                if (fr.getStatusInfo().fnInfo.unsignedDocsQty > 0)
                {
                    fr.closeSession();
                    fr.disconnect();

                    if (callBack != null)
                        callBack.onResult(false, -1, "ФН содержит неотправленные документы");
                    return;
                }

                if (fr.getStatusInfo().fnInfo.unsignedNotificationsQty > 0)
                {
                    fr.closeSession();
                    fr.disconnect();
                    if (callBack != null)
                        callBack.onResult(false, -1, "ФН содержит неотправленные уведомления о выбытии маркированного товара");
                    return;
                }

                boolean ok = fr.closeFn(params, false);
                int err = fr.getErrorCode();
                String emsg = fr.getErrorMessage();

                if (!(err == VTFRMerc119.RES_CONN_ERROR || err == VTFRMerc119.RES_DATA_ERROR || err == VTFRMerc119.RES_SESSION_ERROR))
                    fr.closeSession();
                fr.disconnect();

                if (callBack != null)
                    callBack.onResult(ok, err, emsg);
            }
        };

        new Thread(runnable).start();
    }

    public static void resetDebigFn(KKTConnectionParams connParams, OperationResult callBack)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                VTFRMerc119 fr = new VTFRMerc119();
                fr.setConnectionParams(connParams.host, connParams.port);
                fr.setConnectTimeout(connParams.connectTimeout);
                fr.setReadTimeout(connParams.readTimeout);
                fr.setReadTimeoutConstant(connParams.readTimeoutConstant);
                fr.setSecurityParams(connParams.login, connParams.password, connParams.connectionPassword);

                if (!fr.connect())
                {
                    int err = fr.getErrorCode();
                    String emsg = fr.getErrorMessage();
                    if (callBack != null)
                        callBack.onResult(false, err, emsg);
                    return;
                }

                if (fr.getSessionIsOpen())
                    fr.closeSession();

                if (!fr.openSession())
                {
                    int err = fr.getErrorCode();
                    String emsg = fr.getErrorMessage();
                    fr.disconnect();

                    if (callBack != null)
                        callBack.onResult(false, err, emsg);
                    return;
                }


                boolean ok = fr.resetDebugFn(false);
                int err = fr.getErrorCode();
                String emsg = fr.getErrorMessage();

                if (!(err == VTFRMerc119.RES_CONN_ERROR || err == VTFRMerc119.RES_DATA_ERROR || err == VTFRMerc119.RES_SESSION_ERROR))
                    fr.closeSession();
                fr.disconnect();

                if (callBack != null)
                    callBack.onResult(ok, err, emsg);
            }
        };

        new Thread(runnable).start();
    }

    //#endregion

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
                        if ((errCode != VTFRMerc119.RES_CONN_ERROR) && (errCode != VTFRMerc119.RES_DATA_ERROR) && (errCode != VTFRMerc119.RES_SESSION_ERROR))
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
                        if ((errCode != VTFRMerc119.RES_CONN_ERROR) && (errCode != VTFRMerc119.RES_DATA_ERROR) && (errCode != VTFRMerc119.RES_SESSION_ERROR))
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
                        if ((errCode != VTFRMerc119.RES_CONN_ERROR) && (errCode != VTFRMerc119.RES_DATA_ERROR) && (errCode != VTFRMerc119.RES_SESSION_ERROR))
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
                        if ((errCode != VTFRMerc119.RES_CONN_ERROR) && (errCode != VTFRMerc119.RES_DATA_ERROR) && (errCode != VTFRMerc119.RES_SESSION_ERROR))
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
