package com.norronia.octodo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norronia.octodo.db.TodoDbHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Index of the selected page: 0 is All, 1 is Important, 2 is Someday, matching getPageTitle.
     */
    private int currentTab = 0;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Shared by every handler that writes; each handler closes the database it opened once its
     * write is done.
     */
    private TodoDbHelper mTodoDbHelper;
    private ViewPager mViewPager;
    private Todo lastDeletedTodo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.mTodoDbHelper = new TodoDbHelper(this);

        // Must run before the next line, because initiateTabs is what assigns mViewPager.
        this.initiateTabs();
        mViewPager.setCurrentItem(this.currentTab);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddTodoModal();
            }
        });
    }

    public void onTodoClick(View view) {

        TextView todoTextView = (TextView)view;
        final String todoText = todoTextView.getText().toString();

        final EditText taskEditView;

        final Context context = getApplicationContext();
        final CharSequence importantText = context.getResources().getString(R.string.important);
        final CharSequence somedayText = context.getResources().getString(R.string.someday);

        // Get todo from SQLite database
        final Todo todo = getTodo(todoText);

        final CharSequence[] properties = { importantText, somedayText };

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog, null);

        // Set edit view text
        taskEditView = dialogView.findViewById(R.id.todoEditText);
        // If no row matched, getTodo returned an empty name, so the field starts empty.
        taskEditView.setText(todo.name);

        // Holds indices into properties: 0 means important and 1 means someday. The boxes in
        // checkedProperties below must start in the same state.
        final ArrayList selectedProperties = new ArrayList();  // where we track the selected items
        if (todo.isImportant) { selectedProperties.add(0); }
        if (todo.isSomeday) { selectedProperties.add(1); }

        DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is the index into properties, so 0 toggles important and 1 toggles
                // someday.
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    selectedProperties.add(which);
                } else if (selectedProperties.contains(which)) {
                    // Else, if the item is already in the array, remove it
                    selectedProperties.remove(Integer.valueOf(which));
                }
            }
        };

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String taskName = String.valueOf(taskEditView.getText());

                int isImportant = 0;
                int isSomeday = 0;

                // The raw list holds boxed Integers, and contains(0) boxes 0 to compare them, so
                // the result is one flag stored as 1 or 0.
                if (selectedProperties.contains(0)) { isImportant = 1; }
                if (selectedProperties.contains(1)) { isSomeday = 1; }

                ContentValues values = new ContentValues();
                values.put("title", taskName);
                values.put("isimportant", isImportant);
                values.put("issomeday", isSomeday);

                SQLiteDatabase db = mTodoDbHelper.getWritableDatabase();

                String whereClause = "title = ?";
                String[] whereArgs = {todo.name};

                // CONFLICT_REPLACE means that if the new values violate a table constraint, the
                // conflicting row is removed instead of the update failing.
                db.updateWithOnConflict(
                        "todoes",
                        values,
                        whereClause,
                        whereArgs,
                        SQLiteDatabase.CONFLICT_REPLACE
                );

                db.close();
                // Rebuilds the pages so the fragments re-read the table and show the edited row.
                initiateTabs();
            }
        };

        // Must start in the same state as selectedProperties, or the boxes shown and the flags
        // saved would differ.
        boolean[] checkedProperties = {todo.isImportant, todo.isSomeday};

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_todo)
                .setView(dialogView)
                .setMultiChoiceItems(properties, checkedProperties, multiChoiceClickListener)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.update, onClickListener)
                .create();
        dialog.show();
    }

    public Todo getTodo(String todoText) {

        SQLiteDatabase db = mTodoDbHelper.getWritableDatabase();
        Cursor cursor = null;

        String todoName = "";
        Boolean isImportant = false;
        Boolean isSomeday = false;

        try {
            cursor = db.rawQuery("SELECT * FROM todoes WHERE title=?", new String[] {todoText});

            // A count of zero skips the reads and keeps the defaults, since moveToFirst would fail
            // on an empty cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                todoName = cursor.getString(cursor.getColumnIndex("title"));

                isImportant = cursor.getInt(cursor.getColumnIndex("isimportant")) == 1;
                isSomeday = cursor.getInt(cursor.getColumnIndex("issomeday")) == 1;

            }
        } finally {
            // Closes only the cursor; the database opened above stays open.
            cursor.close();
        }

        return new Todo(todoName, isImportant, isSomeday);
    }

    public void deleteTask(View view) {
        // The delete button's parent is the list row, which holds the title view read below.
        View parent = (View) view.getParent();

        TextView todoTextView = parent.findViewById(R.id.todo_title);
        String todoText = String.valueOf(todoTextView.getText());

        SQLiteDatabase db = mTodoDbHelper.getWritableDatabase();

        // The row is read before the delete, while it still exists, so Undo can insert it again.
        this.lastDeletedTodo = getTodo(todoText);
        // Deletes every row with this title, not just one.
        db.delete("todoes",
                "title = ?",
                new String[]{todoText});
        db.close();

        // Refreshes the tabs before the snackbar so the deleted row has already left the list.
        initiateTabs();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                // Re-inserts the saved title and flags; a new row is created, so any former _id is
                // not kept.
                values.put("title", lastDeletedTodo.name);
                values.put("isimportant", lastDeletedTodo.isImportant);
                values.put("issomeday", lastDeletedTodo.isSomeday);

                SQLiteDatabase db = mTodoDbHelper.getWritableDatabase();
                db.insertWithOnConflict("todoes",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                db.close();

                initiateTabs();

                CharSequence text = "Todo restored: " + lastDeletedTodo.name;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.clayout), text, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        };

        // The snackbar is anchored to the coordinator layout, and its Undo action runs the
        // listener above.
        CharSequence text = "Todo completed: " + todoText;
        Snackbar snackbar = Snackbar.make(findViewById(R.id.clayout), text, Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", onClickListener);
        snackbar.show();
    }

    /**
     * Builds a fresh adapter on each call, so all three fragments are recreated and load the
     * current rows from the database.
     */
    public void initiateTabs() {

        this.mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float f, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reads the current page whenever scrolling starts or stops, which is enough to
                // record the page the user settles on.
                currentTab = mViewPager.getCurrentItem();
            }
        };

        mViewPager = findViewById(R.id.container);
        // Drops the listeners of the last rebuild; setupWithViewPager below adds the tabs' own again.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // A new adapter starts on page 0, so the saved tab is restored on the next line.
        mViewPager.setAdapter(this.mSectionsPagerAdapter);
        mViewPager.setCurrentItem(this.currentTab);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Creates one tab per page, with labels from getPageTitle, and links the tab selection to
        // the pager.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Static so fragments can call it with their own context; it opens its own helper and database
     * and returns all rows in the order the query gives them.
     */
    protected static ArrayList<Todo> getAllTodoList(Context context) {

        ArrayList<Todo> todoList = new ArrayList<>();

        TodoDbHelper todoDbHelper = new TodoDbHelper(context);
        SQLiteDatabase db = todoDbHelper.getReadableDatabase();
        Cursor cursor = db.query("todoes",
                new String[]{"_id", "title", "isimportant", "issomeday"},
                null,
                null,
                null,
                null,
                null);

        // The cursor starts before the first row, so an empty table gives an empty list without
        // entering the loop.
        while (cursor.moveToNext()) {

            int idx = cursor.getColumnIndex("title");
            String name = cursor.getString(idx);

            idx = cursor.getColumnIndex("isimportant");
            Boolean isImportant = cursor.getInt(idx) == 1;

            idx = cursor.getColumnIndex("issomeday");
            Boolean isSomeday = cursor.getInt(idx) == 1;

            Todo todo = new Todo(name, isImportant, isSomeday);
            todoList.add(todo);
        }

        cursor.close();
        db.close();

        return todoList;
    }

    /**
     * Opens the add dialog with the same layout and flag choices as the edit dialog, presetting
     * one flag from the current tab.
     */
    protected void openAddTodoModal() {

        final EditText taskEditView;

        final Context context = getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog, null);

        taskEditView = view.findViewById(R.id.todoEditText);

        final CharSequence importantText = context.getResources().getString(R.string.important);
        final CharSequence somedayText = context.getResources().getString(R.string.someday);

        final CharSequence[] properties = {importantText, somedayText};

        final ArrayList selectedProperties = new ArrayList();  // where we track the selected items

        // Presets the flag that matches the open tab: on Important (tab 1) the important box
        // starts checked, on Someday (tab 2) the someday box does, and on All neither does.
        switch (this.currentTab) {
            case 1:
                selectedProperties.add(0);
                break;
            case 2:
                selectedProperties.add(1);
                break;
            default:
                break;
        }

        DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    selectedProperties.add(which);
                } else if (selectedProperties.contains(which)) {
                    // Else, if the item is already in the array, remove it
                    selectedProperties.remove(Integer.valueOf(which));
                }
            }
        };

        // On Add, saves the typed title and the checked flags as a new row.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String task = String.valueOf(taskEditView.getText());

                int isImportant = 0;
                int isSomeday = 0;

                if (selectedProperties.contains(0)) { isImportant = 1; }
                if (selectedProperties.contains(1)) { isSomeday = 1; }

                ContentValues values = new ContentValues();
                values.put("title", task);
                values.put("isimportant", isImportant);
                values.put("issomeday", isSomeday);

                SQLiteDatabase db = mTodoDbHelper.getWritableDatabase();
                // CONFLICT_REPLACE means a new row that violates a table constraint replaces the
                // conflicting row instead of failing.
                db.insertWithOnConflict("todoes",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                db.close();

                initiateTabs();
            }
        };

        // Built from currentTab the same way as the switch above, so the boxes match the
        // preselected flags.
        boolean[] checkedProperties = {this.currentTab == 1, this.currentTab == 2};

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_new_todo)
                .setView(view)
                .setMultiChoiceItems(properties, checkedProperties, multiChoiceClickListener)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.add, onClickListener)
                .create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the three pages, each a PlaceholderFragment that knows its section number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<PlaceholderFragment> fragmentList = new ArrayList();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The section number is position + 1, so pages 0, 1 and 2 become sections 1, 2 and 3.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            PlaceholderFragment pf = PlaceholderFragment.newInstance(position + 1);
            this.fragmentList.add(pf);
            return pf;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "All";

                case 1:
                    return "Important";

                case 2:
                    return "Someday";
            }
            // Reached only for positions outside 0 to 2, which getCount never reports.
            return null;
        }
    }

    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is filled each time the view is created, from a fresh read of the table.
            View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);

            ListView listTodo = fragmentView.findViewById(R.id.list_todo);
            listTodo.setEmptyView(fragmentView.findViewById(R.id.emptyElement)); // show empty element when list is empty

            final Context context = getContext();

            ArrayList<Todo> todoList = MainActivity.getAllTodoList(context);

            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

            switch (sectionNumber)
            {
                case 2:
                    // Removing through the iterator is what allows deleting entries during the
                    // loop without a ConcurrentModificationException.
                    for(Iterator<Todo> iterator = todoList.listIterator(); iterator.hasNext();)
                    {
                        Todo todo = iterator.next();
                        System.out.println("todo isImportant:" + todo.isImportant);
                        if(!todo.isImportant)
                        {
                            iterator.remove();
                        }
                    }
                    break;
                case 3:
                    for(Iterator<Todo> iterator = todoList.listIterator(); iterator.hasNext();)
                    {
                        Todo todo = iterator.next();
                        if(!todo.isSomeday)
                        {
                            iterator.remove();
                        }
                    }
                    break;
            }

            ArrayList<String> todoNameList = new ArrayList();

            for (Todo todo : todoList) {
                todoNameList.add(todo.name);

            }

            ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.item_todo, R.id.todo_title, todoNameList);
            listTodo.setAdapter(adapter);
            return fragmentView;
        }
    }
}
