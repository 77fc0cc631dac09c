/*
 * Checks MainActivity's WebView under Robolectric. It covers the first load of the register page
 * with its settings and channel cookie, and the spinner during page loads. It also covers saving
 * and reusing the uid and login cookies, how links are routed, the double-press exit, and
 * analytics. State passes between the activity and the tests through the "first_login"
 * SharedPreferences and the CookieManager. Analytics are checked through log lines tagged
 * FirebaseAnalytics.
 */
package com.daldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The first URL the activity loads; these tests also use it as the cookie URL.
     */
    private static final String REGISTER = "https://www.webapp.example/register.php";

    private static SharedPreferences prefs() {
        // Tests seed this file before start() to shape what the activity reads, and read it
        // afterwards to see what the activity wrote.
        return RuntimeEnvironment.getApplication().getSharedPreferences("first_login", Context.MODE_PRIVATE);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /**
     * Keeps only each entry's message, so checks match whole formatted lines such as "user
     * property plan = gold".
     */
    private static List<String> analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void opensTheRegisterPageWithTheChannelCookie() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        assertEquals(REGISTER, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("channel=android", CookieManager.getInstance().getCookie(REGISTER));
        // After the first launch is_first reads "1"; SplashGameActivityTest seeds the same value
        // to show that a returning player skips straight to this screen.
        assertEquals("1", prefs().getString("is_first", "0"));
    }

    @Test
    public void theSpinnerShowsWhileAPageLoads() {
        MainActivity activity = start();
        View spinner = activity.findViewById(R.id.ProgressBar2);
        WebView webView = webView(activity);
        // Hiding the spinner first proves that onPageStarted itself shows it.
        spinner.setVisibility(View.GONE);
        client(activity).onPageStarted(webView, REGISTER, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Progress 60 keeps it showing; only 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void aFinishedPageHasItsLoginCookiesSaved() {
        MainActivity activity = start();
        // Two setCookie calls store two separate cookies for the URL, and onPageFinished copies
        // each value into the preferences under its own name.
        CookieManager.getInstance().setCookie(REGISTER, "uid=42");
        CookieManager.getInstance().setCookie(REGISTER, "login=1");
        client(activity).onPageFinished(webView(activity), REGISTER);
        assertEquals("42", prefs().getString("uid", ""));
        assertEquals("1", prefs().getString("login", ""));
    }

    @Test
    public void linksCarryTheLoginCookiesOnlyToTheAppsHost() {
        // commit() writes synchronously, so the values are there before the activity reads them
        // during start().
        prefs().edit().putString("uid", "42").putString("login", "1").commit();
        MainActivity activity = start();
        WebView webView = webView(activity);
        CookieManager cookies = CookieManager.getInstance();

        String own = "https://www.webapp.example/home.php";
        // true means the client loads the URL itself, which the last-loaded URL confirms.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, own));
        // On the app's own host the saved uid and login follow the channel cookie.
        assertEquals("channel=android; uid=42; login=1", cookies.getCookie(own));
        assertEquals(own, shadowOf(webView).getLastLoadedUrl());

        String other = "https://shop.example/item";
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, other));
        // Another host still gets the channel cookie, but no uid or login.
        assertEquals("channel=android", cookies.getCookie(other));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());

        String telegram = "https://t.me/daldelia";
        // A t.me link leaves the WebView: it goes out in an ACTION_VIEW intent, and the WebView's
        // last URL stays on the previous page.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, telegram));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(telegram, intent.getDataString());
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aUserWhoIsNotLoggedInGetsNoLoginCookies() {
        // With login "0", a saved uid alone adds no login cookies.
        prefs().edit().putString("uid", "42").putString("login", "0").commit();
        MainActivity activity = start();
        String own = "https://www.webapp.example/home.php";
        client(activity).shouldOverrideUrlLoading(webView(activity), own);
        assertEquals("channel=android", CookieManager.getInstance().getCookie(own));
    }

    @Test
    public void backGoesBackThenNeedsASecondPressWithinTwoSeconds() {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf(webView(activity));
        webView.setCanGoBack(true);
        // While the WebView can go back, back calls goBack once and doesn't exit.
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The notice was shown over two seconds ago.
        activity.mExitTime -= 2_100;
        // Once more than two seconds have passed, the earlier press no longer counts. This press
        // shows the notice again as a second toast, and only the immediate next press finishes.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsReachFirebaseFromTheAppAndThePage() {
        MainActivity activity = start();
        assertTrue(analytics().contains("user property app_type = installed"));

        // Fetched under the name the activity registered the bridge with.
        AnalyticsWebInterface page = (AnalyticsWebInterface) shadowOf(webView(activity))
                .getJavascriptInterface("AnalyticsWebInterface");
        // The logged Bundle shows "book" as a string, 2 as an int and 1.5 as a double.
        page.logEvent("select_item", "{\"item\":\"book\",\"count\":2,\"price\":1.5}");
        // "{" can't be parsed, yet the event is still logged, with an empty Bundle.
        page.logEvent("broken", "{");
        page.setUserProperty("plan", "gold");
        assertTrue(analytics().contains("event select_item Bundle[{item=book, count=2, price=1.5}]"));
        assertTrue(analytics().contains("event broken Bundle[{}]"));
        assertTrue(analytics().contains("user property plan = gold"));
    }
}
