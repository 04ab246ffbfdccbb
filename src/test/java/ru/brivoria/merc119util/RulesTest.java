package ru.brivoria.merc119util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import ru.brivoria.merc119util.fr.RegistrationInfo;
import ru.brivoria.merc119util.fr.VTFRMerc119;

/** Rules that the jobs rest on: the driver's message framing and auth hash, and the registration INI file. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void driverFramesUtf8MessagesWithABigEndianLengthAndHashesTheSessionKey() throws Exception {
        List<String> got = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread kkt = new Thread(() -> {
                try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                    for (String answer : new String[]{"{\"result\":0,\"sessionKey\":\"ключ1\"}",
                            "{\"result\":3,\"description\":\"Смена не открыта\"}"}) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        got.add(new String(body, UTF_8));
                        byte[] b = answer.getBytes(UTF_8);
                        s.getOutputStream().write(ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array());
                    }
                } catch (Exception ignored) {
                }
            });
            kkt.start();
            VTFRMerc119 fr = new VTFRMerc119();
            fr.setConnectionParams("127.0.0.1", server.getLocalPort());
            fr.setConnectTimeout(3000);
            fr.setReadTimeout(3000);
            fr.setSecurityParams("кассир", "пароль", "Связь");
            assertTrue(fr.connect());
            assertTrue(fr.openSession());
            assertFalse(fr.readDateTime());
            assertEquals("Смена не открыта", fr.getErrorMessage());
            fr.disconnect();
            kkt.join(5000);
        }
        JSONObject open = new JSONObject(got.get(0)), next = new JSONObject(got.get(1));
        assertEquals("кассир", open.getString("login"));
        assertEquals("Связь", open.getString("connectionPassword"));
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("кассирпарольключ1".getBytes(UTF_8));
        assertEquals(String.format("%064x", new BigInteger(1, hash)), next.getString("authHash"));
    }

    @Test
    public void registrationInfoSurvivesItsIniFile() throws Exception {
        RegistrationInfo a = new RegistrationInfo();
        a.isRegistered = true;
        a.reasonCode = 2;
        a.ownerName = "ООО «Ромашка»";
        a.ownerInn = "1234567894";
        a.kktRegNum = "0000000001012345";
        a.kktAddress = "г. Москва, ул. Тестовая, д. 1";
        a.ofdPort = 7777;
        a.kktMode.offline = true;
        a.kktMode.forMarkedGoods = true;
        a.taxSystems.usn_d = true;
        a.kktLocation = "Торговый зал, место=2";
        RegistrationInfo b = new RegistrationInfo();
        b.fromIniFile(a.toIniFile());
        assertFieldsEqual(a, b);
    }

    @Test
    public void eanCheckDigitsRefuseASignInsteadOfThrowing() {
        assertTrue(CommonHelper.isEan13("4601234567893"));
        assertFalse(CommonHelper.isEan13("+460123456789"));
        assertFalse(CommonHelper.isEan8("-4601234"));
    }

    private static void assertFieldsEqual(Object a, Object b) throws Exception {
        for (Field f : a.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (f.getType().getName().startsWith("ru.")) assertFieldsEqual(f.get(a), f.get(b));
            else assertEquals(f.getName(), f.get(a), f.get(b));
        }
    }
}
