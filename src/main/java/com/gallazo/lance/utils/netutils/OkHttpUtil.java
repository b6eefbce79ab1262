/*
 * Posts JSON to a URL with OkHttp and hands the outcome back through an Android Handler.
 * requestJson checks connectivity, then runs the blocking sendjson on a pooled background thread
 * and passes the resulting OkHttpBean to the handler. sendjson attaches a session cookie when
 * given one and captures the JSESSIONID the server sets, so callers can pass it into the next
 * request. contextToBean splits the response body into success, code, message and data.
 */
package com.gallazo.lance.utils.netutils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.HandlerUtil;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.NetUtil;
import com.gallazo.lance.utils.OtherTools;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtil {
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");//定义json数据请求类型

    OkHttpClient client;
    Context context;

    /**
     * Each instance creates its own OkHttpClient and reuses it for every request made through that
     * instance.
     */
    public OkHttpUtil(Context context) {
        this.context = context;
        if (client == null) {
            client = new OkHttpClient();//重复利用
        }
    }


    /**
     * 请求json数据
     *
     * @param sessionId
     * @param url
     * @param json
     * @param handler
     * @param success
     * @return
     */
    public boolean requestJson(final String sessionId, final String url, final JSONObject json, final Handler handler, final int success) {
        //判断网络
        if (NetUtil.isNetworkConnected(context)) {
            // Returns true as soon as the task is queued; the HTTP result arrives later through
            // the handler together with the success code. Without a network nothing is sent and
            // false is returned. A null handler still sends the request but drops the result.
            ThreadPoolManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    //子线程中发送消息，更新主线程ui
                    OkHttpBean okHttpBean = sendjson(sessionId, url, json);
                    if (handler != null) {
                        HandlerUtil.sendMsg(handler, success, okHttpBean);
                    }
                }
            });
            return true;
        } else
            return false;
    }

    /*
        *内部方法直接返回bean对象
        */
    protected OkHttpBean sendjson(String sessionId, String url, JSONObject json) {
        LogUtil.e("请求参数：" + json.toString() + "-" + url);
        OkHttpBean okHttpBean = new OkHttpBean();
        RequestBody requestbody = RequestBody.create(OkHttpUtil.JSON, json.toString());
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json; charset=utf-8")//设置数据类型
                .addHeader("X-Requested-With", "AppHttpRequest");//设置App标志
        // The sessionId goes out verbatim as the whole Cookie header, for example the
        // "JSESSIONID=..." string captured below.
        if (!TextUtils.isEmpty(sessionId))//如果有sessionId需要回填
            builder.addHeader("Cookie", sessionId);
        Request request = builder.post(requestbody).build();

        try {
            // execute() blocks until the response arrives, so this runs on the pool thread that
            // requestJson uses.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                List<String> cookies = response.headers().values("Set-Cookie");//可能有多个值
                for (int j = 0; j < cookies.size(); j++) {
                    String seesionId = cookies.get(j);
                    if (seesionId.contains("JSESSIONID")) {
                        int jess = seesionId.indexOf("JSESSIONID=");
                        int anotherJess = "JSESSIONID=".length();
                        // Keeps "JSESSIONID=" plus the 32 characters after it and drops attributes
                        // such as "; Path=/". When several Set-Cookie values contain it, the last
                        // one wins.
                        seesionId = seesionId.substring(jess, jess + anotherJess + 32);
                        okHttpBean.setSessionId(seesionId);
                    }
                }
                okHttpBean.setContext(response.body().string());
            } else {
                // For a status outside 200–299 the response is closed and the bean is returned
                // with neither body nor session id; an IOException leaves it the same way, so
                // callers must check its content.
                LogUtil.e("-----------" + response);
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return okHttpBean;
    }

    /**
     * 解析服务器返回的json数据
     *
     * @param json
     * @return
     */
    public static OkHttpBean.ContextBean contextToBean(String json) {
        OkHttpBean.ContextBean contextBean = new OkHttpBean.ContextBean();
        // Null or empty text yields success false, code 0 and empty strings. Otherwise the opt*
        // calls give the same defaults for missing keys, and optString turns a nested object under
        // data into its JSON text.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = OtherTools.creatJson(json);
            contextBean.success = jsonObject.optBoolean("success");
            contextBean.code = jsonObject.optInt("code");
            contextBean.message = jsonObject.optString("message");
            contextBean.data = jsonObject.optString("data");
        } else {
            contextBean.success = false;
            contextBean.code = 0;
            contextBean.message = "";
            contextBean.data = "";
        }
        return contextBean;
    }


}
