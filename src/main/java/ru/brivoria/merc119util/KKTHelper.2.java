package ru.brivoria.merc119util;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import ru.brivoria.merc119util.fr.CloseCheckParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.OpenCheckContent;
import ru.brivoria.merc119util.fr.OpenCheckInfo;
import ru.brivoria.merc119util.fr.OpenCheckParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;

public class KKTHelper
{
	
	/**
	 * Result callbacks are called on the worker thread that did the operation, not the caller's
	 * thread.
	 */
	public interface OperationResult
	{
		public void onResult(boolean fOK, int errorCode, String errorMessage);
	}
	
	public interface OpenCheckResult
	{
		/**
		 * On failure before the device operation, uid is "" and shiftNum and checkNum are 0.
		 */
		public void onResult(String uid, int shiftNum, int checkNum, boolean fOK, int errorCode, String errorMessage);
	}

	public interface GetOpenCheckInfoResult
	{
		public void onResult(OpenCheckInfo openCheckInfo, boolean fOK, int errorCode, String errorMessage);
	}
	
	public interface CloseCheckResult
	{
		/**
		 * On failure before the device operation, numbers are 0, fiscalSign is "" and change is
		 * 0.0.
		 */
		public void onResult(int shiftNum, int checkNum, int fiscalDocNum, String fiscalSign, Double change, boolean fOK, int errorCode, String errorMessage);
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
	
}
