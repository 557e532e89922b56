/*
 * Feeds raw UTF-8 bodies straight to GsonRequest.parseNetworkResponse, with no queue or network,
 * and checks the Response it builds from the {"code","msg","data"} envelope. The tests cover data
 * mapped to a bean, empty or plain-string data, list mode filling a caller's list, HasSubmit
 * reading the whole envelope, and error codes turned into failures.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.begin;
import static org.junit.Assert.*;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalrelix.android.bean.pull.HasSubmit;
import com.jalrelix.android.bean.pull.Scene;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.GsonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** GsonRequest's reading of the server's envelope {"code","msg","data"}. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * Wraps the body in a NetworkResponse whose Content-Type names UTF-8, so the Chinese texts
     * decode as written.
     */
    private static <T> Response<T> read(GsonRequest<T> request, String body) {
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=UTF-8")));
    }

    private static <T> GsonRequest<T> get(Class<T> type) {
        // The address is never requested, and the listeners are empty because only parsing runs
        // here.
        return new GsonRequest<>("http://127.0.0.1/x", type, r -> { }, e -> { });
    }

    @Test
    public void successReadsDataWithEntitiesUnescaped() {
        Response<ThirdUser> r = read(get(ThirdUser.class),
                "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":7,\"uname\":\"A&amp;B &lt;1&gt;\"}}");
        assertEquals(7, r.result.getUid());
        // HTML entities in string fields come back unescaped: "&amp;" becomes "&", "&lt;" becomes
        // "<".
        assertEquals("A&B <1>", r.result.getUname());

        // With code 0, an empty-string data still succeeds, a text data succeeds with a null
        // result, and "abc" fails as a ParseError.
        assertTrue(read(get(ThirdUser.class), "{\"code\":0,\"msg\":\"\",\"data\":\"\"}").isSuccess());
        assertNull(read(get(ThirdUser.class), "{\"code\":0,\"msg\":\"\",\"data\":\"操作成功\"}").result);
        assertTrue(read(get(ThirdUser.class), "{\"code\":0,\"msg\":\"\",\"data\":\"abc\"}").error instanceof ParseError);
    }

    @Test
    public void listModeReplacesTheCallersList() {
        List<Scene> scenes = new ArrayList<>();
        scenes.add(new Scene());
        // In list mode the parsed items go into the given list; the Scene added beforehand is
        // dropped, leaving two rather than three.
        GsonRequest<Scene> request = new GsonRequest<>("http://127.0.0.1/x", scenes, Scene.class, r -> { }, e -> { });
        Response<Scene> r = read(request, "{\"code\":0,\"msg\":\"\",\"data\":[{\"scene_id\":3,\"name\":\"热门\"},{\"scene_id\":4,\"name\":\"最新\"}]}");
        assertTrue(r.isSuccess());
        assertNull(r.result);
        assertEquals(2, scenes.size());
        assertEquals(4, scenes.get(1).getScene_id());
    }

    @Test
    public void hasSubmitReadsTheWholeEnvelope() {
        // HasSubmit is filled from the whole envelope, so both data and msg are read.
        Response<HasSubmit> r = read(get(HasSubmit.class), "{\"code\":0,\"msg\":\"你已提交过\",\"data\":true}");
        assertTrue(r.result.isData());
        assertEquals("你已提交过", r.result.getMsg());
    }

    @Test
    public void errorCodesFailWithTheMessageAndKeepTheUser() {
        // begin() is needed here because SaveUtil holds the saved user.
        begin();
        SaveUtil.getIntance().setSaveUser(new Gson().fromJson("{\"uid\":5,\"token\":\"t5\"}", ThirdUser.class));
        Response<Object> phone = read(get(Object.class), "{\"code\":600002,\"msg\":\"该手机号已注册\",\"data\":\"\"}");
        // Code 600002 puts the code in front of the message; code 10002 gives the message alone.
        // Neither logs the user out.
        assertEquals("600002该手机号已注册", phone.error.getMessage());
        Response<Object> other = read(get(Object.class), "{\"code\":10002,\"msg\":\"验证码错误\",\"data\":\"\"}");
        assertEquals("验证码错误", other.error.getMessage());
        assertTrue(SaveUtil.getIntance().isLogin());
    }
}
