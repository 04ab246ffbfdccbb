package ru.brivoria.merc119util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.brivoria.merc119util.fr.CloseFnParams;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;

public class KKTHelper
{
    //#region Интерфейсы

    public interface OperationResult
    {
        void onResult(boolean success, int errCode, String errMsg);
    }

    //#endregion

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

                    if (!(err == -1 || err == -3 || err == -2))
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

                if (!(err == -1 || err == -3 || err == -2))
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

                if (!(err == -1 || err == -3 || err == -2))
                    fr.closeSession();
                fr.disconnect();

                if (callBack != null)
                    callBack.onResult(ok, err, emsg);
            }
        };

        new Thread(runnable).start();
    }

    //#endregion
}
