package ru.brivoria.merc119util;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.brivoria.merc119util.fr.ConfigAPParams;
import ru.brivoria.merc119util.fr.ConfigParams;
import ru.brivoria.merc119util.fr.ConfigUserParams;
import ru.brivoria.merc119util.fr.KKTConnectionParams;
import ru.brivoria.merc119util.fr.VTFRMerc119;

public class KKTHelper{

        /**
         * Callback for every asynchronous operation in this class. It runs on the worker thread
         * that did the work, not on the caller's thread, and at most once per call. Passing null
         * for it discards the outcome.
         */
        public interface OperationResult {
            void onResult(boolean success, int errorCode, String errorMessage);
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
                    if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
                    if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
                    if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
                    if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
                                if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
                                if(errorCode != -1 && errorCode != -3 && errorCode != -2) f.closeSession();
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
}
