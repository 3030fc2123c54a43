/*
 * Wraps a row layout in a FrameLayout and gives typed access to seven labelled TextViews inside
 * it. Each label is found by resource id among the children the first time its getter asks, then
 * kept in a field. Callers either inflate the row through the usual constructors or hand an
 * existing view to the single-view constructor, which adopts it as the only child. setEnabled
 * recolours all seven labels together, light gray when disabled and black when enabled, before
 * passing the flag on to FrameLayout.
 */
package com.calmevex.MobileRapport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmevex.MobileRapport.R;

/**************************************************************************************************
 * Item für Generalischen-Zwecke
 **************************************************************************************************/
public class SingleListItemView extends FrameLayout {

	/**
	 * Each of these caches the result of one findViewById lookup and stays null until the matching
	 * getter runs. A null lookup result is not kept, so the search repeats on the next call.
	 */
	private TextView mRightTitle = null;
	private TextView mRightDescription = null;
	private TextView mLeftTitle = null;
	private TextView mLeftDescription = null;
	private TextView mCenterTitle = null;
	private TextView mCenterDescription = null;
	private TextView mAdditionalDescription = null;

	/**********************************************************************************************
	 * Konstruktor
	 **********************************************************************************************/
	public SingleListItemView(Context theContext) {
		super(theContext);
	}

	public SingleListItemView(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);
	}

	public SingleListItemView(Context theContext, AttributeSet theAttrs, int theDefStyle) {
		super(theContext, theAttrs, theDefStyle);
	}

	/**
	 * Adopts the given view as this frame's child, so the getters below search that view's tree
	 * and find labels only if it carries the adapter_general ids.
	 */
	public SingleListItemView(View theView) {
		super(theView.getContext());

		addView(theView);
	}

	/**********************************************************************************************
	 * @return Additional description
	 **********************************************************************************************/
	public TextView getAdditionDescription() {

		// Only the first call that finds the view searches the child tree; later calls return the
		// cached field.
		if (mAdditionalDescription == null) {
			mAdditionalDescription = (TextView) findViewById(R.id.adapter_general_additional_description);
		}

		return mAdditionalDescription;
	}

	/**********************************************************************************************
	 * @return Center description
	 **********************************************************************************************/
	public TextView getCenterDescription() {

		if (mCenterDescription == null) {
			mCenterDescription = (TextView) findViewById(R.id.adapter_general_description_center);
		}

		return mCenterDescription;
	}

	/**********************************************************************************************
	 * @return Center title
	 **********************************************************************************************/
	public TextView getCenterTitle() {

		if (mCenterTitle == null) {
			mCenterTitle = (TextView) findViewById(R.id.adapter_general_title_center);
		}

		return mCenterTitle;

	}

	/**********************************************************************************************
	 * @return Left description
	 **********************************************************************************************/
	public TextView getLeftDescription() {

		if (mLeftDescription == null) {
			mLeftDescription = (TextView) findViewById(R.id.adapter_general_description_left);
		}

		return mLeftDescription;
	}

	/**********************************************************************************************
	 * @return Left title
	 **********************************************************************************************/
	public TextView getLeftTitle() {

		if (mLeftTitle == null) {
			mLeftTitle = (TextView) findViewById(R.id.adapter_general_title_left);
		}

		return mLeftTitle;

	}

	/**********************************************************************************************
	 * @return Right description
	 **********************************************************************************************/
	public TextView getRightDescription() {

		if (mRightDescription == null) {
			mRightDescription = (TextView) findViewById(R.id.adapter_general_description_right);
			// Unlike the left and center labels, the right-hand labels are made visible on their
			// first lookup. Any call of this getter, including the one from setEnabled, therefore
			// shows the field.
			mRightDescription.setVisibility(View.VISIBLE);
		}

		return mRightDescription;

	}

	/**********************************************************************************************
	 * @return Right title
	 **********************************************************************************************/
	public TextView getRightTitle() {

		if (mRightTitle == null) {
			mRightTitle = (TextView) findViewById(R.id.adapter_general_title_right);
			mRightTitle.setVisibility(View.VISIBLE);
		}

		return mRightTitle;

	}

	/**********************************************************************************************
	 * Enable
	 **********************************************************************************************/
	@Override
	public void setEnabled(boolean theEnabled) {

		// Every getter is called in both branches, so enabling or disabling also performs all
		// seven lookups and makes both right-hand labels visible as a side effect.
		if (theEnabled == false) {

			getRightTitle().setTextColor(Color.LTGRAY);
			getRightDescription().setTextColor(Color.LTGRAY);

			getLeftTitle().setTextColor(Color.LTGRAY);
			getLeftDescription().setTextColor(Color.LTGRAY);

			getCenterTitle().setTextColor(Color.LTGRAY);
			getCenterDescription().setTextColor(Color.LTGRAY);

			getAdditionDescription().setTextColor(Color.LTGRAY);

		} else {

			getRightTitle().setTextColor(Color.BLACK);
			getRightDescription().setTextColor(Color.BLACK);

			getLeftTitle().setTextColor(Color.BLACK);
			getLeftDescription().setTextColor(Color.BLACK);

			getCenterTitle().setTextColor(Color.BLACK);
			getCenterDescription().setTextColor(Color.BLACK);

			getAdditionDescription().setTextColor(Color.BLACK);

		}

		// The base call still records the enabled state on the frame itself; the branches above
		// only change text colours.
		super.setEnabled(theEnabled);
	}

}
