package ru.brivoria.merc119util;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.CommonInfo;
import ru.brivoria.merc119util.fr.FiscalDocInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.StatusInfo;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/**
 * Callback interfaces and helper methods that run fiscal-register operations on a background thread.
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

    /**
     * Результат выполнения действия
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
                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

                if (errorCode != -1 &&
                        errorCode != -3 &&
                        errorCode != -2) {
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

}
