/*
 * Robolectric tests of the login flow: restoring the saved flag on start, the Me page buttons, the
 * code request with its 60-second countdown, enabling the login button by code length, and logout.
 * A local HttpServer answers for the SMS endpoint and records each decoded request body, while
 * answer sets its reply. Helpers build activities, press buttons and drain the main looper.
 * toastAfterAnswer waits for the background HTTP thread's result to be posted back.
 */
package com.cylabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylabex.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final List<String> requests = new ArrayList<>();
    /**
     * Replies OK by default; a test may overwrite it to make later requests fail.
     */
    String answer = "{\"statusMsg\":\"OK\"}";
    HttpServer server;

    // the SMS gateway on this machine: the JVM proxy settings send the request for sms.example here
    @Before
    public void gateway() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sp-api/mobile/xdLogin", exchange -> {
            // Stores the whole body decoded, so tests compare plain text such as
            // phone=...&code=...
            requests.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static ActivityController<MainActivity> start(boolean islogin) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Written before setup so MainActivity.onCreate reads this flag; phone is the number the
        // Me page is expected to show.
        controller.get().getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE).edit()
                .putBoolean("islogin", islogin).putString("phone", "13800138000").commit();
        // setup drives create, start, resume and visible.
        return controller.setup();
    }

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static LoginActivity askCode(String phone) {
        LoginActivity activity = login();
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        // Cleared so the toast read later comes from this click, not an earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.getVer).performClick();
        // Runs main-thread work queued by the click, but not the reply, which arrives later from
        // the HttpUtils thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String toastAfterAnswer() throws InterruptedException {
        // Polls up to 250 × 20 ms, about five seconds, idling the looper each time so the posted
        // callback can show its toast.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    // typed as a user does, in place of the code already there
    static void type(LoginActivity activity, String code) {
        Editable text = ((EditText) activity.findViewById(R.id.code_text)).getText();
        text.replace(0, text.length(), code);
    }

    @Test
    public void startRestoresSavedLoginState() {
        // Logged in: the Me page is expected to show the saved phone and the logout button, not
        // the login one.
        MainActivity in = start(true).get();
        assertEquals("我的", text(in, R.id.title_tv));
        assertEquals("13800138000", text(in, R.id.phone_number));
        assertTrue(shown(in, R.id.login_out));
        assertFalse(shown(in, R.id.login_or_out));

        MainActivity out = start(false).get();
        assertTrue(shown(out, R.id.login_or_out));
        assertFalse(shown(out, R.id.login_out) || shown(out, R.id.phone_number));
    }

    @Test
    public void loginButtonOpensLoginPage() {
        MainActivity activity = start(false).get();
        activity.findViewById(R.id.login_or_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleReadsLoginAndBackClosesPage() {
        LoginActivity activity = login();
        assertEquals("登陆", text(activity, R.id.title_tv));
        // The shared title bar's confirm button is expected hidden on this page.
        assertEquals(View.GONE, activity.findViewById(R.id.common_title_sure_id).getVisibility());
        activity.findViewById(R.id.common_title_back_id).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askingForCodeSendsItOrFails() throws Exception {
        LoginActivity activity = askCode("13800138000");
        Button getVer = activity.findViewById(R.id.getVer);
        // Right after the click the button counts down and is disabled; the toast comes only once
        // the gateway answers.
        assertEquals("60s后重发送", getVer.getText().toString());
        assertFalse(getVer.isEnabled());
        assertEquals("验证码已发送.", toastAfterAnswer());
        assertTrue(activity.currentCode.matches("\\d{6}"));
        assertEquals("phone=13800138000&code=" + activity.currentCode, requests.get(0));
        // Advancing the paused looper past 60 s must finish the countdown and re-enable the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getVer.getText().toString());
        assertTrue(getVer.isEnabled());

        // A non-OK statusMsg sent with HTTP 200 must still count as failure.
        answer = "{\"statusMsg\":\"phone must have 11 digits\"}";
        askCode("13800138000");
        assertEquals("发送失败.", toastAfterAnswer());
        // With the server gone the connection fails, the other failure path.
        server.stop(0);
        askCode("13800138000");
        assertEquals("发送失败.", toastAfterAnswer());

        // Ten digits: rejected before any request, so the toast is already there and no code is
        // made.
        assertNull(askCode("1380013800").currentCode);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginButtonFollowsCodeLength() {
        LoginActivity activity = login();
        Button button = activity.findViewById(R.id.login_button);
        type(activity, "1234");
        assertTrue(button.isEnabled());
        // Four characters enable the button with the highlighted background; three disable it and
        // restore the plain one.
        assertEquals(R.mipmap.btn_loading_h, shadowOf(button.getBackground()).getCreatedFromResId());
        type(activity, "123");
        assertFalse(button.isEnabled());
        assertEquals(R.mipmap.btn_loading_n, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void onlySentCodeLogsInAndMePageShowsPhone() {
        ActivityController<MainActivity> main = start(false);
        LoginActivity activity = askCode("13900139000");
        // Seven digits can't match the six-digit code, so login must fail and leave the saved
        // state unchanged.
        type(activity, "0000000");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("验证码错误.", ShadowToast.getTextOfLatestToast());
        SharedPreferences saved = activity.getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE);
        assertFalse(activity.isFinishing() || saved.getBoolean("islogin", false));
        // Still the number start wrote, not the one just asked about.
        assertEquals("13800138000", saved.getString("phone", ""));

        type(activity, activity.currentCode);
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("登陆成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing() && saved.getBoolean("islogin", false));
        // Pausing and resuming the Me page is expected to make it re-read the new login state and
        // phone.
        main.pause().resume();
        assertEquals("13900139000", text(main.get(), R.id.phone_number));
        assertTrue(shown(main.get(), R.id.login_out));
    }

    @Test
    public void logoutClearsStateAndShowsLoginButton() {
        MainActivity activity = start(true).get();
        activity.findViewById(R.id.login_out).performClick();
        // Logout must clear both the static flag and the saved one; the default true makes a
        // missing key fail the check.
        assertFalse(MainFragment.islogin || activity.getSharedPreferences("ISLOGIN", Context.MODE_PRIVATE).getBoolean("islogin", true));
        assertTrue(shown(activity, R.id.login_or_out));
        assertFalse(shown(activity, R.id.login_out));
    }
}
