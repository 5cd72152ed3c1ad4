/*
 * Runs a phone-number login by text code. Tapping the get-code button checks for an 11-character
 * number, starts a 60-second countdown that disables that button, and calls getCode, which makes a
 * random six-digit code, keeps it in currentCode and posts it with the phone to the server. The
 * login button is enabled only while the code box holds enough text; tapping it compares the entry
 * with currentCode and, on a match, sets MainFragment.islogin and saves islogin and the phone in
 * the ISLOGIN preferences that MeFragment reads.
 */
package com.cylabex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cylabex.R;
import com.cylabex.bean.LoginBean;
import com.cylabex.utils.HttpUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {
    /**
     * Button that requests a code; TimeCount disables it and relabels it with the seconds left
     * until the countdown ends.
     */
    Button getVer;
    Button login_button;
    TextView title_tv;
    TextView common_title_sure_id;
    TextView common_title_back_id;
    Context context;
    /**
     * Trimmed number from the last get-code tap; it is both posted with the code and saved on
     * login, so the saved number is the one the code went to.
     */
    String phone;
    /**
     * Code made by the latest getCode call; null until a code is requested, and since equals(null)
     * is false, login always fails before that.
     */
    String currentCode;
    EditText code_text;
    String validNum;
    /**
     * Created on the first request and reused by later taps; onDestroy cancels it.
     */
    private TimeCount timeCount;
    private CharSequence temp;//监听前的文本
    int editStart;//光标开始位置
    int editEnd;//光标结束位置
    private EditText phone_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_login);
        title_tv = findViewById(R.id.title_tv);
        title_tv.setText("登陆");
        // Kept so the toasts in listeners and the HTTP callback have an activity context.
        context = this;
        common_title_sure_id = findViewById(R.id.common_title_sure_id);
        // The title bar's confirm action is hidden here; only the back action, which just closes
        // this screen, is shown.
        common_title_sure_id.setVisibility(View.GONE);
        common_title_back_id = findViewById(R.id.common_title_back_id);
        common_title_back_id.setVisibility(View.VISIBLE);
        common_title_back_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        getVer = findViewById(R.id.getVer);
        login_button = findViewById(R.id.login_button);
        phone_number = findViewById(R.id.phone_number);
        code_text = findViewById(R.id.code_text);
        getVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phone_number.getText().toString().trim();
                // Only the length is checked, so any 11 characters pass and anything shorter or
                // longer shows a toast instead.
                if (phone.length() == 11) {
                    validNum = getRandom();
                    if (timeCount == null) {
                        // 60000 ms in total with 1000 ms ticks gives the 60-second resend
                        // countdown shown on the button.
                        timeCount = new TimeCount(60000, 1000);
                    }
                    // Started before the request, so the button is disabled by the first tick
                    // whether or not sending succeeds.
                    timeCount.start();
                    getCode();
                } else {
                    Toast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        code_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = code_text.getSelectionStart();
                editEnd = code_text.getSelectionEnd();
                // Uses the text captured in beforeTextChanged; a length of 4 or more enables login
                // and swaps the button image, anything shorter disables it.
                if (temp.length() > 3) {
                    login_button.setBackgroundResource(R.mipmap.btn_loading_h);
                    login_button.setEnabled(true);
                } else {
                    login_button.setBackgroundResource(R.mipmap.btn_loading_n);
                    login_button.setEnabled(false);
                }
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact string match with the last code sent; an older code from an earlier
                // request no longer matches.
                if (code_text.getText().toString().equals(currentCode)) {

                    MainFragment.islogin = true;
                    // ISLOGIN is the same preferences file MeFragment reads; commit writes
                    // synchronously, so the values are stored before finish returns to it.
                    SharedPreferences share = getSharedPreferences("ISLOGIN", MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putBoolean("islogin", true);
                    edit.putString("phone", phone);
                    edit.commit();
                    Toast.makeText(context, "登陆成功.", Toast.LENGTH_SHORT).show();
                 finish();
                } else {
                    Toast.makeText(context, "验证码错误.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further tick and finish callbacks from touching views after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    //生成六位随机验证码
    public String getRandom() {
        // 100000 plus a value in 0..899999 gives 100000..999999, always six digits; for example
        // nextInt returning 23456 yields "123456".
        int numcode = 100000 + new SecureRandom().nextInt(900000);
        return String.valueOf(numcode);
    }

    //生成验证码并请求服务器发送到手机
    public void getCode() {
        // Each request replaces currentCode, so only the most recent code can log the user in.
        currentCode = getRandom();
        List<HttpUtils.Param> paramlist = new ArrayList<HttpUtils.Param>();
        paramlist.add(new HttpUtils.Param("phone", phone));
        paramlist.add(new HttpUtils.Param("code", currentCode));
        HttpUtils.ResultCallback<LoginBean> sendCodeCallback = new HttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
                System.out.print(response.toString());
              // Only a statusMsg of exactly "OK" counts as sent; any other value, including null,
              // shows the failure toast.
              if(  "OK".equals(response.getStatusMsg())){
                  System.out.print(response.toString());
                  Toast.makeText(context, "验证码已发送.", Toast.LENGTH_SHORT).show();
              }else {
                  Toast.makeText(context, "发送失败.", Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(context, "发送失败.", Toast.LENGTH_SHORT).show();
            }
        };
        HttpUtils.post("http://sms.example:9090/sp-api/mobile/xdLogin", sendCodeCallback, paramlist);
    }

    /**
     * Drives the resend countdown on getVer; both callbacks skip UI changes once the activity is
     * finishing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enables the button and restores its label so another code can be requested.
            if (!isFinishing()) {
                getVer.setEnabled(true);
                getVer.setText("获取验证码");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (!isFinishing()) {
                // Integer seconds left, e.g. 45000 ms shows "45s"; the button stays disabled on
                // every tick.
                getVer.setText(millisUntilFinished / 1000 + "s后重发送");
                getVer.setEnabled(false);

                if (millisUntilFinished / 1000 <= 0) {
                    timeCount.cancel();

                }
            }
        }
    }


}
