/*
 * Builds the screen in code at creation, then fills the table spinner, whose selection runs a
 * query just as the Run button does. Each query replaces mCursor, the one open result the screen
 * keeps, and sets the status line from the slot-1 status cursor, which is closed at once. showPage
 * then draws one page of mCursor and clamps mPage, the other shared state, so the paging buttons
 * never move past either end. The cursor and the database are both closed in onDestroy.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtaren.webapp.data.GaltarenDatabase;

import java.util.ArrayList;

/**
 * Debug screen, opened from DebugActivity's "manage DB", that shows the rows of the app's local
 * SQLite cache table by table, a page at a time, and runs a typed SQL statement against it. All
 * queries go through GaltarenDatabase.getData, which reports a failed statement instead of
 * throwing. The views are built in code, so the screen needs no resources.
 */
public class AndroidDatabaseManager extends Activity {

    /**
     * Rows drawn per page; 45 rows, for example, make pages 0 to 2, the last holding 5 rows.
     */
    private static final int PAGE_SIZE = 20;
    private static final String STATUS_SUCCESS = "Success";

    private GaltarenDatabase mDatabase;

    private Spinner mSpinnerTables;
    private TextView mTextStatus;
    private EditText mEditQuery;
    private TableLayout mTableRows;
    private Button mButtonPrevious;
    private Button mButtonNext;

