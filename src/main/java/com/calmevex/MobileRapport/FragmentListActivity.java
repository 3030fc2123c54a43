package com.calmevex.MobileRapport;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * FragmentActivity with the list members of ListActivity. The list is the @android:id/list of the
 * content view; activities without one simply have none.
 */
public abstract class FragmentListActivity extends FragmentActivity {
	private ListView mListView = null;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs after setContentView and addContentView; the first list in the content wins.
		mListView = (ListView) findViewById(android.R.id.list);
		if (mListView != null) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> theParent, View theView, int thePosition, long theId) {
					onListItemClick((ListView) theParent, theView, thePosition, theId);
				}
			});
		}
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * The adapter the list shows, without the wrapper the list adds for footers.
	 */
	public ListAdapter getListAdapter() {
		ListAdapter adapter = mListView.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Always sets the adapter, even the same one again, so the rows are created anew.
	 */
	public void setListAdapter(ListAdapter theAdapter) {
		mListView.setAdapter(theAdapter);
	}

	protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId) {
	}
}
