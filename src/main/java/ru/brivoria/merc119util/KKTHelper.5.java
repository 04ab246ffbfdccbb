package ru.brivoria.merc119util;

import java.io.ByteArrayInputStream;
import org.json.JSONException;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.FNReregReasons;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.VTFRMerc119;

// Background operations that drive a cash register over a network session and report
// their outcome through callbacks.
public class KKTHelper {

	/**
	 * Callback for requestCrptReport. On failure data is null; on success it holds the raw report
	 * file bytes.
	 */
	static public interface CrptReportResult {
		void onResult(byte[] data, boolean success, int errorCode, String errorMessage);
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
					if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
						
					if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
						
					if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
						
					if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
	 * Callback for registerKkt. It is called on the worker thread.
	 */
	static public interface OperationResult {
		void onResult(boolean success, int errorCode, String errorMessage);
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

					if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
							
						if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
						
				if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
	 * Callback for readConfig. params is null whenever success is false.
	 */
	static public interface ReadConfigResult {
		void onResult(ConfigParams params, boolean success, int errorCode, String errorMessage);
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
						
						if(result_error_code == -1 || result_error_code == -3 || result_error_code == -2)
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
	
}