    /**
     * The rows being shown, from the selected table or the last typed query; null when there are
     * none.
     */
    private Cursor mCursor;
    /**
     * Always within 0 to the last page, because only showPage sets it and it clamps the value
     * first.
     */
    private int mPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = new GaltarenDatabase(this);
        setContentView(buildViews());
        // Must follow buildViews, since filling the spinner needs mSpinnerTables to exist.
        loadTableNames();
    }

    @Override
    protected void onDestroy() {
        // The open result is closed before the database it was read from.
        closeCursor();
        mDatabase.close();
        super.onDestroy();
    }

    private View buildViews() {
        int padding = GraphicsUtil.getDpAsPixels(this, 8);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mSpinnerTables = new Spinner(this);
        root.addView(mSpinnerTables, matchWrap());

        LinearLayout queryRow = new LinearLayout(this);
        queryRow.setOrientation(LinearLayout.HORIZONTAL);
        mEditQuery = new EditText(this);
        mEditQuery.setHint("SQL");
        mEditQuery.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Zero width with weight 1 gives the query field all the width the Run button leaves.
        queryRow.addView(mEditQuery, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button buttonRun = new Button(this);
        buttonRun.setText("Run");
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runQuery(mEditQuery.getText().toString());
            }
        });
        queryRow.addView(buttonRun);
        root.addView(queryRow, matchWrap());

        mTextStatus = new TextView(this);
        root.addView(mTextStatus, matchWrap());

        LinearLayout pageRow = new LinearLayout(this);
        pageRow.setOrientation(LinearLayout.HORIZONTAL);
        mButtonPrevious = new Button(this);
        mButtonPrevious.setText("Previous");
        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mPage - 1);
            }
        });
        mButtonNext = new Button(this);
        mButtonNext.setText("Next");
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mPage + 1);
            }
        });
        pageRow.addView(mButtonPrevious);
        pageRow.addView(mButtonNext);
        root.addView(pageRow, matchWrap());

        // Rows scroll both ways, since the complete_object columns are much wider than a screen.
        mTableRows = new TableLayout(this);
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(mTableRows);
        ScrollView vertical = new ScrollView(this);
        vertical.addView(horizontal);
        // Zero height with weight 1 lets the scrolling table take all the height left below the
        // controls.
        root.addView(vertical, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        return root;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills the spinner from sqlite_master; choosing a table shows its first page.
     */
    private void loadTableNames() {
        final ArrayList<String> tables = new ArrayList<>();
        ArrayList<Cursor> result = mDatabase.getData("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
        Cursor names = result.get(0);
        if (names != null) {
            // The do-while reads the current row before moving, so it relies on a non-null cursor
            // from getData already standing on its first row; null means no tables.
            do {
                tables.add(names.getString(0));
            } while (names.moveToNext());
            names.close();
        }
        // The status row is not needed here but is still closed.
        closeStatus(result);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tables);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTables.setAdapter(adapter);
        // A spinner also reports its first selection once laid out, so the first table in name
        // order is shown on opening.
        mSpinnerTables.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showTable(tables.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The name comes from sqlite_master and is quoted as an identifier, since a table name cannot
     * be a query parameter.
     */
    private void showTable(String table) {
        // A quote inside the name is doubled, so a table named a"b is queried as "a""b".
        runQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"");
    }

    private void runQuery(String query) {
        // The old result is closed before being replaced, so each query leaves at most one cursor
        // open.
        closeCursor();
        ArrayList<Cursor> result = mDatabase.getData(query);
        // readStatus also closes the status cursor, so only slot 0 is kept.
        String status = readStatus(result);
        mCursor = result.get(0);

        // A failed statement is reported even if slot 0 holds a cursor; a successful one with no
        // cursor means it returned nothing to show.
        if (!STATUS_SUCCESS.equals(status)) {
            mTextStatus.setText("Error: " + status);
        } else if (mCursor == null) {
            mTextStatus.setText("No rows");
        } else {
            mTextStatus.setText(mCursor.getCount() + " rows");
        }
        // Every new result starts at page 0, which also clears the rows of the previous one.
        showPage(0);
    }

    /**
     * Shows the column names and then the rows of the given page, clamped to the pages there are.
     */
    private void showPage(int page) {
        mTableRows.removeAllViews();
        int count = mCursor == null ? 0 : mCursor.getCount();
        // Integer division gives the last page's index: 45 rows give (45 - 1) / 20 = 2, 40 rows
        // give 1, and 0 rows still give page 0.
        int lastPage = count == 0 ? 0 : (count - 1) / PAGE_SIZE;
        // Clamping means Previous on page 0 asks for -1 and stays on 0.
        mPage = Math.max(0, Math.min(page, lastPage));

        mButtonPrevious.setEnabled(mPage > 0);
        mButtonNext.setEnabled(mPage < lastPage);

        // The buttons are set before returning, so with no cursor both end up disabled.
        if (mCursor == null) {
            return;
        }

        TableRow header = new TableRow(this);
        for (String column : mCursor.getColumnNames()) {
            TextView cell = makeCell(column);
            cell.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(cell);
        }
        mTableRows.addView(header);

        // Page 2 of 45 rows draws positions 40 up to min(45, 60) = 45, which is five rows.
        int first = mPage * PAGE_SIZE;
        int end = Math.min(count, first + PAGE_SIZE);
        for (int position = first; position < end; position++) {
            // The cursor is positioned explicitly for each row, since earlier pages leave it
            // anywhere.
            mCursor.moveToPosition(position);
            TableRow row = new TableRow(this);
            for (int column = 0; column < mCursor.getColumnCount(); column++) {
                row.addView(makeCell(readCell(mCursor, column)));
            }
            mTableRows.addView(row);
        }
    }

    /**
     * Blobs are summarised, because reading one as a string throws.
     */
    private static String readCell(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return "null";
            case Cursor.FIELD_TYPE_BLOB:
                // Only the blob's size is shown, which keeps binary data out of the table.
                return "[blob " + cursor.getBlob(column).length + " bytes]";
            default:
                // Integers and floats fall through to here and are shown as text.
                return cursor.getString(column);
        }
    }

    private TextView makeCell(String text) {
        int padding = GraphicsUtil.getDpAsPixels(this, 4);
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setPadding(padding, padding, padding, padding);
        // Three lines and 240 dp keep long JSON values from stretching a row or column across the
        // screen.
        cell.setMaxLines(3);
        cell.setMaxWidth(GraphicsUtil.getDpAsPixels(this, 240));
        cell.setBackgroundColor(Color.parseColor("#eeeeee"));
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The one-pixel margins leave gaps between the grey cells that read as grid lines.
        params.setMargins(1, 1, 1, 1);
        cell.setLayoutParams(params);
        return cell;
    }

    /**
     * Slot 1 of getData's result holds one row: "Success" or the error message.
     */
    private static String readStatus(ArrayList<Cursor> result) {
        // Stays empty when slot 1 is null or has no row, and runQuery then shows it as an error.
        String status = "";
        Cursor statusCursor = result.get(1);
        if (statusCursor != null && statusCursor.moveToFirst()) {
            status = statusCursor.getString(0);
        }
        closeStatus(result);
        return status;
    }

    /**
     * Only slot 1 is closed here; the slot-0 cursor belongs to the caller.
     */
    private static void closeStatus(ArrayList<Cursor> result) {
        if (result.get(1) != null) {
            result.get(1).close();
        }
    }

    private void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            // Clearing the field prevents a second close and makes showPage treat the screen as
            // having no rows.
            mCursor = null;
        }
    }
}
