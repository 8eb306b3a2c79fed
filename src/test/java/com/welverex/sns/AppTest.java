package com.welverex.sns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.refoctbean.SystemConfigurationBean;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: one stand-in server on the ports of the app's settings, and login. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(18080, 18081);
        }
    }

    /** Runs what the test left posted, such as ButterKnife's static click re-enable, before the looper is reset. */
    @After
    public void idleMainLooper() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Posts through the app's HttpClient and waits for the body. */
    public static String post(String path, Map<String, ?> params) throws Exception {
        final String[] body = new String[1];
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                body[0] = (String) result;
            }

            @Override
            public void onFail(Object error) {
                body[0] = "fail: " + error;
            }
        }, "post", params, path);
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /** Logs a phone in as PhoneLoginActivity does and stores what it stores; returns the uid. */
    public static String login(String phone) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        post("api/User.Account/getphonecode", params);
        params.put("code", server.lastSmsCode(phone));
        BaseBean<UserInfoBean> user = new Gson().fromJson(post("api/User.Account/loginByPhone", params),
                new TypeToken<BaseBean<UserInfoBean>>() {}.getType());
        PreferenceHelper.getInstance().putString("user_token", user.getData().getToken());
        PreferenceHelper.getInstance().putString("user_uid", user.getData().getUid());
        UserInfoManager.getInstance().saveUserInfo(user.getData());
        BaseBean<SystemConfigurationBean> config = new Gson().fromJson(post("api/User.Info/getConfig", new HashMap<String, String>()),
                new TypeToken<BaseBean<SystemConfigurationBean>>() {}.getType());
        ConfigManager.getInstance().saveConfig(config.getData());
        return user.getData().getUid();
    }
}
