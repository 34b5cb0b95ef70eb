package renvara.office2021latintr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String NIGHT = "background-color: black;} a{color: white} a:link{color: white} a:visited{color: white}</style></head>";

    FirstFragment launch() {
        return page(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    FirstFragment page(MainActivity activity) {
        return (FirstFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    String html(FirstFragment page) {
        return shadowOf(page.mWebView).getLastLoadDataWithBaseURL().data;
    }

    boolean follow(FirstFragment page, String url) {
        return shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, url);
    }

    // as View.dispatchKeyEvent does; Robolectric's WebView has no engine to pass keys on
    boolean press(View view, int keyCode) {
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        return listener.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void opensTheFirstPage() {
        FirstFragment page = launch();
        assertEquals("file:///android_asset/", shadowOf(page.mWebView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html(page).contains("O Lord, open my lips.") && !html(page).contains("Domine"));
        assertEquals(20, page.mWebView.getSettings().getDefaultFontSize());
    }

    @Test
    public void followsLinks() {
        FirstFragment page = launch();
        assertTrue(follow(page, "file:///android_asset/lauds.html"));
        assertTrue(html(page).contains("O God, come to my assistance."));
        assertTrue(follow(page, "file:///android_asset/none.html"));
        assertEquals("", html(page));
    }

    @Test
    public void backGoesBackOnlyWithHistory() {
        WebView webView = launch().mWebView;
        assertFalse(press(webView, KeyEvent.KEYCODE_BACK));
        shadowOf(webView).setCanGoBack(true);
        assertTrue(press(webView, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void findBarFindsAndCloses() {
        FirstFragment page = launch();
        View bar = page.findBar;
        ((android.widget.EditText) bar.findViewById(R.id.findBox)).setText("Lord");
        press(bar.findViewById(R.id.findBox), KeyEvent.KEYCODE_ENTER);
        assertFalse(page.firstFind);
        bar.findViewById(R.id.nextButton).performClick();
        bar.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(page.firstFind);
    }

    @Test
    public void fontSizeComesFromSettings() {
        prefs().putString("pref_font", "28").commit();
        assertEquals(28, launch().mWebView.getSettings().getDefaultFontSize());
    }

    @Test
    public void nightModeStylesPagesAndLinks() {
        assertFalse(html(launch()).contains(NIGHT));
        prefs().putBoolean("pref_night", true).commit();
        FirstFragment page = launch();
        assertTrue(html(page).contains(NIGHT));
        follow(page, "file:///android_asset/lauds.html");
        assertTrue(html(page).contains("assistance") && html(page).contains(NIGHT));
    }

    @Test
    public void latinChoiceAppliesOnLaunchAndAfterSettings() {
        prefs().putString("pref_latin", "1").commit();
        MainActivity activity = (MainActivity) launch().getActivity();
        assertTrue(html(page(activity)).contains("Domine, labia mea aperies. / O Lord, open my lips."));
        prefs().putString("pref_latin", "2").commit();
        shadowOf(activity).callOnActivityResult(1, 0, null);
        FirstFragment page = page(activity);
        assertTrue(html(page).contains("Domine, labia mea aperies.") && !html(page).contains("O Lord"));
    }

    @Test
    public void menuOpensFindBarAndSettings() {
        FirstFragment page = launch();
        MainActivity activity = (MainActivity) page.getActivity();
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && menu.findItem(R.id.settings) != null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.find));
        assertEquals(View.VISIBLE, page.findBar.getVisibility());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        for (String key : new String[] {"pref_font", "pref_night", "pref_latin"}) {
            assertNotNull(key, settings.findPreference(key));
        }
    }
}
