/*
 * Sets up the process when the app starts. onCreate first stores the main thread's id, Thread,
 * Handler and Looper, plus the App instance, in static fields for the static getters. It then
 * starts the context utilities, the shared OkGo HTTP client and push registration, in that order.
 * Until onCreate has run, the getters return -1 or null. The push device token goes to SpManager
 * and is then posted on the EventBus as a UmengTokenEvent.
 */
package com.cn.altara;

import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.cn.belrovio.http.HttpLoggingInterceptor;
import com.cn.belrovio.manager.SpManager;
import com.cn.belrovio.utils.ContextUtils;
import com.cn.belrovio.utils.LogUtils;
import com.cn.belrovio.utils.SystemUtil;
import com.cn.altara.event.UmengTokenEvent;
import com.cn.altara.umeng.UmengClickHandler;
import com.cn.altara.umeng.UmengMsgHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {
    /**
     * Stays -1 until onCreate records the main thread's tid, so callers that run earlier see -1.
     */
    private static int mMainThreadId = -1;
    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static Looper mMainLooper;
    private static App instance;

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainLooper;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the third-party setup, because the push registration callback reads the
        // static instance rather than the enclosing object.
        instance = this;
        mMainThreadId = android.os.Process.myTid();
        mMainThread = Thread.currentThread();
        // A no-argument Handler binds to the calling thread's Looper, and Application.onCreate
        // runs on the main thread, so this handler posts to the main looper.
        mMainThreadHandler = new Handler();
        mMainLooper = getMainLooper();

        initThirdFrame();
    }

    private void initThirdFrame() {
        ContextUtils.init(this);
        initOkGo();
        initPush();
    }

    private void initPush() {
        //友盟推送配置
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is saved before it is posted. The post is a plain (non-sticky)
                // EventBus post, so only subscribers already registered at that moment get the
                // event.
                LogUtils.e("deviceToken: " + deviceToken);
                SpManager.getInstance(instance).saveDeviceToken(deviceToken);
                EventBus.getDefault().post(new UmengTokenEvent(deviceToken));
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        //关闭调试模式
        mPushAgent.setDebugMode(false);
        // Incoming push messages go to UmengMsgHandler and notification taps go to
        // UmengClickHandler. Both are set right after register has been called.
        mPushAgent.setMessageHandler(new UmengMsgHandler());
        //自定义点击事件处理
        mPushAgent.setNotificationClickHandler(new UmengClickHandler());

        //静音时间 秒
        mPushAgent.setMuteDurationSeconds(15);

        mPushAgent.setDisplayNotificationNumber(0);
        //免打扰时段 22:30 - 7:00
        mPushAgent.setNoDisturbMode(22, 30, 7, 0);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);
    }

    private void initOkGo() {
        HttpHeaders headers = new HttpHeaders();
        // The same "os" value is also added as a common parameter below, so every OkGo request
        // carries it both as a header and as a parameter. "version" is the app's version name.
        headers.put("os", "2");
        headers.put("version", SystemUtil.getAppVersionName(this));//版本号
        HttpParams params = new HttpParams();
        params.put("os", "2");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        builder.addInterceptor(loggingInterceptor);
        // 60 * 1000 ms is 60 seconds, and the same limit applies separately to reading, writing
        // and connecting.
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        //使用数据库保持cookie
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));

        // If the certificate asset cannot be opened, the IOException is only printed. The builder
        // then keeps OkHttp's default socket factory and hostname verifier, and HTTPS goes on with
        // system trust.
        try {
            //设置证书
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(getAssets().open("plus_pfx.cer"));
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
            builder.hostnameVerifier(new SafeHostnameVerifier());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // init(this) comes first in the chain. Because the retry count is 0, a failed request is
        // not retried. The headers and params built above are attached to every request made
        // through OkGo.
        OkGo.getInstance().init(this)                       //必须调用初始化
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)    //缓存永不过期
                .setRetryCount(0)
                .addCommonHeaders(headers)
                .addCommonParams(params);
    }

    /**
     * Accepts a hostname only when it exactly equals one of the two fixed names. The match is
     * case-sensitive, subdomains do not pass, and the SSLSession is never looked at.
     */
    private class SafeHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            String[] whitelist = {"test.app.example", "plus.app.example"};
            for (String url : whitelist) {
                if (hostname.equals(url)) {
                    return true;
                }
            }
            return false;
        }
    }


}
