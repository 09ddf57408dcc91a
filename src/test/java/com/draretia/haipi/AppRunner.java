/*
 * Walks the app from its launch screen through at most ten screens and prints each screen's class
 * name and visible texts. When the system properties ask for it, it taps the chooser's button or
 * fills and submits the login form. After each screen it polls for a newly started activity, up to
 * 100 tries, and starts whichever intent turns up. A screen that starts nothing ends the walk.
 */
package com.draretia.haipi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher would and prints each screen it reaches with its visible texts.
 * Run by run-app.sh (not part of the test suite): -DappVersion=old|new taps the chooser's button,
 * -DappUser=.. -DappPassword=.. logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() {
        Activity screen = TestSupport.launch();
        // An empty default for appVersion or appUser means that action is skipped on every screen.
        String version = System.getProperty("appVersion", "");
        String user = System.getProperty("appUser", "");
        // Ten steps bound the walk even if screens keep starting one another. A null screen,
        // meaning nothing was started, ends it early.
        for (int step = 0; screen != null && step < 10; step++) {
            print(screen);
            // The presence of btn_old marks the chooser screen. Any appVersion other than "new"
            // taps btn_old, so appVersion=old and appVersion=xyz both take the old path.
            if (!version.isEmpty() && screen.findViewById(R.id.btn_old) != null) {
                screen.findViewById("new".equals(version) ? R.id.btn_new : R.id.btn_old).performClick();
            } else if (!user.isEmpty() && screen.findViewById(R.id.login_btn) != null) {
                ((EditText) screen.findViewById(R.id.accountEdt)).setText(user);
                ((EditText) screen.findViewById(R.id.pwdEdt)).setText(System.getProperty("appPassword", ""));
                screen.findViewById(R.id.login_btn).performClick();
                // Clearing user limits the login to one attempt. If the login screen comes back,
                // later steps only print it and wait.
                user = "";
            }
            Intent next = null;
            // Each try advances TestSupport's clock by 100 and sleeps 50 ms of real time, so a
            // screen gets at most 100 tries (about 5 s of wall time) to start the next one.
            for (int i = 0; i < 100 && next == null; i++) {
                TestSupport.advance(100);
                sleep();
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // started intent is taken once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : TestSupport.start(next);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the run instead of silently shortening the wait.
            throw new AssertionError(e);
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        // Prints one line per screen, such as "== LoginActivity: [Account] [Log in]", with texts
        // in layout order.
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still shows what it
            // asks for. When both are empty, nothing is appended.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.append(" [").append(text).append(']');
            }
        }
        // Recursion runs depth-first in child order, which keeps the printed texts in the order
        // the layout declares them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
