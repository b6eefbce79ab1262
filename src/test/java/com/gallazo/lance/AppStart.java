/*
 * Walks the app's launch path without assertions. SplashUI is set up, and the screen named by its
 * next started intent is built with that intent. After a one-second pause and a looper idle, the
 * screen's visible texts are printed; if it has a school view, that view is clicked and the popup
 * it opens is printed too.
 */
package com.gallazo.lance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallazo.lance.ui.SplashUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the campus server replacement on loopback, the app pointed at it by the proxy
 * setting, the manifest's launcher activity started; prints the screen it reaches and the school list.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        // SplashUI decides the first real screen; its intent is built as a plain Activity subclass
        // by name.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Gives the background requests time to answer; idling then delivers their results to the
        // views before printing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View school = screen.findViewById(R.id.view_school);
        if (school != null) {
            school.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            System.out.println("School popup:");
            print(popup.getContentView());
        }
    }

    private static void print(View view) {
        // A hidden view and all of its children are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Adapter views print their adapter items instead of their child views, so rows that are
        // not laid out still appear.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) System.out.println("  " + adapter.getItem(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
