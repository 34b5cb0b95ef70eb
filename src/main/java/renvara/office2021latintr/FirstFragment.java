/*
 * Shows an HTML asset in a WebView with an in-page find bar. onCreateView takes the asset name
 * from the fragment arguments, renames it by MainActivity.latin, sets the font size from
 * preferences and loads the text returned by readinhtml. Link taps also go through readinhtml, so
 * night styling applies on every page. The Enter key in the find box and the next button both
 * search, sharing firstFind so that findAll runs before findNext steps through matches; the close
 * button hides the bar and resets that flag.
 */
package renvara.office2021latintr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class FirstFragment extends Fragment implements View.OnClickListener {
    public WebView mWebView;
    private EditText findBox;
    private Button nextButton;
    private Button closeButton;
    /**
     * While true, the next button runs findAll on the box text before findNext; close sets it back
     * to true.
     */
    public boolean firstFind = true;
    public RelativeLayout findBar;
    /**
     * Must be assigned in onCreateView before readinhtml runs, since readinhtml reads pref_night
     * from it.
     */
    private SharedPreferences prefs;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ){
        View result=inflater.inflate(R.layout.fragment1, container, false);

        String fname = getArguments().getString("fname");
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The font size is stored as a string; Integer.parseInt throws NumberFormatException if it
        // is not a whole number.
        String fontStr = prefs.getString("pref_font", "20");
        int fontSize = Integer.parseInt(fontStr);
        mWebView = result.findViewById(R.id.webview);
        findBar = result.findViewById(R.id.layoutId);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultFontSize(fontSize);

        // Example: "a.html" becomes "a_both.html" when latin is 1 and "a_lt.html" when it is 2.
        // Any other value keeps the name. The suffix goes before every dot in the name.
        if (MainActivity.latin == 1) {
            fname = fname.replace(".", "_both.");
        }

        if (MainActivity.latin == 2) {
            fname = fname.replace(".", "_lt.");
        }

        String html = readinhtml(fname);
        // The asset base URL lets relative links and images in the page resolve against the app's
        // assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Strips the base prefix to get the asset path and reads the file again, so night
                // styling is reapplied. Returning true stops the WebView's own load.
                String html = readinhtml(url.replace("file:///android_asset/", ""));
                v.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                return true;
            }
        };
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down Back presses with history are consumed. Returning false otherwise
                // lets the host handle Back.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) view;

                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack())
                            {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        nextButton = result.findViewById(R.id.nextButton);
        closeButton = result.findViewById(R.id.closeButton);
        findBox = result.findViewById(R.id.findBox);
        findBox.setSingleLine(true);
        findBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey (View v,int keyCode, KeyEvent event){
                // Enter searches right away and clears firstFind, so the next button then calls
                // only findNext. Returning false lets the key event carry on.
                if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){

                    mWebView.findAll(findBox.getText().toString());
                    firstFind = false;

                    try {
                        // hidden WebView method that shows the find highlights
                        for (Method method : WebView.class.getDeclaredMethods()) {
                            if (method.getName().equals("setFindIsUp")) {
                                method.setAccessible(true);
                                method.invoke(mWebView, true);
                                break;
                            }
                        }

                    } catch (Exception ignored) {

                } finally {
                        // Runs in finally, so the keyboard is hidden whether or not the reflective
                        // call succeeded.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            if (firstFind) {
                mWebView.findAll(findBox.getText().toString());
            }
            firstFind = false;
            // The argument true moves forward to the next match.
            mWebView.findNext(true);
        } else if (view == closeButton) {
            findBar.setVisibility(View.GONE);
            firstFind = true;
        }
    }

    private String readinhtml(String fname) {
        // On an IOException the method returns whatever was read so far, possibly "", and logs the
        // name.
        String res = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(MainActivity.assm.open(fname)));

            // read the whole file, joining lines with spaces
            String mLine;
            while ((mLine = reader.readLine()) != null) {
            	   // Line breaks become single spaces, so the page arrives as one line of text.
            	   res += mLine + " ";
            }

            //the night stuff
            boolean night = prefs.getBoolean("pref_night", false);

            if(night) {
                // Inserts the style before every "</head>". A page without that tag is returned
                // unstyled.
                String stylefix = "<style type=\"text/css\">body{color: white; background-color: black;} a{color: white} a:link{color: white} a:visited{color: white}</style></head>";
                res = res.replace("</head>", stylefix);
            }

        } catch (IOException e) {
            Log.d("Problem", "Could not open file." + fname);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

}
