package com.galtaren.webapp.ui.view;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListActivity's list helpers on an AppCompat activity, so a list screen can have the support
 * action bar and toolbar of the other screens. As with ListActivity, the content view must hold a
 * ListView whose id is android.R.id.list.
 */
public abstract class ActionBarListActivity extends AppCompatActivity {

    private ListView mListView;

    /**
     * Looked up once, after setContentView; headers and footers can be added before an adapter is
     * set.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
            if (mListView == null) {
                throw new RuntimeException(
                        "Your content must have a ListView whose id attribute is 'android.R.id.list'");
            }
        }
        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
