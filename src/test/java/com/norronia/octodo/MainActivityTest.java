/*
 * Drives MainActivity under Robolectric through its screen rather than its internals. Each test
 * builds a fresh activity, then uses helpers that click the floating button, fill and confirm the
 * add or update dialog, tick its choices and press a row's button. After every click the main
 * looper is idled so posted work finishes. The page lists are then read back by fragment tag to
 * check which titles each tab shows and what the snackbar says.
 */
package com.norronia.octodo;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // pages exist before any test touches them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsThreeTabsTheFabAndTheEmptyView() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(asList("All", "Important", "Someday"),
                asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.fab).isShown());
        // Nothing has been added in this test yet, so the All page shows its empty view instead of
        // rows.
        assertTrue(list(0).getEmptyView().isShown());
    }

    @Test
    public void addStoresTheTodoAndCancelStoresNothing() {
        add("Buy milk");
        assertEquals(asList("Buy milk"), listed(0));
        assertFalse(list(0).getEmptyView().isShown());

        AlertDialog dialog = openAdd();
        ((EditText) dialog.findViewById(R.id.todoEditText)).setText("Forget it");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(asList("Buy milk"), listed(0));
    }

    @Test
    public void addFromTheImportantOrSomedayTabTicksThatChoice() {
        selectTab(1);
        AlertDialog dialog = openAdd();
        // On the Important tab, position 1, the dialog opens with choice 0 ticked and choice 1
        // not; the Someday tab below reverses this.
        assertTrue(dialog.getListView().isItemChecked(0));
        assertFalse(dialog.getListView().isItemChecked(1));
        confirm(dialog, "Call mom");
        assertEquals(asList("Call mom"), listed(1));

        selectTab(2);
        dialog = openAdd();
        assertFalse(dialog.getListView().isItemChecked(0));
        assertTrue(dialog.getListView().isItemChecked(1));
        confirm(dialog, "Learn piano");
        assertEquals(asList("Learn piano"), listed(2));
    }

    @Test
    public void tapOnATitleUpdatesItsTitleAndFlags() {
        add("Read", 0);
        row("Read").findViewById(R.id.todo_title).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_todo), shadowOf(dialog).getTitle().toString());
        assertEquals("Read", ((EditText) dialog.findViewById(R.id.todoEditText)).getText().toString());
        assertTrue(dialog.getListView().isItemChecked(0));
        assertFalse(dialog.getListView().isItemChecked(1));

        confirm(dialog, "Read a book", 0, 1);
        assertEquals(asList("Read a book"), listed(0));
        assertEquals(asList(), listed(1));
        selectTab(2);
        assertEquals(asList("Read a book"), listed(2));
    }

    @Test
    public void completeDeletesTheRowAndSaysSo() {
        add("Pay rent");
        complete("Pay rent");
        assertEquals(asList(), listed(0));
        assertEquals("Todo completed: Pay rent", snackbarText());
    }

    @Test
    public void undoRestoresTheTodoWithItsFlags() {
        add("Pay rent", 0, 1);
        complete("Pay rent");
        // snackbar_action is the design library's id for the Snackbar's action button, here the
        // undo; pressing it brings back the title and both choices.
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(asList("Pay rent"), listed(1));
        selectTab(2);
        assertEquals(asList("Pay rent"), listed(2));
        assertEquals("Todo restored: Pay rent", snackbarText());
    }

    @Test
    public void eachTabListsOnlyItsOwnTodos() {
        add("Plain");
        add("Urgent", 0);
        add("Later", 1);
        assertEquals(asList("Plain", "Urgent", "Later"), listed(0));
        assertEquals(asList("Urgent"), listed(1));
        selectTab(2);
        assertEquals(asList("Later"), listed(2));
    }

    @Test
    public void todosSurviveANewActivity() {
        add("Keep me", 0);
        // A second activity starts with none of the first one's fields, so finding the title and
        // its choice again shows they were stored.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(asList("Keep me"), listed(0));
        assertEquals(asList("Keep me"), listed(1));
    }

    @Test
    public void settingsItemIsConsumed() {
        // clickMenuItem returns whether the activity's options handler reported the item as
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void getTodoOfAnUnknownTitleGivesTheDefaults() {
        Todo todo = activity.getTodo("missing");
        assertEquals("", todo.name);
        assertFalse(todo.isImportant);
        assertFalse(todo.isSomeday);
    }

    private void idle() {
        // Clicks and tab selections post work to the main looper; idling runs it so dialogs, list
        // refreshes and snackbars exist before the next step reads them.
        shadowOf(getMainLooper()).idle();
    }

    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    private AlertDialog openAdd() {
        activity.findViewById(R.id.fab).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the title, clicks the given choices and presses the positive button. */
    private void confirm(AlertDialog dialog, String title, int... choices) {
        ((EditText) dialog.findViewById(R.id.todoEditText)).setText(title);
        ListView choiceList = dialog.getListView();
        for (int choice : choices) {
            // Child index matches position only while the list starts at its first row; each click
            // toggles that choice.
            choiceList.performItemClick(choiceList.getChildAt(choice), choice, choice);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void add(String title, int... choices) {
        confirm(openAdd(), title, choices);
    }

    private void complete(String title) {
        // The row's button stands beside the title.
        ((ViewGroup) row(title)).getChildAt(1).performClick();
        idle();
    }

    /** The page's list as it is now: every write attaches the pages anew. */
    private ListView list(int position) {
        // FragmentPagerAdapter tags each page as android:switcher:, the container id and the
        // position, so this finds the page for tab 0, 1 or 2.
        String tag = "android:switcher:" + R.id.container + ":" + position;
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_todo);
    }

    private List<String> listed(int position) {
        ListView listView = list(position);
        List<String> titles = new ArrayList<>();
        // Reads the adapter, not the child views, so every item counts even if not laid out; each
        // item is a title string.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.add((String) listView.getAdapter().getItem(i));
        }
        return titles;
    }

    /** The row of the title on the All page. */
    private View row(String title) {
        ListView listView = list(0);
        // Only laid-out children are searched, so a title scrolled off the All page is not found
        // and the AssertionError below is thrown.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.todo_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String snackbarText() {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
