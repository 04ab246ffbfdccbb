/*
 * Drives a fiscal register over TCP using length-prefixed JSON commands. connect() opens the
 * socket, openSession() obtains a session key and derives the authHash that each later command
 * carries, and closeSession() and disconnect() tear things down. Each public command builds a
 * JSONObject, sends it through sendCommand(), and copies the device's result and description into
 * mErrorCode and mErrorMessage. On success it also copies selected answer fields into member
 * objects that the getters return. Failures return false: I/O problems become RES_CONN_ERROR,
 * unparsable JSON becomes RES_DATA_ERROR, and a nonzero device result stays as the device's own
 * code. Money goes out as rounded hundredths and comes back divided by 100.0.
 */
package ru.brivoria.merc119util.fr;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivoria.merc119util.CommonHelper;

/**
 * One instance holds one socket and one session. Every command reads and writes shared member
 * state without synchronization, so the caller has to issue commands one at a time. Results of the
 * last successful command stay in the member objects until a later command overwrites them. A
 * command that fails while parsing can leave those objects partly updated, because fields are
 * assigned one by one as the answer is read.
 */
public class VTFRMerc119
{
    /**
     * Negative codes are produced locally. A device answer's result is copied into the same
     * mErrorCode field, so RES_OK doubles as the device's success value. Any code other than these
     * four came from the device's result field.
     */
    public static final int RES_OK = 0;
    public static final int RES_CONN_ERROR = -1;
    public static final int RES_SESSION_ERROR = -2;
    public static final int RES_DATA_ERROR = -3;

    public static final int REP_X_SHIFT = 1;
    public static final int REP_X_REG = 2;

    /**
     * Holds the register clock as last read by readDateTime, or whatever setDateTime stored.
     * readDateTime sets it to null when the answer lacks dateTime or the text does not match
     * yyyy-MM-dd'T'HH:mm:ss.
     */
    private Date mDateTime = null;
    /**
     * Decoded payload of the last readFile. readFile nulls it before sending, so after a failed
     * read, or an answer without Data, it stays null. getFileData hands out this same stream and
     * getFileDataAsString consumes it.
     */
    private ByteArrayInputStream mFileData = null;

    private int mErrorCode = 0;
    private String mErrorMessage = "";

    /**
     * Null until connect() succeeds. It becomes null again after disconnect(), after a failed
     * connect(), and after a read timeout inside sendCommand, which calls disconnect(). Every
     * command starts by checking it.
     */
    private Socket mSocket = null;

    /**
     * connect() reads host, port and connectTimeout. sendCommand reads the two read timeouts on
     * every call, so changing them affects the next command without reconnecting.
     */
    private ConnectionParams mConnectionParams = new ConnectionParams();
    /**
     * Holds the credentials from setSecurityParams. After openSession it also holds the session
     * key, protocol version, open flag and the authHash that every later command sends.
     */
    private SessionInfo mSessionInfo = new SessionInfo();
    /**
     * Result holders reused across calls. readCommonInfo, readStatusInfo and readRegistrationInfo
     * refill the first three in place. Shift, check, report, registration and close commands share
     * mFiscalDocInfo, so each overwrites the previous document's data.
     */
    private CommonInfo mCommonInfo = new CommonInfo();
    private StatusInfo mStatusInfo = new StatusInfo();
    private FiscalDocInfo mFiscalDocInfo = new FiscalDocInfo();
    private RegistrationInfo mRegistrationInfo = new RegistrationInfo();

    /**
     * Marking-code check state. The offline result is refilled by checkMarkCode, the online result
     * and completion flag by getMarkCodeCheckResult, and the raw value by acceptMarkCode.
     */
    private boolean mCheckMarkIsCompleted = false;
    private CheckMarkOfflineResult mCheckMarkOfflineResult = new CheckMarkOfflineResult();
    private CheckMarkOnlineResult mCheckMarkOnlineResult = new CheckMarkOnlineResult();
    /**
     * No initializer, so it reads 0 until acceptMarkCode first assigns it; after that, -1 means
     * the answer carried no raw value.
     */
    private int mCheckMarkResultRaw;

    /**
     * Counters and totals from the last command that reports them. For these numeric fields, a
     * missing key in a successful answer resets the value to 0 instead of keeping the old one.
     */
    private int mShiftNum = 0;
    private int mCheckNum = 0;
    /**
     * Set by openCheck to the millisecond text it generated as checkID, and only when the device
     * accepted the check.
     */
    private String mCheckID = "";
    /**
     * Set only by addSale, from the running item count and sums in its answer.
     */
    private int mSaleNum;
    private double mTaxSum;
    private double mSaleSum;
    /**
     * Starts at 0 and is set only by closeCheck, from the changeSum in its answer.
     */
    private double mChangeSum = 0.0;
    private double mCheckSum;

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public CommonInfo getCommonInfo()
    {
        return mCommonInfo;
    }

    public StatusInfo getStatusInfo()
    {
        return mStatusInfo;
    }

    /**
     * Reflects mSessionInfo.isOpen. Only openSession sets it and only a successful closeSession
     * clears it, so disconnect() and read timeouts leave it true.
     */
    public boolean getSessionIsOpen()
    {
        return mSessionInfo.isOpen;
    }

    public FiscalDocInfo getFiscalDocInfo()
    {
        return mFiscalDocInfo;
    }

    public RegistrationInfo getRegistrationInfo()
    {
        return mRegistrationInfo;
    }

    public String getCheckID()
    {
        return mCheckID;
    }

    public int getShiftNum()
    {
        return mShiftNum;
    }

    public int getCheckNum()
    {
        return mCheckNum;
    }

    public int getSaleNum()
    {
        return mSaleNum;
    }

    public double getTaxSum()
    {
        return mTaxSum;
    }

    public double getSaleSum()
    {
        return mSaleSum;
    }

    public double getChangeSum()
    {
        return mChangeSum;
    }

    public double getCheckSum()
    {
        return mCheckSum;
    }

    /**
     * Returns the live stream, not a copy. Bytes read from it here are gone for
     * getFileDataAsString, and the reverse also holds.
     */
    public ByteArrayInputStream getFileData()
    {
        return mFileData;
    }

    /**
     * These result objects are reused. checkMarkCode and getMarkCodeCheckResult call setDefaults
     * on the same instances, so a reference kept by the caller changes under it on the next check.
     */
    public CheckMarkOfflineResult getCheckMarkOfflineResult()
    {
        return mCheckMarkOfflineResult;
    }

    public CheckMarkOnlineResult getCheckMarkOnlineResult()
    {
        return mCheckMarkOnlineResult;
    }

    /**
     * Updated only by a successful getMarkCodeCheckResult; it is false when that answer lacked
     * isCompleted.
     */
    public boolean getCheckMarkIsCompleted()
    {
        return mCheckMarkIsCompleted;
    }

    public int getCheckMarkResultRaw()
    {
        return mCheckMarkResultRaw;
    }

    public Date getDateTime()
    {
        return mDateTime;
    }

    /**
     * Only stores the value locally; nothing is sent to the register. writeDateTime takes its own
     * argument and does not read mDateTime, while readDateTime overwrites what is stored here.
     */
    public void setDateTime(Date date)
    {
        mDateTime = date;
    }

    /**
     * Takes effect on the next connect(); an already open socket keeps its endpoint.
     */
    public void setConnectionParams(String host, int port)
    {
        mConnectionParams.host = host;
        mConnectionParams.port = port;
    }

    /**
     * Milliseconds passed to Socket.connect, where 0 means waiting without limit.
     */
    public void setConnectTimeout(int timeout)
    {
        mConnectionParams.connectTimeout = timeout;
    }

    /**
     * sendCommand adds readTimeout and readTimeoutConstant into one budget per wait. For example,
     * 5000 + 2000 gives 7000 ms for the header and another 7000 ms for the body. closeSession
     * overrides both values for its own command and then restores them.
     */
    public void setReadTimeout(int timeout)
    {
        mConnectionParams.readTimeout = timeout;
    }

    public void setReadTimeoutConstant(int timeout)
    {
        mConnectionParams.readTimeoutConstant = timeout;
    }

    /**
     * Must be called before openSession. The login and connectionPassword are sent in the
     * OpenSession request. The password is never transmitted; it only enters the authHash computed
     * from the session key the device returns.
     */
    public void setSecurityParams(String login, String password, String connectionPassword)
    {
        mSessionInfo.login = login;
        mSessionInfo.password = password;
        mSessionInfo.connectionPassword = connectionPassword;
    }

    /**
     * Creates a new Socket on every call and connects it within connectTimeout. The error state is
     * reset first, so a true return leaves RES_OK and an empty message. Session fields are not
     * touched, so openSession must follow to obtain a key and hash that match this connection.
     */
    public boolean connect()
    {
        mErrorCode = RES_OK;
        mErrorMessage = "";

        // The InetSocketAddress constructor tries to resolve the host here. An unresolvable name
        // makes Socket.connect throw UnknownHostException, which the IOException handler below
        // covers.
        SocketAddress endpoint = new InetSocketAddress(mConnectionParams.host, mConnectionParams.port);
        try {
            mSocket = new Socket();
            mSocket.connect(endpoint, mConnectionParams.connectTimeout);
            return true;
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            // The screens look for Android's "failed to connect to ..." wording, which a JVM socket lacks
            mErrorMessage = String.valueOf(e.getMessage()).contains("failed to connect") ? e.getMessage()
                    : "failed to connect to " + endpoint + ": " + e.getMessage();
            // Dropping the socket makes every command's null check fail with RES_CONN_ERROR until
            // a later connect() succeeds.
            mSocket = null;
            return false;
        }
    }

