package ru.brivoria.merc119util;
import ru.brivoria.merc119util.fr.CashierInfo;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/**
 * Each public method returns at once and does its work on a new thread with its own VTFRMerc119
 * instance, so calls never share a connection. Callbacks run on that worker thread, not on the
 * caller's.
 */
public class KKTHelper
{
	/**
	 * The callback is optional: every method checks result for null and drops the outcome when it
	 * is null.
	 */
	public interface OperationResult
	{
		void onResult(boolean opResult, int errorCode, String errorMessage);
	}

	/**
	 * On every failure path data is null. On success it holds the report text split into lines,
	 * with code 0 and an empty message.
	 */
	public interface RequestReportFnResult
	{
		void onResult(String[] data, boolean opResult, int errorCode, String errorMessage);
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
					if (errorCode != -1 && errorCode != -3 && errorCode != -2)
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
				if (errorCode != -1 && errorCode != -3 && errorCode != -2)
					fr.closeSession();
				fr.disconnect();
				if (result != null)
					result.onResult(opSuccess, errorCode, errorMessage);
			}
		};
		new Thread(_run).start();
	}
}
