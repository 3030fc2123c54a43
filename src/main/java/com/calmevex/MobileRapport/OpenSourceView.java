/*
 * Shows a fixed list of three bundled libraries with their licences, and opens InfoView with the
 * matching licence text when a row is tapped. onCreate fills the rows through insertLicences
 * before it creates the adapter and the header, and the back icon ends the screen with
 * RESULT_CANCELED. The licence text is chosen by row index, so the add order in insertLicences
 * must match the cases in onListItemClick.
 */
package com.calmevex.MobileRapport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.items.EItemType;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.ESelectionType;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.preferences.InfoView;

public class OpenSourceView extends ListItemView
{
	private TagsItemList mListElements = null;

	@Override
	public void onCreate(
		Bundle theSavedInstanceState)
	{
		super.onCreate(theSavedInstanceState);
		setContentView(R.layout.listitemlist);
		
		// Radio-button selection mode with zero for all four numeric arguments, where PhaseView
		// passes radio-button drawables; the rows are added before the adapter wraps this list.
		mListElements = new TagsItemList(ESelectionType.tiltRadioButtonType, 0, 0, 0, 0);
		
		insertLicences();
	
		mAdapter = new ListItemAdapter(this, R.layout.listitem, mListElements);
		setListAdapter(mAdapter);
		addHeader(R.drawable.layer_header_background_dark_gray, mScalingSelectorAssistant.getBackSelector(), 0, getString(R.string.open_source_licence), R.color.white, "", 0, 0);
	
		// The frame and the icon in the left header slot share one listener, so a tap on either
		// returns RESULT_CANCELED with no data.
		View.OnClickListener backOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				sendResponse(RESULT_CANCELED, null);
			}
		};
		
		FrameLayout backFrameLayout = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
		if(backFrameLayout != null)
		{
			backFrameLayout.setOnClickListener(backOnClickListener);
		}
		
		ImageView back = (ImageView)findViewById(R.id.adapter_header_icon_left_1);
		if(back != null)
		{
			back.setOnClickListener(backOnClickListener);
		}
	}
	
	@Override
	protected void onListItemClick(ListView theListView, View theView, int thePosition, long theId)
	{
		super.onListItemClick(theListView, theView, thePosition, theId);

		//get the selected ListItem
		ListItem item = mAdapter.getItem(thePosition);
		
		Intent textInfo = new Intent(this, InfoView.class);
		// The title extra is the row's right-hand text, for example "MIT License" for row 1.
		textInfo.putExtra("title", item.getRightTitle());
		// Positions follow the add order in insertLicences: 0 is android-wheel, 1 is caldroid and
		// 2 is ksoap-android; any other position leaves LicenseText unset.
		switch(thePosition)
		{
			case 0:
				textInfo.putExtra("LicenseText", getString(R.string.apache));
				break;
			case 1:
				textInfo.putExtra("LicenseText", getString(R.string.caldroid));
				break;
			case 2:
				textInfo.putExtra("LicenseText", getString(R.string.ksoap));
				break;
		}
		
		//show the InfoView
		startActivityForResult(textInfo, 0);
		
		//modal smart-phone transition
		if(mApplication.isDeviceCustomAnimationCompatible())
		{
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	/**
	 * This screen returns no extras, so the inherited intent hook is left empty.
	 */
	@Override
	protected void prepareIntent(
		Intent theIntent)
	{
		// Do nothing here
	}
	
	/**
	 * Adds the three rows in the order the click switch expects; each uses the itNewBooking item
	 * type and an empty children status string.
	 */
	private void insertLicences()
	{
		ListItem apache = new ListItem(EItemType.itNewBooking);
		apache.setLeftTitle("android-wheel");
		apache.setRightTitle("Apache License 2.0");
		apache.setChildrenStatus(new String());
		
		mListElements.add(apache);
		
		ListItem caldroid = new ListItem(EItemType.itNewBooking);
		caldroid.setLeftTitle("caldroid");
		caldroid.setRightTitle("MIT License");
		caldroid.setChildrenStatus(new String());
		
		mListElements.add(caldroid);
		
		ListItem ksoap = new ListItem(EItemType.itNewBooking);
		ksoap.setLeftTitle("ksoap-android");
		ksoap.setRightTitle("MIT License");
		ksoap.setChildrenStatus(new String());
		
		mListElements.add(ksoap);
	}
}