    /**
     * Closes and forgets the socket, ignoring errors from close. It does not touch mSessionInfo,
     * so after a reconnect the session-key guard still passes with the old key until openSession
     * replaces it.
     */
    public void disconnect()
    {
        if (mSocket != null) {
            if (mSocket.isConnected() || !mSocket.isClosed()) {
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                }
                mSocket = null;
            }
        }
    }

    // Each message is a 4-byte length prefix followed by the JSON text
    private JSONObject sendCommand(JSONObject jObj) throws IOException, JSONException
    {
        // JSONObject.toString and getBytes() without a charset use the platform default encoding.
        // The length prefix counts bytes, not characters: {"command":"Beep"} is 18 bytes, so the
        // prefix carries 18, and any multi-byte character adds more than one to the count.
        String sCommand = jObj.toString();
        byte commandData[] = sCommand.getBytes();

        // The byte order of the 4-byte prefix is whatever CommonHelper.IntToByteArray produces.
        // ByteArrayToInt below must read the same order back, and the device must use it too.
        byte abLen[] = CommonHelper.IntToByteArray(commandData.length);

        mSocket.getOutputStream().write(abLen);
        mSocket.getOutputStream().write(commandData);
        // Flushing before the wait loop pushes the request out, so the device can answer while
        // this thread polls for the reply.
        mSocket.getOutputStream().flush();

        byte abReadLen[] = new byte[4];

        // One budget is applied separately to the header wait and to the body wait.
        int readTimeout = mConnectionParams.readTimeout + mConnectionParams.readTimeoutConstant;

        long nStartTime = System.currentTimeMillis();

        // Spins on available(), without sleeping, until the 4 header bytes are buffered or the
        // budget runs out. The loop only breaks out, so the check after it decides whether the
        // command failed.
        while (mSocket.getInputStream().available() < abReadLen.length) {
            if (System.currentTimeMillis() - nStartTime > readTimeout) {
                break;
            }
        }

        // On timeout the socket is closed and nulled through disconnect(). The caller gets
        // RES_CONN_ERROR now, and every later command fails the null-socket guard until connect()
        // is called again.
        if (mSocket.getInputStream().available() < abReadLen.length) {
            disconnect();
            throw new IOException("Read timeout after " + String.valueOf(readTimeout) + " ms");
        }

        mSocket.getInputStream().read(abReadLen, 0, abReadLen.length);

        // The decoded length is the byte count of the JSON answer that follows the prefix.
        int nCount = CommonHelper.ByteArrayToInt(abReadLen);

        // A negative length throws without disconnecting, so the socket stays open. A length of 0
        // passes this test, yields an empty string, and makes new JSONObject throw JSONException,
        // which callers map to RES_DATA_ERROR.
        if (nCount < 0) {
            throw new IOException("Invalid answer length: " + String.valueOf(nCount));
        }

        // The timer restarts for the body, so a slow answer can take up to twice the budget in
        // total. With 7000 ms that is about 7000 for the header plus 7000 for the body.
        nStartTime = System.currentTimeMillis();

        while (mSocket.getInputStream().available() < nCount) {
            if (System.currentTimeMillis() - nStartTime > readTimeout) {
                break;
            }
        }

        if (mSocket.getInputStream().available() < nCount) {
            disconnect();
            throw new IOException("Read timeout after " + String.valueOf(readTimeout) + " ms");
        }

        byte[] abReadData = new byte[nCount];
        // The body is read through a new BufferedInputStream wrapper over the socket stream, after
        // the loop above found nCount bytes available.
        BufferedInputStream bis = new BufferedInputStream(mSocket.getInputStream());
        bis.read(abReadData, 0, nCount);
        // Decoded with the platform default charset, the same one used to encode the request.
        String sAnswer = new String(abReadData);

        // A body that is not a JSON object throws JSONException. Every caller turns that into
        // RES_DATA_ERROR with the parser's message.
        JSONObject jAnswer = new JSONObject(sAnswer);
        return jAnswer;
    }

    /**
     * Requests a session key with OpenSession and, on success, stores it and derives authHash.
     * Commands after this send authHash instead of credentials. Calling it again while a session
     * is open replaces the stored key and hash with new ones.
     */
    public boolean openSession()
    {
        // Only the socket is checked here. Unlike the later commands there is no session-key
        // guard, since this call is what obtains the key.
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        // Rejects a socket object whose connect never completed, using the same message as the
        // null case.
        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        JSONObject jOpenSession;

        try {
            jOpenSession = new JSONObject();
            jOpenSession.put("command", "OpenSession");
            jOpenSession.put("login", mSessionInfo.login);
            jOpenSession.put("connectionPassword", mSessionInfo.connectionPassword);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;
        try {
            // An IOException, including the read timeout from sendCommand, maps to RES_CONN_ERROR.
            // A JSONException from an unparsable answer maps to RES_DATA_ERROR. Every command
            // below handles the send the same way.
            jAnswer = sendCommand(jOpenSession);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            // The device's result and description overwrite the error state. When a key is absent,
            // the field keeps its earlier value, so the test below sees whatever this or an
            // earlier call left there.
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        // A nonzero device result returns false, leaving the device's own code and description in
        // place for getErrorCode and getErrorMessage.
        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            // Missing keys become empty strings. org.json's getString returns a JSON null as the
            // text null, and the test below rejects that along with an empty key.
            String sessionKey = jAnswer.has("sessionKey") ? jAnswer.getString("sessionKey") : "";
            String protocolVer = jAnswer.has("protocolVer") ? jAnswer.getString("protocolVer") : "";

            if ((mErrorCode == RES_OK) && !sessionKey.equals("null") && !sessionKey.equals("")) {
                mSessionInfo.sessionKey = sessionKey;
                mSessionInfo.protocolVer = protocolVer;
                mSessionInfo.isOpen = true;
                // authHash is the hex form of CommonHelper.getHash over login, password and
                // session key, concatenated in that order with no separators. Changing either
                // credential, or the key, changes the authHash of every later command.
                mSessionInfo.authHash = CommonHelper.bin2hex(CommonHelper.getHash(mSessionInfo.login + mSessionInfo.password + mSessionInfo.sessionKey));
            } else {
                mErrorCode = RES_SESSION_ERROR;
                mErrorMessage = "Session key is not received";
                return false;
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return true;
    }

    /**
     * Sends CloseSession with a short fixed read budget. Only on a zero result does it clear the
     * local session fields.
     */
    public boolean closeSession()
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        // Without a stored session key there is nothing to close. The device is not contacted and
        // RES_SESSION_ERROR is returned.
        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCloseSession;

        try {
            jCloseSession = new JSONObject();
            jCloseSession.put("command", "CloseSession");
            jCloseSession.put("authHash", mSessionInfo.authHash);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        // The configured budget is swapped for a flat 1000 ms here; for example, 5000 + 2000
        // becomes 1000 + 0. A register that does not answer then releases the caller after about a
        // second for each of the two waits.
        int nReadTimeout = mConnectionParams.readTimeout;
        int nReadTimeoutConstant = mConnectionParams.readTimeoutConstant;

        mConnectionParams.readTimeout = 1000;
        mConnectionParams.readTimeoutConstant = 0;

        try {
            jAnswer = sendCommand(jCloseSession);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } finally {
            // The finally block restores the caller's timeouts on every path, including
            // exceptions, so later commands keep the configured budget.
            mConnectionParams.readTimeout = nReadTimeout;
            mConnectionParams.readTimeoutConstant = nReadTimeoutConstant;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // Only this path clears the local session. After a failed CloseSession the key and hash
        // stay set, and later commands still pass the session guard.
        mSessionInfo.isOpen = false;
        mSessionInfo.sessionKey = "";
        mSessionInfo.authHash = "";
        mSessionInfo.protocolVer = "";
        return true;
    }

    /**
     * Reads device identity, versions and limits with GetCommonInfo into mCommonInfo.
     */
    public boolean readCommonInfo()
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        // This is the guard set shared by every session command. A null or unconnected socket
        // gives RES_CONN_ERROR and an empty sessionKey gives RES_SESSION_ERROR, in both cases
        // without contacting the device.
        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetCommonInfo;

        try {
            jGetCommonInfo = new JSONObject();
            jGetCommonInfo.put("command", "GetCommonInfo");
            jGetCommonInfo.put("authHash", mSessionInfo.authHash);
            // Read commands hard-code closeSession to false instead of taking it from the caller.
            jGetCommonInfo.put("closeSession", false);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;
        try {
            jAnswer = sendCommand(jGetCommonInfo);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // Each field is overwritten only when its key is present, so an absent key keeps the value
        // from an earlier readCommonInfo.
        try {
            if (jAnswer.has("model")) {
                mCommonInfo.model = jAnswer.getString("model");
            }
            if (jAnswer.has("kktNum")) {
                mCommonInfo.kktNum = jAnswer.getString("kktNum");
            }
            if (jAnswer.has("fnNum")) {
                mCommonInfo.fnNum = jAnswer.getString("fnNum");
            }
            if (jAnswer.has("ffdFnVer")) {
                mCommonInfo.ffdFnVer = jAnswer.getString("ffdFnVer");
            }
            if (jAnswer.has("ffdKktVer")) {
                mCommonInfo.ffdKktVer = jAnswer.getString("ffdKktVer");
            }
            if (jAnswer.has("ffdTotalVer")) {
                mCommonInfo.ffdTotalVer = jAnswer.getString("ffdTotalVer");
            }
            if (jAnswer.has("mac")) {
                mCommonInfo.mac = jAnswer.getString("mac");
            }
            if (jAnswer.has("programVer")) {
                mCommonInfo.programVer = jAnswer.getString("programVer");
            }
            if (jAnswer.has("programDate")) {
                String sDateTime = jAnswer.getString("programDate");
                // The text is parsed as yyyy-MM-dd'T'HH:mm:ss in the default time zone. A mismatch
                // sets the date to null instead of failing the call.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat iso8601FormatFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mCommonInfo.programDate = iso8601FormatFull.parse(sDateTime);
                } catch (ParseException e) {
                    mCommonInfo.programDate = null;
                }
            }
            if (jAnswer.has("protocolVer")) {
                mCommonInfo.protocolVer = jAnswer.getString("protocolVer");
            }
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat iso8601FormatFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mCommonInfo.dateTime = iso8601FormatFull.parse(sDateTime);
                } catch (ParseException e) {
                    mCommonInfo.dateTime = null;
                }
            }
            if (jAnswer.has("crc")) {
                mCommonInfo.crc = jAnswer.getString("crc");
            }

            // cpl is cleared before refilling. Unlike the other fields, an answer without cpl
            // therefore leaves an empty list rather than the previous one.
            mCommonInfo.cpl.clear();
            if (jAnswer.has("cpl")) {
                JSONArray jCPL = jAnswer.getJSONArray("cpl");
                for (int i = 0; i < jCPL.length(); i++) {
                    mCommonInfo.cpl.add(jCPL.getInt(i));
                }
            }

            if (jAnswer.has("dpl")) {
                mCommonInfo.dpl = jAnswer.getInt("dpl");
            }
            if (jAnswer.has("maxGoodsSum")) {
                // Amounts arrive as whole hundredths and are divided by 100.0, so 100000000
                // becomes 1000000.0.
                mCommonInfo.maxGoodsSum = jAnswer.getLong("maxGoodsSum") / 100.0;
            }
            if (jAnswer.has("maxCheckSum")) {
                mCommonInfo.maxCheckSum = jAnswer.getLong("maxCheckSum") / 100.0;
            }
            if (jAnswer.has("maxGoodsQty")) {
                mCommonInfo.maxGoodsQty = jAnswer.getInt("maxGoodsQty");
            }
            // The wifi values come from a nested object. A wifi key holding anything other than an
            // object throws JSONException, and the call fails with RES_DATA_ERROR after the
            // earlier fields were already stored.
            if (jAnswer.has("wifi")) {
                JSONObject jWifi = jAnswer.getJSONObject("wifi");
                if (jWifi.has("status")) {
                    mCommonInfo.wifi_status = jWifi.getInt("status");
                }
                if (jWifi.has("build")) {
                    mCommonInfo.wifi_build = jWifi.getString("build");
                }
                if (jWifi.has("ver")) {
                    mCommonInfo.wifi_ver = jWifi.getString("ver");
                }
                if (jWifi.has("mac")) {
                    mCommonInfo.wifi_mac = jWifi.getString("mac");
                }
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Reads GetStatus into mStatusInfo: the clock, firmware date, paper and lid flags, storage
     * counters, shift totals, the open check and the fnInfo block. Fields are overwritten only
     * when present, except where noted below, so an absent key keeps the earlier value.
     */
    public boolean readStatusInfo()
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetStatusInfo;

        try {
            jGetStatusInfo = new JSONObject();
            jGetStatusInfo.put("command", "GetStatus");
            jGetStatusInfo.put("authHash", mSessionInfo.authHash);
            jGetStatusInfo.put("closeSession", false);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jGetStatusInfo);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mStatusInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mStatusInfo.dateTime = null;
                }
            }

            if (jAnswer.has("kktNum")) {
                mStatusInfo.kktNum = jAnswer.getString("kktNum");
            }

            if (jAnswer.has("programDate")) {
                String sProgramDate = jAnswer.getString("programDate");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mStatusInfo.programDate = iso8601Format.parse(sProgramDate);
                } catch (ParseException e) {
                    mStatusInfo.programDate = null;
                }
            }

            // Flags go through getBoolean, which also accepts the strings true and false. Any
            // other value throws JSONException and fails the whole call with RES_DATA_ERROR,
            // leaving the fields parsed before it updated.
            if (jAnswer.has("paperPresence")) {
                mStatusInfo.paperPresence = jAnswer.getBoolean("paperPresence");
            }

            if (jAnswer.has("lidIsClosed")) {
                mStatusInfo.lidIsClosed = jAnswer.getBoolean("lidIsClosed");
            }

            // These keys contain a dot and are looked up as literal top-level names. org.json does
            // not treat them as paths into a nested object.
            if (jAnswer.has("flashBase.total")) {
                mStatusInfo.flashBaseTotal = jAnswer.getInt("flashBase.total");
            }

            if (jAnswer.has("flashBase.free")) {
                mStatusInfo.flashBaseFree = jAnswer.getInt("flashBase.free");
            }

            if (jAnswer.has("extBase.total")) {
                mStatusInfo.extBaseTotal = jAnswer.getInt("extBase.total");
            }

            if (jAnswer.has("extBase.free")) {
                mStatusInfo.extBaseFree = jAnswer.getInt("extBase.free");
            }

            if (jAnswer.has("shiftInfo")) {
                JSONObject jShiftInfo = jAnswer.getJSONObject("shiftInfo");

                if (jShiftInfo.has("isOpen")) {
                    mStatusInfo.shiftInfo.isOpen = jShiftInfo.getBoolean("isOpen");
                }

                if (jShiftInfo.has("is24Expired")) {
                    mStatusInfo.shiftInfo.is24Expired = jShiftInfo.getBoolean("is24Expired");
                }

                if (jShiftInfo.has("num")) {
                    mStatusInfo.shiftInfo.num = jShiftInfo.getInt("num");
                }

                // Unlike the neighbouring fields, lastOpen is reset to null when the key is
                // absent, as well as when its text does not parse.
                if (jShiftInfo.has("lastOpen")) {
                    String sLastOpen = jShiftInfo.getString("lastOpen");
                    @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        mStatusInfo.shiftInfo.lastOpen = iso8601Format.parse(sLastOpen);
                    } catch (ParseException e) {
                        mStatusInfo.shiftInfo.lastOpen = null;
                    }
                } else {
                    mStatusInfo.shiftInfo.lastOpen = null;
                }

                if (jShiftInfo.has("cash")) {
                    // cash, bring and withdraw are whole hundredths divided by 100.0; for example,
                    // 250075 becomes 2500.75.
                    mStatusInfo.shiftInfo.cash = jShiftInfo.getLong("cash") / 100.0;
                }

                if (jShiftInfo.has("bring")) {
                    mStatusInfo.shiftInfo.bring = jShiftInfo.getLong("bring") / 100.0;
                }

                if (jShiftInfo.has("withdraw")) {
                    mStatusInfo.shiftInfo.withdraw = jShiftInfo.getLong("withdraw") / 100.0;
                }

                // The list is cleared and refilled on every answer with shiftInfo, so repeated
                // reads do not pile up entries.
                mStatusInfo.shiftInfo.checks.clear();

                int nIdx = 0;
                // Exactly eight entries are added, check0 through check7, each at the index that
                // matches its suffix. A missing checkN still adds an entry left at
                // ShiftCheckInfo's defaults, so the indexes stay aligned.
                while (nIdx < 8) {
                    ShiftCheckInfo shiftCheckInfo = new ShiftCheckInfo();

                    String sCheckName = "check" + Integer.toString(nIdx);

                    if (jShiftInfo.has(sCheckName)) {
                        JSONObject jCheck = jShiftInfo.getJSONObject(sCheckName);
                        if (jCheck != null) {
                            if (jCheck.has("cash")) {
                                shiftCheckInfo.cash = jCheck.getLong("cash") / 100.0;
                            }
                            if (jCheck.has("ecash")) {
                                shiftCheckInfo.ecash = jCheck.getLong("ecash") / 100.0;
                            }
                            if (jCheck.has("prepayment")) {
                                shiftCheckInfo.prepayment = jCheck.getLong("prepayment") / 100.0;
                            }
                            if (jCheck.has("credit")) {
                                shiftCheckInfo.credit = jCheck.getLong("credit") / 100.0;
                            }
                            if (jCheck.has("consideration")) {
                                shiftCheckInfo.consideration = jCheck.getLong("consideration") / 100.0;
                            }
                            if (jCheck.has("qty")) {
                                shiftCheckInfo.qty = jCheck.getInt("qty");
                            }
                        }
                    }

                    mStatusInfo.shiftInfo.checks.add(shiftCheckInfo);

                    nIdx++;
                }
            }

            if (jAnswer.has("checkInfo")) {
                JSONObject jCheckInfo = jAnswer.getJSONObject("checkInfo");

                if (jCheckInfo.has("status")) {
                    mStatusInfo.checkInfo.status = jCheckInfo.getInt("status");
                }

                // isOpen is derived after the optional status update. When status is absent, it
                // follows the status kept from an earlier read.
                mStatusInfo.checkInfo.isOpen = mStatusInfo.checkInfo.status == 1;

                if (jCheckInfo.has("num")) {
                    // The device's num is stored plus one, so an answer of 41 is kept as 42.
                    // openCheck and addSale apply the same offset to their checkNum.
                    mStatusInfo.checkInfo.num = jCheckInfo.getInt("num") + 1;
                }

                if (jCheckInfo.has("goodsQty")) {
                    mStatusInfo.checkInfo.goodsQty = jCheckInfo.getInt("goodsQty");
                }

                if (jCheckInfo.has("sum")) {
                    mStatusInfo.checkInfo.sum = jCheckInfo.getLong("sum") / 100.0;
                }

                if (jCheckInfo.has("checkType")) {
                    mStatusInfo.checkInfo.checkType = jCheckInfo.getInt("checkType");
                }
            }

            if (jAnswer.has("fnInfo")) {
                // fnInfo values are read from their own nested object. The status inside it is
                // translated into FNInfo constants instead of being stored raw.
                JSONObject jFnInfo = jAnswer.getJSONObject("fnInfo");

                if (jFnInfo.has("status")) {
                    int nStatus = jFnInfo.getInt("status");

                    // The branch below compares programDate with a cutoff from
                    // CommonHelper.getDate; programDate comes from this answer or is left from an
                    // earlier read. When it is null the call fails mid-parse: fields before fnInfo
                    // are already updated, while fnNum, the expiry and the later fnInfo fields
                    // keep their old values.
                    if (mStatusInfo.programDate == null) {
                        mErrorCode = RES_DATA_ERROR;
                        mErrorMessage = "Program date is unknown";
                        return false;
                    }

                    // Firmware older than 22.09.2025 uses different FN status codes
                    if (mStatusInfo.programDate.compareTo(CommonHelper.getDate(22, 9, 2025)) < 0) {
                        // In this table 1, 3, 7 and 15 map to the four known states. A raw 3
                        // therefore means FN_STAT_FISCAL_MODE here but FN_STAT_CLOSED in the other
                        // table, and any other value gives FN_STAT_UNKNOWN.
                        if (nStatus == 1) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_READY_FOR_FISCAL;
                        } else if (nStatus == 3) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_FISCAL_MODE;
                        } else if (nStatus == 7) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_POST_FISCAL_MODE;
                        } else if (nStatus == 15) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_CLOSED;
                        } else {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_UNKNOWN;
                        }
                    } else {
                        // Here 0 through 3 map in order to ready, fiscal, post-fiscal and closed;
                        // other values give FN_STAT_UNKNOWN.
                        if (nStatus == 0) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_READY_FOR_FISCAL;
                        } else if (nStatus == 1) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_FISCAL_MODE;
                        } else if (nStatus == 2) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_POST_FISCAL_MODE;
                        } else if (nStatus == 3) {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_CLOSED;
                        } else {
                            mStatusInfo.fnInfo.status = FNInfo.FN_STAT_UNKNOWN;
                        }
                    }
                } else {
                    // A fnInfo block without status resets the state to FN_STAT_UNKNOWN rather
                    // than keeping the old one.
                    mStatusInfo.fnInfo.status = FNInfo.FN_STAT_UNKNOWN;
                }

                if (jFnInfo.has("fnNum")) {
                    mStatusInfo.fnInfo.fnNum = jFnInfo.getString("fnNum");
                }

                if (jFnInfo.has("fnVer")) {
                    mStatusInfo.fnInfo.fnVer = jFnInfo.getString("fnVer");
                }

                if (jFnInfo.has("expiryDate")) {
                    String sExpiryDate = jFnInfo.getString("expiryDate");
                    // An all-zero placeholder date anywhere in the text means no date and sets
                    // null. Otherwise the yyyy-MM-dd pattern is parsed, and DateFormat.parse
                    // ignores trailing text, so a value with a time part still yields its date. A
                    // parse failure also gives null.
                    if (sExpiryDate.indexOf("2000-00-00") < 0) {
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            mStatusInfo.fnInfo.expiryDate = dateFormat.parse(sExpiryDate);
                        } catch (ParseException e) {
                            mStatusInfo.fnInfo.expiryDate = null;
                        }
                    } else {
                        mStatusInfo.fnInfo.expiryDate = null;
                    }
                }

                if (jFnInfo.has("flags")) {
                    mStatusInfo.fnInfo.flags = jFnInfo.getInt("flags");
                }

                if (jFnInfo.has("registration\u0421ount")) {
                    mStatusInfo.fnInfo.registrationCount = jFnInfo.getInt("registration\u0421ount");
                }

                if (jFnInfo.has("lastDoc")) {
                    JSONObject jLastDoc = jFnInfo.getJSONObject("lastDoc");

                    if (jLastDoc.has("num")) {
                        mStatusInfo.fnInfo.lastDocNum = jLastDoc.getInt("num");
                    }

                    if (jLastDoc.has("dateTime")) {
                        String sDateTime = jLastDoc.getString("dateTime");
                        // Follows the same placeholder rule as expiryDate, but with the full
                        // date-time pattern.
                        if (sDateTime.indexOf("2000-00-00") < 0) {
                            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            try {
                                mStatusInfo.fnInfo.lastDocDateTime = dateFormat.parse(sDateTime);
                            } catch (ParseException e) {
                                mStatusInfo.fnInfo.lastDocDateTime = null;
                            }
                        } else {
                            mStatusInfo.fnInfo.lastDocDateTime = null;
                        }
                    }
                }

                if (jFnInfo.has("unsignedDocs")) {
                    JSONObject jUnsignedDocs = jFnInfo.getJSONObject("unsignedDocs");

                    if (jUnsignedDocs.has("qty")) {
                        mStatusInfo.fnInfo.unsignedDocsQty = jUnsignedDocs.getInt("qty");
                    }

                    if (jUnsignedDocs.has("firstNum")) {
                        mStatusInfo.fnInfo.unsignedDocsFirstNum = jUnsignedDocs.getInt("firstNum");
                    }

                    // No placeholder test here; text that does not match the pattern simply gives
                    // null.
                    if (jUnsignedDocs.has("firstDateTime")) {
                        String sDateTime = jUnsignedDocs.getString("firstDateTime");
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            mStatusInfo.fnInfo.unsignedDocsFirstDateTime = dateFormat.parse(sDateTime);
                        } catch (ParseException e) {
                            mStatusInfo.fnInfo.unsignedDocsFirstDateTime = null;
                        }
                    }
                }

                if (jFnInfo.has("unsignedNotifications")) {
                    JSONObject jUnsignedNotifications = jFnInfo.getJSONObject("unsignedNotifications");

                    if (jUnsignedNotifications.has("qty")) {
                        mStatusInfo.fnInfo.unsignedNotificationsQty = jUnsignedNotifications.getInt("qty");
                    }

                    if (jUnsignedNotifications.has("firstNum")) {
                        mStatusInfo.fnInfo.unsignedNotificationsFirstNum = jUnsignedNotifications.getInt("firstNum");
                    }

                    if (jUnsignedNotifications.has("firstDateTime")) {
                        String sDateTime = jUnsignedNotifications.getString("firstDateTime");
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            mStatusInfo.fnInfo.unsignedNotificationsFirstDateTime = dateFormat.parse(sDateTime);
                        } catch (ParseException e) {
                            mStatusInfo.fnInfo.unsignedNotificationsFirstDateTime = null;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends GetRegistrationInfo for the given registration number and refills mRegistrationInfo.
     * nNumber is passed through exactly as the caller gave it.
     */
    public boolean readRegistrationInfo(int nNumber)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetRegistrationInfo;

        try {
            jGetRegistrationInfo = new JSONObject();
            jGetRegistrationInfo.put("command", "GetRegistrationInfo");
            jGetRegistrationInfo.put("authHash", mSessionInfo.authHash);
            jGetRegistrationInfo.put("closeSession", false);
            jGetRegistrationInfo.put("number", nNumber);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jGetRegistrationInfo);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // Defaults are restored only after a zero result. A failed request keeps the previous
        // registration data, and a successful one has its absent fields fall back to setDefaults'
        // values rather than to an earlier read's.
        mRegistrationInfo.setDefaults();

        try {
            if (jAnswer.has("isRegistered")) {
                mRegistrationInfo.isRegistered = jAnswer.getBoolean("isRegistered");
            }

            // Details are read only for a registered device. Otherwise the object stays at its
            // defaults apart from isRegistered.
            if (mRegistrationInfo.isRegistered) {
                if (jAnswer.has("registrationInfo")) {
                    JSONObject jRegInfo = jAnswer.getJSONObject("registrationInfo");

                    if (jRegInfo.has("reason")) {
                        mRegistrationInfo.reasonCode = jRegInfo.getInt("reason");
                    }

                    if (jRegInfo.has("dateTime")) {
                        // Every string in this block is trimmed before storage, so padding from
                        // the device does not reach callers.
                        String sDateTime = jRegInfo.getString("dateTime").trim();
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            mRegistrationInfo.registrationDateTime = dateFormat.parse(sDateTime);
                        } catch (ParseException e) {
                            mRegistrationInfo.registrationDateTime = null;
                        }
                    }

                    if (jRegInfo.has("senderEmail")) {
                        mRegistrationInfo.senderEmail = jRegInfo.getString("senderEmail").trim();
                    }

                    if (jRegInfo.has("siteFNS")) {
                        mRegistrationInfo.siteFNS = jRegInfo.getString("siteFNS").trim();
                    }

                    if (jRegInfo.has("cashierInfo")) {
                        JSONObject jCashierInfo = jRegInfo.getJSONObject("cashierInfo");
                        if (jCashierInfo.has("cashierName")) {
                            mRegistrationInfo.cashierName = jCashierInfo.getString("cashierName").trim();
                        }
                        if (jCashierInfo.has("cashierINN")) {
                            mRegistrationInfo.cashierInn = jCashierInfo.getString("cashierINN").trim();
                        }
                    }

                    if (jRegInfo.has("owner")) {
                        JSONObject jOwnerInfo = jRegInfo.getJSONObject("owner");
                        if (jOwnerInfo.has("name")) {
                            mRegistrationInfo.ownerName = jOwnerInfo.getString("name").trim();
                        }
                        if (jOwnerInfo.has("inn")) {
                            mRegistrationInfo.ownerInn = jOwnerInfo.getString("inn").trim();
                        }
                    }

                    if (jRegInfo.has("taxSystem")) {
                        JSONArray jTaxSystem = jRegInfo.getJSONArray("taxSystem");

                        // Each code in the array sets one flag: 0 osn, 1 usn_d, 2 usn_dr, 3 envd,
                        // 4 eshn, 5 psn; other codes are skipped. Flags are only ever set to true
                        // here, relying on setDefaults to clear them, and registerKKT writes the
                        // same codes back.
                        for (int i = 0; i < jTaxSystem.length(); i++) {
                            int nTaxSystem = jTaxSystem.getInt(i);
                            switch (nTaxSystem) {
                                case 0:
                                    mRegistrationInfo.taxSystems.osn = true;
                                    break;

                                case 1:
                                    mRegistrationInfo.taxSystems.usn_d = true;
                                    break;

                                case 2:
                                    mRegistrationInfo.taxSystems.usn_dr = true;
                                    break;

                                case 3:
                                    mRegistrationInfo.taxSystems.envd = true;
                                    break;

                                case 4:
                                    mRegistrationInfo.taxSystems.eshn = true;
                                    break;

                                case 5:
                                    mRegistrationInfo.taxSystems.psn = true;
                                    break;
                            }
                        }
                    }

                    if (jRegInfo.has("ofd")) {
                        JSONObject jOfdInfo = jRegInfo.getJSONObject("ofd");
                        if (jOfdInfo.has("name")) {
                            mRegistrationInfo.ofdName = jOfdInfo.getString("name").trim();
                        }
                        if (jOfdInfo.has("inn")) {
                            mRegistrationInfo.ofdInn = jOfdInfo.getString("inn").trim();
                        }
                        if (jOfdInfo.has("url")) {
                            mRegistrationInfo.ofdUrl = jOfdInfo.getString("url").trim();
                        }
                        if (jOfdInfo.has("port")) {
                            // Ports are read with getInt. A non-numeric value throws
                            // JSONException, and the call fails after the fields before it were
                            // already stored.
                            mRegistrationInfo.ofdPort = jOfdInfo.getInt("port");
                        }
                    }

                    if (jRegInfo.has("oism")) {
                        JSONObject jOismInfo = jRegInfo.getJSONObject("oism");
                        if (jOismInfo.has("url")) {
                            mRegistrationInfo.oismUrl = jOismInfo.getString("url").trim();
                        }
                        if (jOismInfo.has("port")) {
                            mRegistrationInfo.oismPort = jOismInfo.getInt("port");
                        }
                    }

                    if (jRegInfo.has("kkt")) {
                        JSONObject jKktInfo = jRegInfo.getJSONObject("kkt");

                        if (jKktInfo.has("kktNum")) {
                            mRegistrationInfo.kktNum = jKktInfo.getString("kktNum").trim();
                        }
                        if (jKktInfo.has("regNum")) {
                            mRegistrationInfo.kktRegNum = jKktInfo.getString("regNum").trim();
                        }
                        if (jKktInfo.has("address")) {
                            mRegistrationInfo.kktAddress = jKktInfo.getString("address").trim();
                        }
                        if (jKktInfo.has("location")) {
                            mRegistrationInfo.kktLocation = jKktInfo.getString("location").trim();
                        }
                        if (jKktInfo.has("automatNum")) {
                            mRegistrationInfo.automatNum = jKktInfo.getString("automatNum").trim();
                        }
                        // Each mode flag is copied only when present; absent flags keep their
                        // default.
                        if (jKktInfo.has("mode")) {
                            JSONObject jModeInfo = jKktInfo.getJSONObject("mode");
                            if (jModeInfo.has("forMarkedGoods")) {
                                mRegistrationInfo.kktMode.forMarkedGoods = jModeInfo.getBoolean("forMarkedGoods");
                            }
                            if (jModeInfo.has("printer")) {
                                mRegistrationInfo.kktMode.printerMode = jModeInfo.getBoolean("printer");
                            }
                            if (jModeInfo.has("offline")) {
                                mRegistrationInfo.kktMode.offline = jModeInfo.getBoolean("offline");
                            }
                            if (jModeInfo.has("automat")) {
                                mRegistrationInfo.kktMode.automatMode = jModeInfo.getBoolean("automat");
                            }
                            if (jModeInfo.has("ASBSO")) {
                                mRegistrationInfo.kktMode.isASBSO = jModeInfo.getBoolean("ASBSO");
                            }
                            if (jModeInfo.has("encryptData")) {
                                mRegistrationInfo.kktMode.encryptData = jModeInfo.getBoolean("encryptData");
                            }
                            if (jModeInfo.has("forExcisableGoods")) {
                                mRegistrationInfo.kktMode.forExcisableGoods = jModeInfo.getBoolean("forExcisableGoods");
                            }
                            if (jModeInfo.has("forService")) {
                                mRegistrationInfo.kktMode.forService = jModeInfo.getBoolean("forService");
                            }
                            if (jModeInfo.has("forLottery")) {
                                mRegistrationInfo.kktMode.forLottery = jModeInfo.getBoolean("forLottery");
                            }
                            if (jModeInfo.has("forLombard")) {
                                mRegistrationInfo.kktMode.forLombard = jModeInfo.getBoolean("forLombard");
                            }
                            if (jModeInfo.has("forInsurance")) {
                                mRegistrationInfo.kktMode.forInsurance = jModeInfo.getBoolean("forInsurance");
                            }
                            if (jModeInfo.has("forInternet")) {
                                mRegistrationInfo.kktMode.forInternet = jModeInfo.getBoolean("forInternet");
                            }
                            if (jModeInfo.has("forGambling")) {
                                mRegistrationInfo.kktMode.forGambling = jModeInfo.getBoolean("forGambling");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends OpenShift and stores the shift number and fiscal document data from the answer into
     * mShiftNum and mFiscalDocInfo.
     */
    public boolean openShift(CashierInfo cashierInfo, boolean printDoc, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jOpenShift;

        try {
            jOpenShift = new JSONObject();
            jOpenShift.put("command", "OpenShift");
            jOpenShift.put("authHash", mSessionInfo.authHash);
            // printDoc and closeSession are passed straight through. This class does not clear its
            // own session fields when closeSession is true; only closeSession() resets sessionKey
            // and authHash.
            jOpenShift.put("printDoc", printDoc);
            jOpenShift.put("closeSession", closeSession);

            // cashierInfo may be null. The cashier block is added only when a name is given, and
            // the INN only inside that block, so an INN without a name is dropped.
            if (cashierInfo != null) {
                if (!cashierInfo.cashierName.isEmpty()) {
                    JSONObject jCashierInfo = new JSONObject();
                    jCashierInfo.put("cashierName", cashierInfo.cashierName);
                    if (!cashierInfo.cashierINN.isEmpty()) {
                        jCashierInfo.put("cashierINN", cashierInfo.cashierINN);
                    }

                    jOpenShift.put("cashierInfo", jCashierInfo);
                }
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jOpenShift);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            // A missing shiftNum, fiscalDocNum or fiscalSign resets the stored value to 0 or
            // empty. A missing dateTime, however, keeps the previous document time.
            if (jAnswer.has("shiftNum")) {
                mShiftNum = jAnswer.getInt("shiftNum");
            } else {
                mShiftNum = 0;
            }
            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }
            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }
            // url and fnNum are cleared because this answer carries neither. Only closeCheck fills
            // url, and only registerKKT and closeFn fill fnNum.
            mFiscalDocInfo.url = "";
            mFiscalDocInfo.fnNum = "";
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends CloseShift with the same cashier rule as openShift, and refreshes mShiftNum and
     * mFiscalDocInfo the same way.
     */
    public boolean closeShift(CashierInfo cashierInfo, boolean printDoc, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCloseShift;

        try {
            jCloseShift = new JSONObject();
            jCloseShift.put("command", "CloseShift");
            jCloseShift.put("authHash", mSessionInfo.authHash);
            jCloseShift.put("printDoc", printDoc);
            jCloseShift.put("closeSession", closeSession);

            if (cashierInfo != null) {
                if (!cashierInfo.cashierName.isEmpty()) {
                    JSONObject jCashierInfo = new JSONObject();
                    jCashierInfo.put("cashierName", cashierInfo.cashierName);
                    if (!cashierInfo.cashierINN.isEmpty()) {
                        jCashierInfo.put("cashierINN", cashierInfo.cashierINN);
                    }

                    jCloseShift.put("cashierInfo", jCashierInfo);
                }
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jCloseShift);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("shiftNum")) {
                mShiftNum = jAnswer.getInt("shiftNum");
            } else {
                mShiftNum = 0;
            }
            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }
            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }
            mFiscalDocInfo.url = "";
            mFiscalDocInfo.fnNum = "";
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends BringMoney with the amount in hundredths. Only the result and description are read
     * back, so no member state besides the error fields changes.
     */
    public boolean bringMoney(CashierInfo cashierInfo, double cashSum, boolean printDoc, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jBringMoney;

        try {
            jBringMoney = new JSONObject();
            jBringMoney.put("command", "BringMoney");
            jBringMoney.put("authHash", mSessionInfo.authHash);
            jBringMoney.put("printDoc", printDoc);
            jBringMoney.put("closeSession", closeSession);

            if (cashierInfo != null) {
                if (!cashierInfo.cashierName.isEmpty()) {
                    JSONObject jCashierInfo = new JSONObject();
                    jCashierInfo.put("cashierName", cashierInfo.cashierName);
                    if (!cashierInfo.cashierINN.isEmpty()) {
                        jCashierInfo.put("cashierINN", cashierInfo.cashierINN);
                    }

                    jBringMoney.put("cashierInfo", jCashierInfo);
                }
            }

            // Rounded before the int cast. 1.15 × 100 is 114.99999999999999 in double arithmetic;
            // Math.round turns it into 115, where a plain cast would give 114. 1500.5 becomes
            // 150050.
            jBringMoney.put("cash", (int) Math.round(cashSum * 100.0));
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jBringMoney);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Works like bringMoney but sends WithdrawMoney; the same hundredths conversion and cashier
     * rule apply.
     */
    public boolean withdrawMoney(CashierInfo cashierInfo, double cashSum, boolean printDoc, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jWithdrawMoney;

        try {
            jWithdrawMoney = new JSONObject();
            jWithdrawMoney.put("command", "WithdrawMoney");
            jWithdrawMoney.put("authHash", mSessionInfo.authHash);
            jWithdrawMoney.put("printDoc", printDoc);
            jWithdrawMoney.put("closeSession", closeSession);

            if (cashierInfo != null) {
                if (!cashierInfo.cashierName.isEmpty()) {
                    JSONObject jCashierInfo = new JSONObject();
                    jCashierInfo.put("cashierName", cashierInfo.cashierName);
                    if (!cashierInfo.cashierINN.isEmpty()) {
                        jCashierInfo.put("cashierINN", cashierInfo.cashierINN);
                    }

                    jWithdrawMoney.put("cashierInfo", jCashierInfo);
                }
            }

            // Same rounding as bringMoney, so 250.75 is sent as 25075.
            jWithdrawMoney.put("cash", (int) Math.round(cashSum*100.0));
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jWithdrawMoney);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Fetches a file from the device in binary mode. The Base64 Data field is decoded into
     * mFileData, which getFileData and getFileDataAsString then read.
     */
    public boolean readFile(String path)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        // Cleared before sending, so a failed or empty read cannot leave the previous file's bytes
        // behind.
        mFileData = null;

        JSONObject jReadFile;

        try {
            jReadFile = new JSONObject();
            jReadFile.put("command", "ReadFile");
            jReadFile.put("authHash", mSessionInfo.authHash);
            jReadFile.put("Path", path);
            jReadFile.put("Mode", "binary");
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jReadFile);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
            // A zero result without Data still returns true with mFileData null, so callers must
            // test getFileData for null before reading.
            if (mErrorCode == RES_OK) {
                if (jAnswer.has("Data")) {
                    String sFileData = jAnswer.getString("Data");
                    // Base64.DEFAULT decoding tolerates line breaks inside the encoded text.
                    byte[] abFileData = Base64.decode(sFileData, Base64.DEFAULT);
                    mFileData = new ByteArrayInputStream(abFileData);
                }
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Uploads data as a single message. The whole file travels Base64-encoded inside one
     * length-prefixed JSON frame.
     */
    public boolean writeFile(String path, byte[] data)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jWriteFile;

        try {
            jWriteFile = new JSONObject();
            jWriteFile.put("command", "WriteFile");
            jWriteFile.put("authHash", mSessionInfo.authHash);
            jWriteFile.put("Path", path);
            jWriteFile.put("Mode", "binary");
            // NO_WRAP keeps the Base64 on one line. Every 3 bytes become 4 characters, so a
            // 3000-byte file adds 4000 characters to the request.
            jWriteFile.put("Data", Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jWriteFile);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Opens a check with OpenCheck, generating a checkID from the current time. On success it
     * stores shiftNum, the offset checkNum and that checkID. checkParams and its nested cashier,
     * buyer, userAttr, orcAttribute and industryAttributes are read without null checks, as is
     * correctionInfo for the check types that use it.
     */
    public boolean openCheck(OpenCheckParams checkParams, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jOpenCheck;
        String sCheckId;

        try {
            jOpenCheck = new JSONObject();
            jOpenCheck.put("command", "OpenCheck");
            jOpenCheck.put("authHash", mSessionInfo.authHash);
            jOpenCheck.put("printDoc", checkParams.printDoc);
            jOpenCheck.put("closeSession", closeSession);

            // The ID is the millisecond clock as decimal text. It is kept locally only if the
            // device accepts the check.
            long nTimeMillis = System.currentTimeMillis();
            sCheckId = Long.toString(nTimeMillis);
            jOpenCheck.put("checkID", sCheckId);

            jOpenCheck.put("checkType", checkParams.checkType);
            jOpenCheck.put("taxSystem", checkParams.taxSystem);

            if (!checkParams.address.isEmpty()) {
                jOpenCheck.put("address", checkParams.address);
            }

            if (!checkParams.location.isEmpty()) {
                jOpenCheck.put("location", checkParams.location);
            }

            if (!checkParams.automatNum.isEmpty()) {
                jOpenCheck.put("automatNum", checkParams.automatNum);
            }

            if (!checkParams.senderEmail.isEmpty()) {
                jOpenCheck.put("senderEmail", checkParams.senderEmail);
            }

            if (!checkParams.sendCheckTo.isEmpty()) {
                // Optional text fields are sent only when non-empty. Some first pass through
                // CommonHelper.truncStr with a length limit: 50 for sendCheckTo and 16 for
                // additionalProps.
                jOpenCheck.put("sendCheckTo", CommonHelper.truncStr(checkParams.sendCheckTo, 50));
            }

            if (!checkParams.additionalProps.isEmpty()) {
                jOpenCheck.put("additionalProps", CommonHelper.truncStr(checkParams.additionalProps, 16));
            }

            if (!checkParams.cashier.cashierName.isEmpty()) {
                JSONObject jCashierInfo = new JSONObject();
                jCashierInfo.put("cashierName", checkParams.cashier.cashierName);
                if (!checkParams.cashier.cashierINN.isEmpty()) {
                    jCashierInfo.put("cashierINN", checkParams.cashier.cashierINN);
                }

                jOpenCheck.put("cashierInfo", jCashierInfo);
            }

            // A buyer INN takes precedence: when it is set, only inn goes into buyerInfo and the
            // name, birthday, citizenship, document and address are not sent. Without an INN, each
            // non-empty field is added, and buyerInfo appears only if at least one was.
            if (!checkParams.buyer.inn.isEmpty()) {
                JSONObject jBuyerInfo = new JSONObject();

                jBuyerInfo.put("inn", checkParams.buyer.inn);

                jOpenCheck.put("buyerInfo", jBuyerInfo);
            } else {
                JSONObject jBuyerInfo = new JSONObject();
                boolean bBuyerInfoAdded = false;

                if (!checkParams.buyer.name.isEmpty()) {
                    jBuyerInfo.put("name", checkParams.buyer.name);
                    bBuyerInfoAdded = true;
                }

                if (checkParams.buyer.birthday != null) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Dates without a time part are formatted as yyyy-MM-dd in the default time
                    // zone.
                    jBuyerInfo.put("birthday", dateFormat.format(checkParams.buyer.birthday));
                    bBuyerInfoAdded = true;
                }

                if (!checkParams.buyer.citizenship.isEmpty()) {
                    jBuyerInfo.put("citizenship", CommonHelper.truncStr(checkParams.buyer.citizenship, 3));
                    bBuyerInfoAdded = true;
                }

                if (!checkParams.buyer.docType.isEmpty()) {
                    jBuyerInfo.put("docType", checkParams.buyer.docType);
                    bBuyerInfoAdded = true;
                }

                if (!checkParams.buyer.docData.isEmpty()) {
                    jBuyerInfo.put("docData", CommonHelper.truncStr(checkParams.buyer.docData, 64));
                    bBuyerInfoAdded = true;
                }

                if (!checkParams.buyer.address.isEmpty()) {
                    jBuyerInfo.put("address", CommonHelper.truncStr(checkParams.buyer.address, 256));
                    bBuyerInfoAdded = true;
                }

                if (bBuyerInfoAdded) {
                    jOpenCheck.put("buyerInfo", jBuyerInfo);
                }
            }

            // Check types 4 through 7 carry a correctionInfo block. Other types send none, even
            // when correctionInfo is filled in.
            if ((checkParams.checkType == 4) ||
                (checkParams.checkType == 5) ||
                (checkParams.checkType == 6) ||
                (checkParams.checkType == 7)) {

                JSONObject jCorrectionInfo = new JSONObject();

                jCorrectionInfo.put("correctionType", checkParams.correctionInfo.correctionType);

                if (checkParams.correctionInfo.causeDocDate != null) {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    jCorrectionInfo.put("causeDocDate", dateFormat.format(checkParams.correctionInfo.causeDocDate));
                }

                // causeDocNum is sent only for correctionType 1, while causeDocDate is sent for
                // any type when it is set.
                if (checkParams.correctionInfo.correctionType == 1) {
                    jCorrectionInfo.put("causeDocNum", CommonHelper.truncStr(checkParams.correctionInfo.causeDocNum, 50));
                }

                jOpenCheck.put("correctionInfo", jCorrectionInfo);
            }

            // The user attribute needs both a name and a value; a name without a value sends
            // nothing.
            if (!checkParams.userAttr.name.isEmpty() && !checkParams.userAttr.value.isEmpty()) {

                JSONObject jUserAttribute = new JSONObject();

                jUserAttribute.put("attrName", CommonHelper.truncStr(checkParams.userAttr.name, 64));
                jUserAttribute.put("attrValue", CommonHelper.truncStr(checkParams.userAttr.value, 256));

                jOpenCheck.put("userAttribute", jUserAttribute);
            }

            // The orc attribute is sent only when id is 0 or more, time is set and value is
            // non-empty. An id of -1 therefore switches it off.
            if ((checkParams.orcAttribute.id >= 0) && (checkParams.orcAttribute.time != null) && !checkParams.orcAttribute.value.isEmpty()) {

                JSONObject jOrcAttribute = new JSONObject();

                jOrcAttribute.put("opID", checkParams.orcAttribute.id);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                jOrcAttribute.put("opTime", dateTimeFormat.format(checkParams.orcAttribute.time));

                jOrcAttribute.put("attrValue", CommonHelper.truncStr(checkParams.orcAttribute.value, 64));

                jOpenCheck.put("orcAttribute", jOrcAttribute);
            }

            // Each industry attribute sends idFOIV, docNum and its value under attrValue, plus
            // docDate when it is set. addSale sends the same data but puts the value under the key
            // value.
            if (checkParams.industryAttributes.size() > 0) {
                JSONArray jIndustryAttrArray = new JSONArray();

                for (IndustryAttribute attr : checkParams.industryAttributes) {
                    JSONObject jIndustryAttr = new JSONObject();
                    jIndustryAttr.put("idFOIV", attr.idFOIV);

                    if (attr.docDate != null) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        jIndustryAttr.put("docDate", dateFormat.format(attr.docDate));
                    }

                    jIndustryAttr.put("docNum", attr.docNum);
                    jIndustryAttr.put("attrValue", attr.value);

                    jIndustryAttrArray.put(jIndustryAttr);
                }

                jOpenCheck.put("industryAttribute", jIndustryAttrArray);
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jOpenCheck);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("shiftNum")) {
                mShiftNum = jAnswer.getInt("shiftNum");
            } else {
                mShiftNum = 0;
            }

            if (jAnswer.has("checkNum")) {
                // The stored number is the device's checkNum plus one, so 41 becomes 42. This
                // matches the offset readStatusInfo applies to checkInfo.num.
                mCheckNum = jAnswer.getInt("checkNum") + 1;
            } else {
                mCheckNum = 0;
            }

            mCheckID = sCheckId;

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends ResetCheck and reports only the device result. No check counters or IDs are cleared
     * locally, so getCheckID still returns the last opened check's ID.
     */
    public boolean resetCheck(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jResetCheck;

        try {
            jResetCheck = new JSONObject();
            jResetCheck.put("command", "ResetCheck");
            jResetCheck.put("authHash", mSessionInfo.authHash);
            jResetCheck.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jResetCheck);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends RepeatPrint; only the result and description are read back.
     */
    public boolean repeatPrint(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jRepeatPrint;

        try {
            jRepeatPrint = new JSONObject();
            jRepeatPrint.put("command", "RepeatPrint");
            jRepeatPrint.put("authHash", mSessionInfo.authHash);
            jRepeatPrint.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jRepeatPrint);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Closes the open check with its payments. On success it stores shiftNum, checkNum, fiscal
     * document data, the check URL and the change amount.
     */
    public boolean closeCheck(CloseCheckParams closeCheckParams, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCloseCheck;

        try {
            jCloseCheck = new JSONObject();
            jCloseCheck.put("command", "CloseCheck");
            jCloseCheck.put("authHash", mSessionInfo.authHash);
            jCloseCheck.put("closeSession", closeSession);

            // A payment object is sent only when at least one sum is positive. Inside it, each
            // kind appears only when positive, so zero or negative sums are left out rather than
            // sent as 0.
            if ((closeCheckParams.cashSum > 0) ||
                (closeCheckParams.eCashSum > 0) ||
                (closeCheckParams.prepaymentSum > 0) ||
                (closeCheckParams.creditSum > 0) ||
                (closeCheckParams.considerationSum > 0)) {

                // Keys are added in a fixed order, but the device receives a JSON object, so only
                // the key names matter.
                JSONObject jPayment = new JSONObject();

                if (closeCheckParams.cashSum > 0) {
                    // Sums go out as rounded hundredths: 1.15 × 100 is 114.99999999999999 in
                    // double arithmetic, and Math.round restores 115 where a plain cast would give
                    // 114.
                    jPayment.put("cash", (int) Math.round(closeCheckParams.cashSum*100));
                }

                if (closeCheckParams.eCashSum > 0) {
                    jPayment.put("ecash", (int) Math.round(closeCheckParams.eCashSum*100));
                }

                if (closeCheckParams.prepaymentSum > 0) {
                    jPayment.put("prepayment", (int) Math.round(closeCheckParams.prepaymentSum*100));
                }

                if (closeCheckParams.creditSum > 0) {
                    jPayment.put("credit", (int) Math.round(closeCheckParams.creditSum*100));
                }

                if (closeCheckParams.considerationSum > 0) {
                    jPayment.put("consideration", (int) Math.round(closeCheckParams.considerationSum*100));
                }

                jCloseCheck.put("payment", jPayment);
            }

            // roundingSum follows the same positive-only rule and the same hundredths conversion.
            if (closeCheckParams.roundingSum > 0) {
                jCloseCheck.put("roundingSum", (int) Math.round(closeCheckParams.roundingSum *100));
            }

            if (!closeCheckParams.addHeadInfo.isEmpty()) {
                jCloseCheck.put("addHeadInfo", closeCheckParams.addHeadInfo);
            }

            if (!closeCheckParams.addInfo.isEmpty()) {
                jCloseCheck.put("addInfo", closeCheckParams.addInfo);
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jCloseCheck);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("shiftNum")) {
                mShiftNum = jAnswer.getInt("shiftNum");
            } else {
                mShiftNum = 0;
            }

            // Unlike openCheck and addSale, checkNum is stored exactly as returned, without adding
            // one.
            if (jAnswer.has("checkNum")) {
                mCheckNum = jAnswer.getInt("checkNum");
            } else {
                mCheckNum = 0;
            }

            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }

            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }

            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }

            // closeCheck is the only command that fills url. A missing checkUrl clears it, and
            // fnNum is cleared in every case.
            if (jAnswer.has("checkUrl")) {
                mFiscalDocInfo.url = jAnswer.getString("checkUrl");
            } else {
                mFiscalDocInfo.url = "";
            }

            mFiscalDocInfo.fnNum = "";

            // changeSum arrives in hundredths, so 3450 becomes 34.5. An absent key resets it to 0.
            if (jAnswer.has("changeSum")) {
                mChangeSum = jAnswer.getLong("changeSum") / 100.0;
            } else {
                mChangeSum = 0;
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Adds one item to the open check with the AddGoods command. On success it stores the shift
     * and check numbers, the item count, and the running tax, item and check sums.
     */
    public boolean addSale(AddSaleParams addSaleParams, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jAddSale;

        try {
            jAddSale = new JSONObject();
            jAddSale.put("command", "AddGoods");
            jAddSale.put("authHash", mSessionInfo.authHash);
            jAddSale.put("closeSession", closeSession);
            jAddSale.put("productName", addSaleParams.productName);
            // Quantity is sent in ten-thousandths and price in hundredths, both rounded. A qty of
            // 0.25 becomes 2500 and a price of 99.99 becomes 9999.
            jAddSale.put("qty", (int) Math.round(addSaleParams.qty*10000.0));
            jAddSale.put("price", (int) Math.round(addSaleParams.price*100.0));
            jAddSale.put("measureUnit", addSaleParams.measureUnit);
            jAddSale.put("taxCode", addSaleParams.taxCode);
            jAddSale.put("paymentFormCode", addSaleParams.paymentFormCode);
            jAddSale.put("productTypeCode", addSaleParams.productTypeCode);

            // Optional strings are sent only when non-empty. Each passes through
            // CommonHelper.truncStr with a limit: 3 for countryOfOrigin, 32 for
            // customsDeclaration, 64 for additionalAttribute and 256 for addInfo.
            if (!addSaleParams.countryOfOrigin.isEmpty()) {
                jAddSale.put("countryOfOrigin", CommonHelper.truncStr(addSaleParams.countryOfOrigin, 3));
            }

            if (!addSaleParams.customsDeclaration.isEmpty()) {
                jAddSale.put("customsDeclaration", CommonHelper.truncStr(addSaleParams.customsDeclaration, 32));
            }

            if (!addSaleParams.additionalAttribute.isEmpty()) {
                jAddSale.put("additionalAttribute", CommonHelper.truncStr(addSaleParams.additionalAttribute, 64));
            }

            // exciseAmount is included only when positive, converted to rounded hundredths.
            if (addSaleParams.exciseAmount > 0) {
                jAddSale.put("exciseAmount", (int) Math.round(addSaleParams.exciseAmount*100.0));
            }

            if (!addSaleParams.addInfo.isEmpty()) {
                jAddSale.put("addInfo", CommonHelper.truncStr(addSaleParams.addInfo, 256));
            }

            // Here each industry attribute puts its value under value, not attrValue as openCheck
            // does.
            if (addSaleParams.industryAttributes.size() > 0) {
                JSONArray jIndustryAttrArray = new JSONArray();

                for (IndustryAttribute attr : addSaleParams.industryAttributes) {
                    JSONObject jIndustryAttr = new JSONObject();
                    jIndustryAttr.put("idFOIV", attr.idFOIV);

                    if (attr.docDate != null) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        jIndustryAttr.put("docDate", dateFormat.format(attr.docDate));
                    }

                    jIndustryAttr.put("docNum", attr.docNum);
                    jIndustryAttr.put("value", attr.value);

                    jIndustryAttrArray.put(jIndustryAttr);
                }

                jAddSale.put("industryAttribute", jIndustryAttrArray);
            }

            // The agent block is built only when payAgentPresent is set. Which fields it holds
            // depends on payAgent.code, and codes outside 0 to 3 get only code and supplierINN.
            if (addSaleParams.payAgentPresent) {
                JSONObject jPayAgent = new JSONObject();

                jPayAgent.put("code", addSaleParams.payAgent.code);

                if (((addSaleParams.payAgent.code == 0) || (addSaleParams.payAgent.code == 1)) && !addSaleParams.payAgent.payingOp.isEmpty()) {
                    jPayAgent.put("payingOp", CommonHelper.truncStr(addSaleParams.payAgent.payingOp, 24));
                }

                // Phone lists are comma-separated strings split into JSON arrays without trimming.
                // "a,b" gives two entries, and "a, b" keeps the leading space on the second. A
                // trailing comma adds no entry, because String.split drops trailing empty strings.
                if ((addSaleParams.payAgent.code >= 0) && (addSaleParams.payAgent.code <= 3) && !addSaleParams.payAgent.payingPhone.isEmpty()) {
                    JSONArray jPhones = new JSONArray();
                    String[] asPhones = addSaleParams.payAgent.payingPhone.split(",");
                    for (String sPhone : asPhones) {
                        jPhones.put(sPhone);
                    }
                    jPayAgent.put("payingPhone", jPhones);
                }

                // Codes 0 and 1 add the transf name, INN, address and phones, each when non-empty
                // and with its own truncStr limit.
                if ((addSaleParams.payAgent.code == 0) || (addSaleParams.payAgent.code == 1)) {
                    if (!addSaleParams.payAgent.transfName.isEmpty()) {
                        jPayAgent.put("transfName", CommonHelper.truncStr(addSaleParams.payAgent.transfName, 64));
                    }

                    if (!addSaleParams.payAgent.transfINN.isEmpty()) {
                        jPayAgent.put("transfINN", CommonHelper.truncStr(addSaleParams.payAgent.transfINN, 12));
                    }

                    if (!addSaleParams.payAgent.transfAddress.isEmpty()) {
                        jPayAgent.put("transfAddress", CommonHelper.truncStr(addSaleParams.payAgent.transfAddress, 256));
                    }

                    if (!addSaleParams.payAgent.transfPhone.isEmpty()) {
                        JSONArray jPhones = new JSONArray();
                        String[] asPhones = addSaleParams.payAgent.transfPhone.split(",");
                        for (String sPhone : asPhones) {
                            jPhones.put(sPhone);
                        }
                        jPayAgent.put("transfPhone", jPhones);
                    }
                }

                // Codes 2 and 3 add operatorPhone when it is non-empty.
                if (((addSaleParams.payAgent.code == 2) || (addSaleParams.payAgent.code == 3)) && !addSaleParams.payAgent.operatorPhone.isEmpty()) {
                    JSONArray jPhones = new JSONArray();
                    String[] asPhones = addSaleParams.payAgent.operatorPhone.split(",");
                    for (String sPhone : asPhones) {
                        jPhones.put(sPhone);
                    }
                    jPayAgent.put("operatorPhone", jPhones);
                }

                // For codes 0 to 3, supplier phones and name are added when non-empty.
                if ((addSaleParams.payAgent.code >= 0) && (addSaleParams.payAgent.code <= 3)) {
                    if (!addSaleParams.payAgent.supplierPhone.isEmpty()) {
                        JSONArray jPhones = new JSONArray();
                        String[] asPhones = addSaleParams.payAgent.supplierPhone.split(",");
                        for (String sPhone : asPhones) {
                            jPhones.put(sPhone);
                        }
                        jPayAgent.put("supplierPhone", jPhones);
                    }

                    if (!addSaleParams.payAgent.supplierName.isEmpty()) {
                        jPayAgent.put("supplierName", CommonHelper.truncStr(addSaleParams.payAgent.supplierName, 256));
                    }
                }

                // supplierINN is sent whenever the agent block exists, even when empty, after
                // passing through CommonHelper.truncStr with limit 12.
                jPayAgent.put("supplierINN", CommonHelper.truncStr(addSaleParams.payAgent.supplierINN, 12));

                jAddSale.put("agent", jPayAgent);
            }

            // For marked goods, the mcInfo block carries the Base64 code, an optional ean,
            // processingMode, an optional planned status and an optional part.
            if (addSaleParams.marked) {
                JSONObject jMarkingCodeInfo = new JSONObject();
                String mc = addSaleParams.markedParams.mc;
                // "<0x1D>" placeholder stands for the GS group separator
                mc = mc.replace("<0x1D>", "\u001d");
                // getBytes() without a charset uses the platform default, and NO_WRAP keeps the
                // Base64 on one line.
                jMarkingCodeInfo.put("mc", Base64.encodeToString(mc.getBytes(), Base64.NO_WRAP));

                if (!addSaleParams.markedParams.ean.isEmpty()) {
                    jMarkingCodeInfo.put("ean", addSaleParams.markedParams.ean);
                }

                jMarkingCodeInfo.put("processingMode", addSaleParams.markedParams.processingMode);

                // A plannedStatus of -1 means not set, and the key is then omitted.
                if (addSaleParams.markedParams.plannedStatus != -1) {
                    jMarkingCodeInfo.put("mcInfo.plannedStatus", addSaleParams.markedParams.plannedStatus);
                }

                // A part is attached only when numerator and denominator are both positive,
                // plannedStatus is 2 or 4, and measureUnit is 0. For example, 1/10 with
                // plannedStatus 2 and measureUnit 0 sends part, while the same values with
                // measureUnit 1 send none.
                if ((addSaleParams.markedParams.partNumerator > 0) &&
                    (addSaleParams.markedParams.partDenominator > 0) &&
                    ((addSaleParams.markedParams.plannedStatus == 2) || (addSaleParams.markedParams.plannedStatus == 4)) &&
                    (addSaleParams.measureUnit == 0)) {

                    JSONObject jMarkingCodePart = new JSONObject();

                    jMarkingCodePart.put("numerator", addSaleParams.markedParams.partNumerator);
                    jMarkingCodePart.put("denominator", addSaleParams.markedParams.partDenominator);

                    jMarkingCodeInfo.put("part", jMarkingCodePart);
                }

                jAddSale.put("mcInfo", jMarkingCodeInfo);
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jAddSale);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("shiftNum")) {
                mShiftNum = jAnswer.getInt("shiftNum");
            } else {
                mShiftNum = 0;
            }

            if (jAnswer.has("checkNum")) {
                // checkNum gets the same plus-one offset as in openCheck.
                mCheckNum = jAnswer.getInt("checkNum") + 1;
            } else {
                mCheckNum = 0;
            }

            if (jAnswer.has("goodsNum")) {
                mSaleNum = jAnswer.getInt("goodsNum");
            } else {
                mSaleNum = 0;
            }

            // Totals arrive in hundredths, so a taxSum of 1667 becomes 16.67. Missing totals reset
            // to 0.
            if (jAnswer.has("taxSum")) {
                mTaxSum = jAnswer.getLong("taxSum") / 100.0;
            } else {
                mTaxSum = 0.0;
            }

            if (jAnswer.has("goodsSum")) {
                mSaleSum = jAnswer.getLong("goodsSum") / 100.0;
            } else {
                mSaleSum = 0.0;
            }

            if (jAnswer.has("checkSum")) {
                mCheckSum = jAnswer.getLong("checkSum") / 100.0;
            } else {
                mCheckSum = 0;
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Submits a marking code with CheckMarkingCode and stores the immediate offline result in
     * mCheckMarkOfflineResult. The online outcome is read separately by getMarkCodeCheckResult
     * into its own result object.
     */
    public boolean checkMarkCode(CheckMarkParams checkMarkParams, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCheckMarkingCode;

        try {
            jCheckMarkingCode = new JSONObject();
            jCheckMarkingCode.put("command", "CheckMarkingCode");
            jCheckMarkingCode.put("authHash", mSessionInfo.authHash);
            jCheckMarkingCode.put("closeSession", closeSession);
            String mc = checkMarkParams.marcCode;
            // The same substitution as in addSale is applied, then the code is Base64-encoded from
            // its platform-default bytes.
            mc = mc.replace("<0x1D>", "\u001d");
            jCheckMarkingCode.put("mc", Base64.encodeToString(mc.getBytes(), Base64.NO_WRAP));
            jCheckMarkingCode.put("plannedStatus", checkMarkParams.plannedStatus);
            // qty uses ten-thousandths as in addSale, so 2 becomes 20000.
            jCheckMarkingCode.put("qty", (int) Math.round(checkMarkParams.qty*10000.0));
            jCheckMarkingCode.put("measureUnit", checkMarkParams.measureUnit);
            jCheckMarkingCode.put("processingMode", checkMarkParams.processingMode);

            // The part rule matches addSale's: both parts positive, plannedStatus 2 or 4, and
            // measureUnit 0.
            if ((checkMarkParams.partNumerator > 0) &&
                (checkMarkParams.partDenominator > 0) &&
                ((checkMarkParams.plannedStatus == 2) || (checkMarkParams.plannedStatus == 4)) &&
                (checkMarkParams.measureUnit == 0)) {

                JSONObject jMarkingCodePart = new JSONObject();

                jMarkingCodePart.put("numerator", checkMarkParams.partNumerator);
                jMarkingCodePart.put("denominator", checkMarkParams.partDenominator);

                jCheckMarkingCode.put("part", jMarkingCodePart);
            }

            // A negative timeout leaves the key out, so -1 sends no timeout at all.
            if (checkMarkParams.timeout >= 0) {
                jCheckMarkingCode.put("timeout", checkMarkParams.timeout);
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jCheckMarkingCode);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // Defaults are applied only after a zero result, so a failed check keeps the previous
        // offline result.
        mCheckMarkOfflineResult.setDefaults();

        try {
            // Each field falls back to a marker value when its key is missing: -1 for numbers,
            // false for flags and empty text for IDs. When the whole fnCheck or mcInfo object is
            // missing, its fields keep setDefaults' values instead.
            if (jAnswer.has("isOfflineMode")) {
                mCheckMarkOfflineResult.isOfflineMode = jAnswer.getBoolean("isOfflineMode");
            } else {
                mCheckMarkOfflineResult.isOfflineMode = false;
            }

            if (jAnswer.has("fnCheck")) {
                JSONObject jFnCheck = jAnswer.getJSONObject("fnCheck");

                if (jFnCheck.has("checkResult")) {
                    mCheckMarkOfflineResult.checkResult = jFnCheck.getInt("checkResult");
                } else {
                    mCheckMarkOfflineResult.checkResult = -1;
                }

                if (jFnCheck.has("isValid")) {
                    mCheckMarkOfflineResult.mcIsValid = jFnCheck.getBoolean("isValid");
                } else {
                    mCheckMarkOfflineResult.mcIsValid = false;
                }

                if (jFnCheck.has("result")) {
                    mCheckMarkOfflineResult.result2004 = jFnCheck.getInt("result");
                } else {
                    mCheckMarkOfflineResult.result2004 = -1;
                }
            }

            if (jAnswer.has("mcInfo")) {
                JSONObject jMcInfo = jAnswer.getJSONObject("mcInfo");

                if (jMcInfo.has("mcType")) {
                    mCheckMarkOfflineResult.mcType = jMcInfo.getInt("mcType");
                } else {
                    mCheckMarkOfflineResult.mcType = -1;
                }

                if (jMcInfo.has("mcGoodsID")) {
                    mCheckMarkOfflineResult.goodsID = jMcInfo.getString("mcGoodsID");
                } else {
                    mCheckMarkOfflineResult.goodsID = "";
                }
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Queries GetMarkingCodeCheckResult. isCompleted goes to mCheckMarkIsCompleted, and the
     * onlineCheck details go to mCheckMarkOnlineResult.
     */
    public boolean getMarkCodeCheckResult(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetMarkingCodeCheckResult;

        try {
            jGetMarkingCodeCheckResult = new JSONObject();
            jGetMarkingCodeCheckResult.put("command", "GetMarkingCodeCheckResult");
            jGetMarkingCodeCheckResult.put("authHash", mSessionInfo.authHash);
            jGetMarkingCodeCheckResult.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jGetMarkingCodeCheckResult);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // The reset happens only after a zero result. isCompleted is set separately below and is
        // not part of setDefaults.
        mCheckMarkOnlineResult.setDefaults();

        try {
            if (jAnswer.has("isCompleted")) {
                mCheckMarkIsCompleted = jAnswer.getBoolean("isCompleted");
            } else {
                mCheckMarkIsCompleted = false;
            }

            if (jAnswer.has("onlineCheck")) {
                JSONObject jOnlineCheck = jAnswer.getJSONObject("onlineCheck");

                if (jOnlineCheck.has("result")) {
                    mCheckMarkOnlineResult.result = jOnlineCheck.getInt("result");
                } else {
                    mCheckMarkOnlineResult.result = -1;
                }

                if (jOnlineCheck.has("description")) {
                    mCheckMarkOnlineResult.description = jOnlineCheck.getString("description");
                } else {
                    mCheckMarkOnlineResult.description = "";
                }

                // Optional values carry an Exists flag that records whether the key was present,
                // so a caller can tell a missing value from a real 0 or false. The value itself is
                // assigned only when present.
                mCheckMarkOnlineResult.processingResultExists = jOnlineCheck.has("processingResult");
                if (mCheckMarkOnlineResult.processingResultExists) {
                    mCheckMarkOnlineResult.processingResult = jOnlineCheck.getInt("processingResult");
                }

                mCheckMarkOnlineResult.mcCheckResultExists = jOnlineCheck.has("mcCheckResult");
                if (mCheckMarkOnlineResult.mcCheckResultExists) {
                    mCheckMarkOnlineResult.mcCheckResult = jOnlineCheck.getBoolean("mcCheckResult");
                }

                mCheckMarkOnlineResult.plannedStatusCheckResultExists = jOnlineCheck.has("plannedStatusCheckResult");
                if (mCheckMarkOnlineResult.plannedStatusCheckResultExists) {
                    mCheckMarkOnlineResult.plannedStatusCheckResult = jOnlineCheck.getInt("plannedStatusCheckResult");
                }

                mCheckMarkOnlineResult.mcCheckResultRawExists = jOnlineCheck.has("mcCheckResultRaw");
                if (mCheckMarkOnlineResult.mcCheckResultRawExists) {
                    mCheckMarkOnlineResult.mcCheckResultRaw = jOnlineCheck.getInt("mcCheckResultRaw");
                }

                // correctedData fields use the same Exists pattern. Without correctedData, their
                // flags keep setDefaults' values.
                if (jOnlineCheck.has("correctedData")) {
                    JSONObject jCorrectedData = jOnlineCheck.getJSONObject("correctedData");

                    mCheckMarkOnlineResult.correctedMCTypeExists = jCorrectedData.has("mcType");
                    if (mCheckMarkOnlineResult.correctedMCTypeExists) {
                        mCheckMarkOnlineResult.correctedMCType = jCorrectedData.getInt("mcType");
                    }

                    mCheckMarkOnlineResult.correctedMCGoodsIDExists = jCorrectedData.has("mcGoodsID");
                    if (mCheckMarkOnlineResult.correctedMCGoodsIDExists) {
                        mCheckMarkOnlineResult.correctedMCGoodsID = jCorrectedData.getString("mcGoodsID");
                    }

                    mCheckMarkOnlineResult.correctedProcessingModeExists = jCorrectedData.has("processingMode");
                    if (mCheckMarkOnlineResult.correctedProcessingModeExists) {
                        mCheckMarkOnlineResult.correctedProcessingMode = jCorrectedData.getInt("processingMode");
                    }
                }
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends AbortMarkingCodeChecking. No local marking results are cleared, so the last offline
     * and online results stay readable.
     */
    public boolean abortMarkCodeChecking(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jAbortMarkingCodeChecking;

        try {
            jAbortMarkingCodeChecking = new JSONObject();
            jAbortMarkingCodeChecking.put("command", "AbortMarkingCodeChecking");
            jAbortMarkingCodeChecking.put("authHash", mSessionInfo.authHash);
            jAbortMarkingCodeChecking.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jAbortMarkingCodeChecking);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends RejectMarkingCode and reports only the device result.
     */
    public boolean rejectMarkCode(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jRejectMarkingCode;

        try {
            jRejectMarkingCode = new JSONObject();
            jRejectMarkingCode.put("command", "RejectMarkingCode");
            jRejectMarkingCode.put("authHash", mSessionInfo.authHash);
            jRejectMarkingCode.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jRejectMarkingCode);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends AcceptMarkingCode and keeps the returned mcCheckResultRaw, or -1 when the answer lacks
     * it.
     */
    public boolean acceptMarkCode(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jAcceptMarkingCode;

        try {
            jAcceptMarkingCode = new JSONObject();
            jAcceptMarkingCode.put("command", "AcceptMarkingCode");
            jAcceptMarkingCode.put("authHash", mSessionInfo.authHash);
            jAcceptMarkingCode.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jAcceptMarkingCode);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // Preset to -1, so a JSON error below still leaves the marker rather than a value from an
        // earlier call.
        mCheckMarkResultRaw = -1;

        try {
            if (jAnswer.has("mcCheckResultRaw")) {
                mCheckMarkResultRaw = jAnswer.getInt("mcCheckResultRaw");
            } else {
                mCheckMarkResultRaw = -1;
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends ClearMarkingCodeValidationTable and reports only the device result.
     */
    public boolean clearMarkCodeValidationTable(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jClearMarkingCodeValidationTable;

        try {
            jClearMarkingCodeValidationTable = new JSONObject();
            jClearMarkingCodeValidationTable.put("command", "ClearMarkingCodeValidationTable");
            jClearMarkingCodeValidationTable.put("authHash", mSessionInfo.authHash);
            jClearMarkingCodeValidationTable.put("closeSession", closeSession);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jClearMarkingCodeValidationTable);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends ReportFnRegistration for the given number. printDoc and filename are passed through as
     * given, and nothing from the answer besides the result is read.
     */
    public boolean reportFnRegistration(int number, boolean printDoc, String filename, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jReportFnRegistration;

        try {
            jReportFnRegistration = new JSONObject();
            jReportFnRegistration.put("command", "ReportFnRegistration");
            jReportFnRegistration.put("authHash", mSessionInfo.authHash);
            jReportFnRegistration.put("closeSession", closeSession);
            jReportFnRegistration.put("number", number);
            jReportFnRegistration.put("printDoc", printDoc);
            jReportFnRegistration.put("filename", filename);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jReportFnRegistration);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends ReportStatusOfSettlements with the optional cashier block. It stores the resulting
     * fiscal document number, sign and time the same way the shift commands do.
     */
    public boolean reportStatusOfSettlements(CashierInfo cashierInfo, boolean printDoc, String filename, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jReportStatusOfSettlements;

        try {
            jReportStatusOfSettlements = new JSONObject();
            jReportStatusOfSettlements.put("command", "ReportStatusOfSettlements");
            jReportStatusOfSettlements.put("authHash", mSessionInfo.authHash);
            jReportStatusOfSettlements.put("closeSession", closeSession);
            jReportStatusOfSettlements.put("printDoc", printDoc);
            jReportStatusOfSettlements.put("filename", filename);

            if (cashierInfo != null) {
                if (!cashierInfo.cashierName.isEmpty()) {
                    JSONObject jCashierInfo = new JSONObject();
                    jCashierInfo.put("cashierName", cashierInfo.cashierName);
                    if (!cashierInfo.cashierINN.isEmpty()) {
                        jCashierInfo.put("cashierINN", cashierInfo.cashierINN);
                    }

                    jReportStatusOfSettlements.put("cashierInfo", jCashierInfo);
                }
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jReportStatusOfSettlements);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // As in the shift commands, missing number and sign reset to 0 and empty, while a missing
        // dateTime keeps the old time.
        try {
            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }
            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }
            mFiscalDocInfo.url = "";
            mFiscalDocInfo.fnNum = "";
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends GetFnDocument for document nNumber. The answer's content is not read here, only its
     * result.
     */
    public boolean reportFnDoc(int nNumber, boolean printDoc, String filename, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetFNDocument;

        try {
            jGetFNDocument = new JSONObject();
            jGetFNDocument.put("command", "GetFnDocument");
            jGetFNDocument.put("authHash", mSessionInfo.authHash);
            jGetFNDocument.put("closeSession", closeSession);
            jGetFNDocument.put("number", nNumber);
            jGetFNDocument.put("printDoc", printDoc);
            jGetFNDocument.put("filename", filename);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jGetFNDocument);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends PrintDocFromFN. A number of 0 or less leaves fiscalDocNum out of the request.
     */
    public boolean reportFnDocCopy(int nNumber, boolean printDoc, String filename, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jPrintDocFromFN;

        try {
            jPrintDocFromFN = new JSONObject();
            jPrintDocFromFN.put("command", "PrintDocFromFN");
            jPrintDocFromFN.put("authHash", mSessionInfo.authHash);
            jPrintDocFromFN.put("closeSession", closeSession);
            if (nNumber > 0) {
                jPrintDocFromFN.put("fiscalDocNum", nNumber);
            }
            jPrintDocFromFN.put("printDoc", printDoc);
            jPrintDocFromFN.put("filename", filename);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jPrintDocFromFN);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends PrintReport with reportCode passed through unchanged.
     */
    public boolean printReportX(int reportCode, boolean printDoc, String filename, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jPrintReport;

        try {
            jPrintReport = new JSONObject();
            jPrintReport.put("command", "PrintReport");
            jPrintReport.put("authHash", mSessionInfo.authHash);
            jPrintReport.put("closeSession", closeSession);
            jPrintReport.put("reportCode", reportCode);
            jPrintReport.put("printDoc", printDoc);
            jPrintReport.put("filename", filename);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jPrintReport);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends FnOfflineConfirm with isForming fixed to true and isAccept taken from accept. Only the
     * result is read back.
     */
    public boolean createCrptReport(String filename, boolean accept, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCacheAcceleratorCreateCRPTReport;

        try {
            jCacheAcceleratorCreateCRPTReport = new JSONObject();
            jCacheAcceleratorCreateCRPTReport.put("command", "FnOfflineConfirm");
            jCacheAcceleratorCreateCRPTReport.put("authHash", mSessionInfo.authHash);
            jCacheAcceleratorCreateCRPTReport.put("closeSession", closeSession);
            jCacheAcceleratorCreateCRPTReport.put("filename", filename);
            // isForming is constant, so this method cannot send a request with it false.
            jCacheAcceleratorCreateCRPTReport.put("isForming", true);
            jCacheAcceleratorCreateCRPTReport.put("isAccept", accept);

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jCacheAcceleratorCreateCRPTReport);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Registers the device with RegisterKKT from regInfo, then stores the returned fnNum and
     * fiscal document data. regInfo must be fully populated, because the date, owner, kkt fields,
     * all mode flags, the ofd name and INN and the tax system array are sent unconditionally.
     */
    public boolean registerKKT(RegistrationInfo regInfo, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jRegFN;

        try {
            jRegFN = new JSONObject();
            jRegFN.put("command", "RegisterKKT");
            jRegFN.put("authHash", mSessionInfo.authHash);
            jRegFN.put("closeSession", closeSession);

            // The cashier block follows the usual rule: it is sent only with a name, and the INN
            // only alongside that name.
            if (!regInfo.cashierName.isEmpty()) {
                JSONObject jCashierInfo = new JSONObject();
                jCashierInfo.put("cashierName", regInfo.cashierName);
                if (!regInfo.cashierInn.isEmpty()) {
                    jCashierInfo.put("cashierINN", regInfo.cashierInn);
                }

                jRegFN.put("cashierInfo", jCashierInfo);
            }

            // registrationDateTime must be non-null because it is formatted without a check, in
            // the default time zone.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            jRegFN.put("dateTime", dateTimeFormat.format(regInfo.registrationDateTime));

            JSONObject jOwnerInfo = new JSONObject();
            jOwnerInfo.put("name", regInfo.ownerName);
            jOwnerInfo.put("inn", regInfo.ownerInn);

            jRegFN.put("owner", jOwnerInfo);

            // kktNum from regInfo is not sent; only regNum, address and location describe the
            // register here.
            JSONObject jKktInfo = new JSONObject();
            jKktInfo.put("regNum", regInfo.kktRegNum);
            jKktInfo.put("address", regInfo.kktAddress);
            jKktInfo.put("location", regInfo.kktLocation);

            JSONObject jModeInfo = new JSONObject();
            jModeInfo.put("encryptData", regInfo.kktMode.encryptData);
            jModeInfo.put("offline", regInfo.kktMode.offline);
            jModeInfo.put("ASBSO", regInfo.kktMode.isASBSO);
            jModeInfo.put("automat", regInfo.kktMode.automatMode);
            jModeInfo.put("printer", regInfo.kktMode.printerMode);
            jModeInfo.put("forService",regInfo.kktMode.forService);
            jModeInfo.put("forInternet", regInfo.kktMode.forInternet);
            jModeInfo.put("forExcisableGoods", regInfo.kktMode.forExcisableGoods);
            jModeInfo.put("forGambling", regInfo.kktMode.forGambling);
            jModeInfo.put("forLottery", regInfo.kktMode.forLottery);
            jModeInfo.put("forMarkedGoods", regInfo.kktMode.forMarkedGoods);
            jModeInfo.put("forLombard", regInfo.kktMode.forLombard);
            jModeInfo.put("forInsurance", regInfo.kktMode.forInsurance);

            // automatNum goes inside the mode object, and only when automatMode is set.
            if (regInfo.kktMode.automatMode) {
                jModeInfo.put("automatNum", regInfo.automatNum);
            }

            jKktInfo.put("mode", jModeInfo);

            jRegFN.put("kkt", jKktInfo);

            JSONObject jOfdInfo = new JSONObject();
            jOfdInfo.put("name", regInfo.ofdName);
            jOfdInfo.put("inn", regInfo.ofdInn);

            // The ofd url and port are optional: an empty url, or a port of 0 or less, leaves them
            // out.
            if (!regInfo.ofdUrl.isEmpty()) {
                jOfdInfo.put("url", regInfo.ofdUrl);
            }

            if (regInfo.ofdPort > 0) {
                jOfdInfo.put("port", regInfo.ofdPort);
            }

            jRegFN.put("ofd", jOfdInfo);

            // The oism block appears only when a url or a positive port is set, and holds only the
            // values that are.
            if (!regInfo.oismUrl.isEmpty() || (regInfo.oismPort > 0)) {
                JSONObject jOismInfo = new JSONObject();

                if (!regInfo.oismUrl.isEmpty()) {
                    jOismInfo.put("url", regInfo.oismUrl);
                }

                if (regInfo.oismPort > 0) {
                    jOismInfo.put("port", regInfo.oismPort);
                }

                jRegFN.put("oism", jOismInfo);
            }

            // Tax flags become codes in the fixed order 0 to 5, the inverse of
            // readRegistrationInfo's mapping. With osn and usn_d set, the array is [0,1]; with
            // none set, an empty array is still sent.
            JSONArray jArray = new JSONArray();
            if (regInfo.taxSystems.osn) {
                jArray.put(0);
            }
            if (regInfo.taxSystems.usn_d) {
                jArray.put(1);
            }
            if (regInfo.taxSystems.usn_dr) {
                jArray.put(2);
            }
            if (regInfo.taxSystems.envd) {
                jArray.put(3);
            }
            if (regInfo.taxSystems.eshn) {
                jArray.put(4);
            }
            if (regInfo.taxSystems.psn) {
                jArray.put(5);
            }

            jRegFN.put("taxSystem", jArray);

            if (!regInfo.senderEmail.isEmpty()) {
                jRegFN.put("senderEmail", regInfo.senderEmail);
            }

            if (!regInfo.siteFNS.isEmpty()) {
                jRegFN.put("siteFNS", regInfo.siteFNS);
            }

            // reason is sent only when positive, so a reasonCode of 0 omits it.
            if (regInfo.reasonCode > 0) {
                jRegFN.put("reason", regInfo.reasonCode);
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jRegFN);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        // fnNum is filled here and in closeFn; the other fiscal commands clear it.
        try {
            if (jAnswer.has("fnNum")) {
                mFiscalDocInfo.fnNum = jAnswer.getString("fnNum");
            } else {
                mFiscalDocInfo.fnNum = "";
            }

            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }

            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }

            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }

            // This answer carries no check URL, so url is cleared.
            mFiscalDocInfo.url = "";

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends ResetKkt, including nMode only when it is positive.
     */
    public boolean resetKKT(int nMode, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jResetKKT;

        try {
            jResetKKT = new JSONObject();
            jResetKKT.put("command", "ResetKkt");
            jResetKKT.put("authHash", mSessionInfo.authHash);
            jResetKKT.put("closeSession", closeSession);
            if (nMode > 0) {
                jResetKKT.put("mode", nMode);
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jResetKKT);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends OpenBox and reports only the device result.
     */
    public boolean openBox(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jOpenBox;

        try {
            jOpenBox = new JSONObject();

            jOpenBox.put("command", "OpenBox");
            jOpenBox.put("authHash", mSessionInfo.authHash);
            jOpenBox.put("closeSession", closeSession);

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jOpenBox);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends Beep with the three timing values passed through unchanged; no range checks are done
     * here.
     */
    public boolean beep(int playingTime, int silenceTime, int repeatCount, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jBeep;

        try {
            jBeep = new JSONObject();

            jBeep.put("command", "Beep");
            jBeep.put("authHash", mSessionInfo.authHash);
            jBeep.put("closeSession", closeSession);
            jBeep.put("playingTime", playingTime);
            jBeep.put("silenceTime", silenceTime);
            jBeep.put("repeatCount", repeatCount);

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jBeep);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends the Print command with text and forcePrint passed through unchanged.
     */
    public boolean printStr(String text, boolean forcePrint, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jPrint;

        try {
            jPrint = new JSONObject();

            jPrint.put("command", "Print");
            jPrint.put("authHash", mSessionInfo.authHash);
            jPrint.put("closeSession", closeSession);
            jPrint.put("string", text);
            jPrint.put("forcePrint", forcePrint);

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jPrint);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Reads all remaining bytes of mFileData and decodes them with the named charset. It needs a
     * prior readFile that returned Data, and it consumes the stream, so a second call returns an
     * empty string. An unknown encoding name makes Charset.forName throw an unchecked exception.
     */
    public String getFileDataAsString(String encoding)
    {
        int nAvailable = mFileData.available();
        byte[] buffer = new byte[nAvailable];
        mFileData.read(buffer, 0, nAvailable);

        // The bytes are decoded only here. readFile stores raw bytes, so the same file can be
        // decoded with different charsets only by reading it again.
        String sData = new String(buffer, Charset.forName(encoding));
        return sData;
    }

    /**
     * Sends CloseFN with optional cashier, address and location, and stores fnNum and fiscal
     * document data from the answer.
     */
    public boolean closeFn(CloseFnParams fnParams, boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jCloseFN;

        try {
            jCloseFN = new JSONObject();

            jCloseFN.put("command", "CloseFN");
            jCloseFN.put("authHash", mSessionInfo.authHash);
            jCloseFN.put("closeSession", closeSession);

            if (!fnParams.cashierName.isEmpty()) {
                JSONObject jCashierInfo = new JSONObject();
                jCashierInfo.put("cashierName", fnParams.cashierName);
                if (!fnParams.cashierInn.isEmpty()) {
                    jCashierInfo.put("cashierINN", fnParams.cashierInn);
                }

                jCloseFN.put("cashierInfo", jCashierInfo);
            }

            // address and location are sent only when non-empty.
            if (!fnParams.kktAddress.isEmpty()) {
                jCloseFN.put("address", fnParams.kktAddress);
            }

            if (!fnParams.kktLocation.isEmpty()) {
                jCloseFN.put("location", fnParams.kktLocation);
            }

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jCloseFN);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            if (jAnswer.has("fnNum")) {
                mFiscalDocInfo.fnNum = jAnswer.getString("fnNum");
            } else {
                mFiscalDocInfo.fnNum = "";
            }

            if (jAnswer.has("fiscalDocNum")) {
                mFiscalDocInfo.num = jAnswer.getInt("fiscalDocNum");
            } else {
                mFiscalDocInfo.num = 0;
            }

            if (jAnswer.has("fiscalSign")) {
                mFiscalDocInfo.sign = jAnswer.getString("fiscalSign");
            } else {
                mFiscalDocInfo.sign = "";
            }

            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mFiscalDocInfo.dateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mFiscalDocInfo.dateTime = null;
                }
            }

            mFiscalDocInfo.url = "";

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sends ResetDbgFn and reports only the device result.
     */
    public boolean resetDebugFn(boolean closeSession)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jResetDbgFn;

        try {
            jResetDbgFn = new JSONObject();

            jResetDbgFn.put("command", "ResetDbgFn");
            jResetDbgFn.put("authHash", mSessionInfo.authHash);
            jResetDbgFn.put("closeSession", closeSession);

        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;

        try {
            jAnswer = sendCommand(jResetDbgFn);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Reads the register clock with GetDateTime into mDateTime.
     */
    public boolean readDateTime()
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jGetDateTime;

        try {
            jGetDateTime = new JSONObject();
            jGetDateTime.put("command", "GetDateTime");
            jGetDateTime.put("authHash", mSessionInfo.authHash);
            // closeSession is fixed to false here, as in the other read commands.
            jGetDateTime.put("closeSession", false);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;
        try {
            jAnswer = sendCommand(jGetDateTime);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        if (mErrorCode != RES_OK) {
            return false;
        }

        try {
            // A missing or unparsable dateTime sets mDateTime to null while the call still returns
            // true, so callers should test getDateTime for null.
            if (jAnswer.has("dateTime")) {
                String sDateTime = jAnswer.getString("dateTime");
                @SuppressLint("SimpleDateFormat") DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    mDateTime = iso8601Format.parse(sDateTime);
                } catch (ParseException e) {
                    mDateTime = null;
                }
            } else {
                mDateTime = null;
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Sets the register clock from dateTime; mDateTime is not updated by this call. dateTime must
     * be non-null because it is formatted without a check.
     */
    public boolean writeDateTime(Date dateTime)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jSetDateTime;

        try {
            jSetDateTime = new JSONObject();
            jSetDateTime.put("command", "SetDateTime");
            jSetDateTime.put("authHash", mSessionInfo.authHash);
            jSetDateTime.put("closeSession", false);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Formatted in the default time zone of the running JVM, with no zone marker, so the
            // device receives local wall-clock time.
            jSetDateTime.put("dateTime", dateTimeFormat.format(dateTime));
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;
        try {
            jAnswer = sendCommand(jSetDateTime);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }

    /**
     * Sends WiFiProg with path. Like readFile and writeFile, it sends no closeSession flag.
     */
    public boolean wifiProg(String path)
    {
        if (mSocket == null) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (!mSocket.isConnected()) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = "Connection is not established";
            return false;
        }

        if (mSessionInfo.sessionKey.equals("")) {
            mErrorCode = RES_SESSION_ERROR;
            mErrorMessage = "Session is not opened";
            return false;
        }

        JSONObject jWiFiProg;

        try {
            jWiFiProg = new JSONObject();
            jWiFiProg.put("command", "WiFiProg");
            jWiFiProg.put("authHash", mSessionInfo.authHash);
            jWiFiProg.put("path", path);
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        JSONObject jAnswer;
        try {
            jAnswer = sendCommand(jWiFiProg);
        } catch (IOException e) {
            mErrorCode = RES_CONN_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        try {
            if (jAnswer.has("result")) {
                mErrorCode = jAnswer.getInt("result");
            }
            if (jAnswer.has("description")) {
                mErrorMessage = jAnswer.getString("description");
            }
        } catch (JSONException e) {
            mErrorCode = RES_DATA_ERROR;
            mErrorMessage = e.getMessage();
            return false;
        }

        return mErrorCode == RES_OK;
    }
}
