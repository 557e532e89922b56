package com.jalrelix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The API server stand-in on its own, over HTTP. */
public class ApiServerTest {

    private ApiServer server;
    private String token = "";
    private String uid = "0";

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneLoginPublishListViewAndTokenErrors() throws Exception {
        assertEquals(0, call("auth/captcha", "POST", "country", "86", "phone", "13800000001").get("code").getAsInt());
        String code = server.lastSmsCode("13800000001");
        JsonObject user = data(call("auth/phoneLogin", "POST", "country", "86", "phone", "13800000001", "code", code));
        token = user.get("token").getAsString();
        uid = user.get("uid").getAsString();
        assertEquals("13800000001", user.get("phone").getAsString());

        JsonObject project = data(call("project/save", "POST", "project_id", "0", "title", "助学计划",
                "description", "帮山区孩子买书", "targetMoney", "2000", "targetDay", "10"));
        int id = project.get("project_id").getAsInt();
        assertEquals(2000, project.get("target_money").getAsInt());

        boolean listed = false;
        for (JsonElement e : data(call("project/list?sceneId=-3", "GET")).getAsJsonArray("list"))
            listed |= e.getAsJsonObject().get("project_id").getAsInt() == id;
        assertTrue(listed);

        JsonObject viewed = data(call("project/view?project_id=" + id, "GET"));
        assertEquals("助学计划", viewed.get("title").getAsString());
        assertEquals(Integer.parseInt(uid), viewed.getAsJsonObject("user").get("uid").getAsInt());

        token = "not-a-token";
        assertEquals(300001, call("auth/refreshUser", "GET").get("code").getAsInt());
        token = user.get("token").getAsString();
        server.advanceClock(8 * 24 * 3600 * 1000L);
        assertEquals(300002, call("auth/refreshUser", "GET").get("code").getAsInt());
    }

    private static JsonObject data(JsonObject envelope) {
        assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
        return envelope.getAsJsonObject("data");
    }

    private JsonObject call(String path, String method, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("TOKEN", token);
        c.setRequestProperty("UID", uid);
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2)
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
