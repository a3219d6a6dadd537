// Stand-in for com.alipay.sdk.app.PayTask (Alipay payment SDK, a billing service): never takes money.
// It answers unpaid (resultStatus 6001) unless a test called setPaidForTest(true); then it tells the
// stub server that the order is paid (GET of the notify_url in orderInfo) and answers paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static volatile boolean sPaidForTest = false;

    /**
     * Test-only switch; nothing but a test sets it. Default false: every payment stays unpaid.
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Blocking; call it off the main thread. orderInfo is
     * out_trade_no="..."&total_fee="..."&notify_url="...".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!sPaidForTest) {
            return "resultStatus={6001};result={};memo={payment cancelled}";
        }
        String outTradeNo = field(orderInfo, "out_trade_no");
        String notifyUrl = field(orderInfo, "notify_url");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl + "?out_trade_no="
                    + URLEncoder.encode(outTradeNo, "UTF-8")).openConnection();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                return "resultStatus={4000};result={};memo={payment failed}";
            }
        } catch (IOException e) {
            return "resultStatus={6002};result={};memo={network error}";
        }
        return "resultStatus={9000};result={" + orderInfo + "};memo={paid}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
