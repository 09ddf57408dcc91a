package com.draretia.haipi.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich text editor on a WebView: the page is a contenteditable document, formatting goes through
 * document.execCommand, and the page reports its html and the bold state back through a
 * JavascriptInterface.
 */
public class RichEditor extends WebView {

    public enum Type {
        BOLD
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body{margin:0;padding:0;word-wrap:break-word;}"
            + "#editor{outline:0;}#editor img{max-width:100%;}"
            + "#editor:empty:before{content:attr(placeholder);color:#9e9e9e;}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={};RE.editor=document.getElementById('editor');"
            + "RE.setHtml=function(h){RE.editor.innerHTML=h;};"
            + "RE.changed=function(){RichEditorBridge.onChange(RE.editor.innerHTML);RE.state();};"
            + "RE.state=function(){var t=[];if(document.queryCommandState('bold')){t.push('BOLD');}"
            + "RichEditorBridge.onState(t.join(','));};"
            + "RE.exec=function(c,v){RE.editor.focus();document.execCommand(c,false,v);RE.changed();};"
            + "RE.editor.addEventListener('input',RE.changed);"
            + "RE.editor.addEventListener('keyup',RE.state);"
            + "RE.editor.addEventListener('click',RE.state);"
            + "</script></body></html>";

    private volatile String mContents = "";
    private boolean isReady;
    private final List<String> pending = new ArrayList<String>();
    private OnDecorationStateListener mDecorationStateListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isReady = true;
                for (String js : pending) {
                    evaluateJavascript(js, null);
                }
                pending.clear();
            }
        });
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    protected void exec(String js) {
        if (isReady) {
            evaluateJavascript(js, null);
        } else if (pending != null) {
            // pending is still null while WebView's own constructor runs
            pending.add(js);
        }
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        mDecorationStateListener = listener;
    }

    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        mContents = contents;
        exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    public String getHtml() {
        return mContents;
    }

    public void setEditorFontColor(int color) {
        exec("RE.editor.style.color='" + toHex(color) + "';");
    }

    public void setEditorFontSize(int px) {
        exec("RE.editor.style.fontSize='" + px + "px';");
    }

    public void setEditorHeight(int px) {
        exec("RE.editor.style.minHeight='" + px + "px';");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        exec("RE.editor.style.padding='" + top + "px " + right + "px " + bottom + "px " + left + "px';");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.editor.setAttribute('placeholder'," + JSONObject.quote(placeholder) + ");");
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.editor.focus();");
    }

    public void setBold() {
        exec("RE.exec('bold');");
    }

    public void setTextColor(int color) {
        exec("RE.exec('foreColor','" + toHex(color) + "');");
    }

    public void insertImage(String url, String alt) {
        String img = "<img src=\"" + url + "\" alt=\"" + alt + "\"><br>";
        mContents = mContents + img; // the page's onChange reports where it went
        exec("RE.exec('insertHTML'," + JSONObject.quote(img) + ");");
    }

    private static String toHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private class Bridge {

        @JavascriptInterface
        public void onChange(String html) {
            mContents = html;
        }

        @JavascriptInterface
        public void onState(final String state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDecorationStateListener == null) {
                        return;
                    }
                    List<Type> types = new ArrayList<Type>();
                    for (String name : state.split(",")) {
                        if (name.length() > 0) {
                            types.add(Type.valueOf(name));
                        }
                    }
                    mDecorationStateListener.onStateChangeListener(state, types);
                }
            });
        }
    }
}
