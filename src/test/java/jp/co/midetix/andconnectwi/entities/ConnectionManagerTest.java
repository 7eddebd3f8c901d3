/*
 * Drives ConnectionManager against a web service that is started before each test and closed after
 * it, reached through the AndMedicalConstant URLs. One test walks an account through creation,
 * login, profile lookup, reading upload and deletion, passing the token from the login reply into
 * each later call. The other checks what comes back when nothing answers.
 */
package jp.co.midetix.andconnectwi.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private WebServiceStandIn server;
    private final ConnectionManager cm = new ConnectionManager();

    @Before
    public void start() throws Exception {
        server = new WebServiceStandIn().pointConstants();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Reads the statusCode that each JSON reply carries, so assertions compare codes and not whole
     * bodies.
     */
    private static String status(String body) throws Exception {
        return new JSONObject(body).getString("statusCode");
    }

    @Test
    public void accountCreatedOnceThenLoginRightAndWrong() throws Exception {
        JSONObject profile = new JSONObject().put("firstName", "Taro").put("lastName", "Yamada")
                .put("emailAddress", "taro+1@example.com").put("password", "Secret12").put("heightUnit", "cm");
        assertEquals("201", status(cm.getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, profile)));
        // A second post of the identical profile must fail with 400 instead of creating another
        // account.
        assertEquals("400", status(cm.getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, profile)));

        // The plus sign in the address is sent as %2B, because a bare + in a query string decodes
        // to a space and would name a different account.
        assertEquals("401", status(cm.setUpHttpGet(AndMedicalConstant.LOGIN_URL + "taro%2B1@example.com&password=wrong", "")));
        JSONObject ok = new JSONObject(cm.setUpHttpGet(AndMedicalConstant.LOGIN_URL + "taro%2B1@example.com&password=Secret12", ""));
        assertEquals("200", ok.getString("statusCode"));
        JSONObject entity = ok.getJSONObject("entity");
        assertEquals("Taro", entity.getString("firstName"));
        // The token from the login entity authorises the profile lookup, upload and delete that
        // follow.
        String token = entity.getString("authToken");

        String me = cm.setUpHttpGet(AndMedicalConstant.GET_EMAIL_URL + "taro%2B1@example.com", token);
        assertEquals("Yamada", new JSONObject(me).getJSONObject("entity").getString("lastName"));
        String reading = "[{\"readingType\":\"weight\",\"readingTakenTime\":1000,\"deviceId\":\"manual\"}]";
        // Upload needs the login token: a made-up token gets 401, the real one 202.
        assertEquals("401", status(cm.uploadReading(AndMedicalConstant.UPLOAD_READING_MONITOR_URL, "bad", reading)));
        assertEquals("202", status(cm.uploadReading(AndMedicalConstant.UPLOAD_READING_MONITOR_URL, token, reading)));
        // The delete path ends with the reading type and its readingTakenTime, 1000, matching the
        // reading just uploaded.
        assertEquals("200", status(cm.setUpHttpDelete(AndMedicalConstant.DELETE_API_V1 + "weight/1000", token)));
    }

    @Test
    public void unreachableServiceGivesNull() {
        // With the server closed first, the call cannot connect, and setUpHttpGet must return null
        // instead of throwing.
        server.close();
        assertNull(cm.setUpHttpGet(AndMedicalConstant.FORGOT_PASSWORD_URL + "x@example.com", ""));
    }
}
