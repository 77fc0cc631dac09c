/*
 * Hosts a web app in a WebView and carries login state between the site's cookies and
 * SharedPreferences. onCreate sets the start address, and initView configures the view and loads
 * it. onCreate then tags the analytics user as instant or installed, marks the first launch done
 * and reads the stored uid and login. onPageFinished copies the uid and login cookies into
 * preferences. shouldOverrideUrlLoading adds a channel cookie to every navigation, adds the stored
 * uid and login for same-site targets, and then loads the page in place or hands it to another
 * app.
 */
package com.daldelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.instantapps.InstantApps;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {
    private WebView mWebview;
    private WebSettings webSettings;
    private ABEProgressBar progressBar2;
    protected boolean mIsExitApp = true;
    protected long mExitTime = 0;
    private String url;
    private boolean firstPage= true;
    private String uid;
    private String login;
    private String title;
    private SharedPreferences first_login;
    final String STATUS_INSTALLED = "installed";
    final String STATUS_INSTANT = "instant";
    final String ANALYTICS_USER_PROP = "app_type";
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isAppHost also compares hosts and schemes against this address.
        url = "https://www.webapp.example/register.php";
        initView();
        initDate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (InstantApps.isInstantApp(this)) {
            mFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROP, STATUS_INSTANT);
        } else {
            mFirebaseAnalytics.setUserProperty(ANALYTICS_USER_PROP, STATUS_INSTALLED);
        }

        first_login = getSharedPreferences("first_login",Activity.MODE_PRIVATE);
        // Setting is_first to "1" makes GuideViewActivity skip its guide on later launches; commit
        // writes it synchronously before the reads below.
        first_login.edit().putString("is_first","1").commit();
        // These fields are read once, after initView has started the first load.
        // shouldOverrideUrlLoading uses them, and they are not re-read when onPageFinished stores
        // new cookies.
        uid = first_login.getString("uid","");
        login = first_login.getString("login","");
    }

    private void initDate() {
    }

    /**
     * Sets one cookie on url and flushes it through CookieSyncManager below Lollipop. It returns
     * whether any cookie now exists for url, so true does not prove this name was stored.
     */
    public boolean syncCookie(Context context, String url, String cookieName, String cookieValue) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookieName+"="+cookieValue);
        String newCookie = cookieManager.getCookie(url);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.sync();
        }
        return !TextUtils.isEmpty(newCookie);
    }

    private void initView() {
        mWebview = findViewById(R.id.webview);
        mWebview.setWebViewClient(new mWebViewClient(this));
        mWebview.setWebChromeClient(new WebChromeClient());
        progressBar2 = findViewById(R.id.ProgressBar2);

        mWebview.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieStr = cookieManager.getCookie(url);
                    // A cookie string like "uid=42; login=1" splits on ";" and trims to "uid=42"
                    // and "login=1". split with limit -1 keeps an empty value, so "uid=" stores an
                    // empty string.
                    if(cookieStr!=null&&cookieStr.length()>0){
                        String[] cookies = cookieStr.split(";");
                        for (int i=0 ; i<cookies.length;i++){
                            String[] nameValue = cookies[i].trim().split("=", -1);
                            Log.d("cookie:",nameValue[0]);
                            // A uid or login entry with no "=" makes nameValue[1] throw, and the
                            // empty catch then skips any remaining cookies.
                            if(nameValue[0].equals("uid"))
                                first_login.edit().putString("uid",nameValue[1]).commit();
                            if(nameValue[0].equals("login"))
                                first_login.edit().putString("login",nameValue[1]).commit();
                        }


                    }
                } catch (Exception e) {

                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                syncCookie(MainActivity.this,url,"channel","android");
                // Identity cookies are added only for the same scheme and host as the start page,
                // and only when uid is non-empty and login is exactly "1". With uid "42" and login
                // "0", only the channel cookie is sent.
                if(isAppHost(url) && !(uid.length()<=0|| !(login.equals("1")))){
                    syncCookie(MainActivity.this,url,"uid",uid);
                    syncCookie(MainActivity.this,url,"login",login);
                }
                // Addresses with this prefix open through ACTION_VIEW in whichever app handles
                // them; all others load in this WebView. Returning true tells the WebView that the
                // load is handled here.
                if (url.startsWith("https://t.me")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.this.startActivity(intent);
                }else {
                    view.loadUrl(url);
                }  return true;
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // This pairs with onPageStarted, which shows the bar; the bar is hidden only when
                // progress reaches 100.
                if (newProgress == 100) {
                    progressBar2.setVisibility(View.GONE);
                }
            }

        });

        webSettings = mWebview.getSettings();
        // LOAD_NO_CACHE fetches every resource from the network. DOM storage is enabled for the
        // site's scripts, and from Lollipop on, mixed http content is allowed on https pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);// 支持javascript
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The channel cookie is set before the first load so that the initial request carries it,
        // since loadUrl does not pass through shouldOverrideUrlLoading.
        syncCookie(MainActivity.this,url,"channel","android");

        mWebview.loadUrl(url);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview.addJavascriptInterface(new AnalyticsWebInterface(this), "AnalyticsWebInterface");
        } else {
            Log.w("MainActivity", "Not adding JavaScriptInterface, API Version: " + Build.VERSION.SDK_INT);
        }


    }

    @Override
    public void finish() {
        super.finish();
    }

    private boolean isAppHost(String target) {
        Uri base = Uri.parse(url);
        Uri candidate = Uri.parse(target);
        // Returns true only when both host and scheme match, ignoring case. A null base host gives
        // false, and an http link to the same host as an https base does not match.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(candidate.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(candidate.getScheme());
    }

    private void logCookies(String label, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(url);
        Log.e("Cookies", label + " Cookies = " + cookieString);
    }

    public class mWebViewClient extends WebViewClient {
        private final MainActivity activity;

        public mWebViewClient(MainActivity h5Activity) {
            activity = h5Activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);

        }
    }



    @Override
    public void onBackPressed() {
        // Web history is used up first, and the exit check runs only when none is left. mIsExitApp
        // starts true and is not changed in this class.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            if (mIsExitApp) {
                exitApp();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void exitApp() {
        // The first back press shows a notice and records the time; a second press within 2000 ms
        // finishes. With presses at 10000 and 11500 ms, 10000 minus 0 exceeds 2000, so the first
        // shows a toast; the gap of 1500 then finishes.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(MainActivity.this, getString(R.string.exit_notice),
                    Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        mExitTime = System.currentTimeMillis();
    }
}
