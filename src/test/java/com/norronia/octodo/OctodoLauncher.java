package com.norronia.octodo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host does: Robolectric builds MainActivity from the manifest and
 * the packed resources, and this prints what the screen shows. Not a test: the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OctodoLauncher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            System.out.println((tab.isSelected() ? "> " : "  ") + tab.getText());
        }
        ListView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tabs.getSelectedTabPosition())
                .getView().findViewById(R.id.list_todo);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  - " + list.getAdapter().getItem(i));
        }
        if (list.getEmptyView().isShown()) {
            System.out.println("  " + ((TextView) list.getEmptyView()).getText());
        }
        System.out.println("(+)");
    }
}
