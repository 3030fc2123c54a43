/*
 * Supplies the shared behaviour of the app's list screens: a scaled header bar, an optional search
 * filter, a context-menu hint footer, a wait overlay, checkbox and radio selection on list rows,
 * error messages built from exceptions, and hand-off of an address to an external map or
 * navigation app. onCreate must run first, because it loads the preferences and the scaling
 * factor; the header sizes and text sizes computed from them are then read by addHeader and
 * refreshHeaderScaling. Edits seen by mTextWatcher set the modified flags. Those flags make
 * onBackPressed ask before leaving, and every exit path ends in sendResponse. That method sets the
 * activity result, using prepareIntent from the subclass for a successful result with no intent,
 * and then finishes.
 */
package com.calmevex.MobileRapport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.ListItemAdapter;
import com.calmevex.MobileRapport.adapter.SingleListItemView;
import com.calmevex.MobileRapport.exception.SAXBaseException;
import com.calmevex.MobileRapport.items.ListItem;
import com.calmevex.MobileRapport.lists.TagsItemList;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Project;
import com.calmevex.MobileRapport.preferences.MobileRapportPreferences;
import com.calmevex.MobileRapport.tools.ScalingIconAssistant;
import com.calmevex.MobileRapport.tools.ScalingSelectorAssistant;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.ksoap2.SoapFault;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import sd.sdutils.Constants;
import sd.sdutils.Converter;
import sd.sdutils.EScalingFactor;
import sd.sdutils.HardwareHelper;
import sd.sdutils.SignatureFileNotFoundException;
import sd.sdutils.TextProcessingHelper;

public abstract class ListItemView extends FragmentListActivity {
	/**
	 * Ideographic space appended to the header texts; refreshHeaderScaling checks for it at the
	 * end of the text so that it is added at most once per scaling pass.
	 */
	private static final String DOUBLE_BYTE_SPACE = "\u3000";

	protected static final int REQUEST_BARCODE_LIST = 321;

	/**
	 * Static, so one edit in any list screen marks all of them as modified until some code resets
	 * the flag; the instance flag mModified covers only this screen.
	 */
	protected static boolean mMainModified = false;

	/**
	 * The five sizes below are filled by refreshScalingValues from mScalingFactor and stay stale
	 * until it runs again.
	 */
	private float mDescriptionTextSize;
	private float mHeaderHeight;
	private float mHeaderIconFrameSize;
	private float mHeaderIconsSize;
	private float mTitleTextSize;
	protected MobileRapport mApplication = null;
	protected SharedPreferences mPreferences = null;
	protected ListItemAdapter mAdapter = null;
	protected SimpleDateFormat mDateFormatter = null;
	protected boolean mModified = false;
	/**
	 * Stays -1 until the first checkbox click in a checkbox list recounts the checked items.
	 */
	protected int mSelectedItemsCount = -1;
	protected TextWatcher mTextWatcher = null;
	protected SimpleDateFormat mTimeFormatter = null;
	protected View mWaitAnimation = null;
	protected EScalingFactor mScalingFactor = EScalingFactor.sfSmall;

	protected ScalingSelectorAssistant mScalingSelectorAssistant = null;
	protected ScalingIconAssistant mScalingIconAssistant = null;
	protected TextView mContextMenuInfo = null;

	protected boolean mShowsContextMenuInfo = false;

	// true if the parent view should be active
	private boolean mActiveParentView = true;

	/**
	 * Swaps the title and description layout params for wrap_content params with centre gravity;
	 * the gravity takes effect only when the parent is a LinearLayout.
	 */
	public void centerTitleLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		TextView textView;

		textView = (TextView) findViewById(R.id.adapter_header_title);

		if (textView != null) {
			textView.setLayoutParams(params);
		}

		textView = (TextView) findViewById(R.id.adapter_header_description);

		if (textView != null) {
			textView.setLayoutParams(params);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// While the wait overlay is shown, mActiveParentView is false, so every touch is dropped
		// and reported as unhandled instead of reaching the list.
		return mActiveParentView ? super.dispatchTouchEvent(pEvent) : mActiveParentView;
	}

	@Override
	public void onBackPressed() {
		// With unsaved edits, a non-cancelable dialog asks first; "yes" leaves with
		// RESULT_CANCELED through sendResponse, and "no" just closes the dialog and keeps the
		// screen open.
		if (mModified) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder
					.setMessage(R.string.default_cancel_message)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.default_cancel_button_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							sendResponse(RESULT_CANCELED, null);
						}
					})
					.setNegativeButton(getString(R.string.default_cancel_button_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// create alert dialog
			AlertDialog alert = alertDialogBuilder.create();

			// show it
			alert.show();
		} else {
			// sendResponse already sets the result and calls finish before the default back
			// handling runs.
			sendResponse(RESULT_CANCELED, null);
			super.onBackPressed();
		}
	}

	/**
	 * Needs to be called in an overriding method of an extending list item view,
	 * as it initializes mApplication and the preferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be loaded before checkScalingFactor and refreshScalingValues, which
		// both read and write them.
		mApplication = (MobileRapport) getApplication();
		mPreferences = getSharedPreferences("MobileZeiterfassungPreferences", MODE_PRIVATE);

		// initializes the scaling factor once, medium on tablets and small otherwise
		checkScalingFactor();

		// sets the default date format for every list item view
		mDateFormatter = new SimpleDateFormat(getString(R.string.dateformat_datename_day_and_month_dede));
		mTimeFormatter = new SimpleDateFormat(getString(R.string.timeformat_dede));

		// Has to run after checkScalingFactor so the stored factor exists on the very first start.
		refreshScalingValues();

		// set an observer to detect modifications, which asks for the returned result code
		mTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable pEditable) {
				// not needed
			}

			@Override
			public void beforeTextChanged(CharSequence pS, int pStart, int pSize, int pAfter) {
				// not needed
			}

			@Override
			public void onTextChanged(CharSequence pS, int pStart, int pSize, int pAfter) {
				mModified = true;
				mMainModified = true;
			}
		};
	}

	public void openTransition() {
		// switch to a self defined animation if the device's sdk level is new enough
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	public void removeWaitAnimation() {
		// Does nothing if no overlay was shown or it is already detached; only an attached overlay
		// re-enables touch input.
		if (mWaitAnimation != null) {
			ViewManager myViewManager = (ViewManager) mWaitAnimation.getParent();

			if (myViewManager != null) {
				activeParentView(true);
				myViewManager.removeView(mWaitAnimation);
			}
		}
	}

	/**
	* Shows the wait animation dialog above the current panel.
	*/
	public void showWaitAnimation(String pAnimationAboveText, String pAnimationBelowText) {
		// hides the soft keyboard of the currently focused view
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();

		if (currentFocus != null) {
			// The keyboard is hidden first so it does not sit above the overlay.
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		// Each call inflates a new overlay and overwrites the reference, so removeWaitAnimation
		// can remove only the most recent one.
		mWaitAnimation = View.inflate(this, R.layout.wait_animation, null);
		// Alpha 180 of 255 leaves the screen underneath dimly visible.
		mWaitAnimation.getBackground().setAlpha(180);

		addContentView(mWaitAnimation, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// From here on dispatchTouchEvent swallows input until removeWaitAnimation is called.
		activeParentView(false);

		// set above text
		if (pAnimationAboveText != null) {
			TextView myAnimationTextView = (TextView) mWaitAnimation.findViewById(R.id.wait_animation_above_textview);

			myAnimationTextView.setVisibility(View.VISIBLE);
			myAnimationTextView.setText(pAnimationAboveText);
		}

		// set below text
		if (pAnimationBelowText != null) {
			TextView myAnimationTextView = (TextView) mWaitAnimation.findViewById(R.id.wait_animation_below_textview);

			myAnimationTextView.setVisibility(View.VISIBLE);
			myAnimationTextView.setText(pAnimationBelowText);
		}

		ImageView myImageView = (ImageView) mWaitAnimation.findViewById(R.id.wait_animation_progress);

		// Only an exact AnimationDrawable is started; the start is posted to the main thread's
		// queue so it runs after this call returns, not inside it.
		if (myImageView.getDrawable().getClass() == AnimationDrawable.class) {
			final AnimationDrawable myAnimationDrawable = (AnimationDrawable) myImageView.getDrawable();

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					myAnimationDrawable.start();
				}});
		}
	}

	/**
	 * Uses Resource values for all needed Strings.
	 */
	protected void addHeader(int pBackgroundResource, int pImageLeft1Resource, int pImageLeft2Resource, int pTitleResource, int pTitleColor, int pDescription, int pImageRight1Resource, int pImageRight2Resource) {
		ViewGroup headerLayout;
		ImageView leftImage;
		FrameLayout leftImageLayout;
		ImageView rightImage;
		FrameLayout rightImageLayout;
		TextView textView;

		if (pBackgroundResource != 0) {
			headerLayout = (ViewGroup) findViewById(R.id.adapter_header_layout);

			if (headerLayout != null) {
				// Height and icon sizes are reapplied from the current scaled values just before
				// each element is shown.
				refreshHeaderHeight();

				headerLayout.setVisibility(View.VISIBLE);
				headerLayout.setBackgroundResource(pBackgroundResource);
			}
		}

		if (pImageLeft1Resource != 0) {
			leftImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
			leftImage = (ImageView) findViewById(R.id.adapter_header_icon_left_1);

			if (leftImageLayout != null && leftImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_1, R.id.adapter_header_icon_left_1);

				leftImageLayout.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(pImageLeft1Resource);
			}
		}

		if (pImageLeft2Resource != 0) {
			leftImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_2);
			leftImage = (ImageView) findViewById(R.id.adapter_header_icon_left_2);

			if (leftImageLayout != null && leftImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_2, R.id.adapter_header_icon_left_2);

				leftImageLayout.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(pImageLeft2Resource);
			}
		}

		if (pTitleResource != 0 && pTitleColor != 0) {
			textView = (TextView) findViewById(R.id.adapter_header_title);

			if (textView != null) {
				textView.append(DOUBLE_BYTE_SPACE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
				textView.setText(getString(pTitleResource));
				textView.setTextColor(getResources().getColor(pTitleColor));
			}

			FrameLayout firstFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
			FrameLayout secondFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_2);

			// With neither left icon frame GONE, the text block stays beside the icons; once both
			// are GONE it is pinned to the parent's left edge. The cast assumes the text layout
			// sits in a RelativeLayout.
			if (firstFrame != null && secondFrame != null && firstFrame.getVisibility() == View.GONE && secondFrame.getVisibility() == View.GONE) {
				ViewGroup myViewGroup = (ViewGroup) findViewById(R.id.adapter_header_textlayout);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) myViewGroup.getLayoutParams();

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				myViewGroup.setLayoutParams(params);
			}
		}

		if (pDescription != 0) {
			textView = (TextView) findViewById(R.id.adapter_header_description);

			if (textView != null) {
				textView.append(DOUBLE_BYTE_SPACE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDescriptionTextSize);
				textView.setVisibility(View.VISIBLE);
				textView.setText(pDescription);
			}
		}

		if (pImageRight1Resource != 0) {
			rightImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_1);
			rightImage = (ImageView) findViewById(R.id.adapter_header_icon_right_1);

			if (rightImageLayout != null && rightImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_1, R.id.adapter_header_icon_right_1);

				rightImageLayout.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(pImageRight1Resource);
			}
		}

		if (pImageRight2Resource != 0) {
			rightImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
			rightImage = (ImageView) findViewById(R.id.adapter_header_icon_right_2);

			if (rightImageLayout != null && rightImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_2, R.id.adapter_header_icon_right_2);

				rightImageLayout.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(pImageRight2Resource);
			}
		}
	}

	/**
	 * Does the same as addHeader above but uses Strings instead of Resources for the title and description text.
	 */
	protected void addHeader(int pBackgroundResource, int pImageLeft1Resource, int pImageLeft2Resource, String pTitleText, int pTitleColor, String pDescription, int pImageRight1Resource, int pImageRight2Resource) {
		ViewGroup headerLayout;
		ImageView leftImage;
		FrameLayout leftImageLayout;
		ImageView rightImage;
		FrameLayout rightImageLayout;
		TextView textView;

		if (pBackgroundResource != 0) {
			headerLayout = (ViewGroup) findViewById(R.id.adapter_header_layout);

			if (headerLayout != null) {
				refreshHeaderHeight();

				headerLayout.setVisibility(View.VISIBLE);
				headerLayout.setBackgroundResource(pBackgroundResource);
			}
		}

		if (pImageLeft1Resource != 0) {
			leftImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
			leftImage = (ImageView) findViewById(R.id.adapter_header_icon_left_1);

			if (leftImageLayout != null && leftImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_1, R.id.adapter_header_icon_left_1);

				leftImageLayout.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(pImageLeft1Resource);
			}
		}

		if (pImageLeft2Resource != 0) {
			leftImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_2);
			leftImage = (ImageView) findViewById(R.id.adapter_header_icon_left_2);

			if (leftImageLayout != null && leftImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_2, R.id.adapter_header_icon_left_2);

				leftImageLayout.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(pImageLeft2Resource);
			}
		}

		// An empty title skips both the title text and the left alignment of the text block.
		if (pTitleText.length() != 0 && pTitleColor != 0) {
			textView = (TextView) findViewById(R.id.adapter_header_title);

			if (textView != null) {
				textView.append(DOUBLE_BYTE_SPACE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
				textView.setText(pTitleText);
				textView.setTextColor(getResources().getColor(pTitleColor));
			}

			FrameLayout firstFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
			FrameLayout secondFrame = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_2);

			if (firstFrame != null && secondFrame != null && firstFrame.getVisibility() == View.GONE && secondFrame.getVisibility() == View.GONE) {
				ViewGroup myViewGroup = (ViewGroup) findViewById(R.id.adapter_header_textlayout);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) myViewGroup.getLayoutParams();

				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				myViewGroup.setLayoutParams(params);
			}
		}

		if (pDescription.length() != 0) {
			textView = (TextView) findViewById(R.id.adapter_header_description);

			if (textView != null) {
				textView.append(DOUBLE_BYTE_SPACE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDescriptionTextSize);
				textView.setVisibility(View.VISIBLE);
				textView.setText(pDescription);
			}
		} else {
			textView = (TextView) findViewById(R.id.adapter_header_description);

			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		if (pImageRight1Resource != 0) {
			rightImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_1);
			rightImage = (ImageView) findViewById(R.id.adapter_header_icon_right_1);

			if (rightImageLayout != null && rightImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_1, R.id.adapter_header_icon_right_1);

				rightImageLayout.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(pImageRight1Resource);
			}
		}

		if (pImageRight2Resource != 0) {
			rightImageLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_right_2);
			rightImage = (ImageView) findViewById(R.id.adapter_header_icon_right_2);

			if (rightImageLayout != null && rightImage != null) {
				refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_2, R.id.adapter_header_icon_right_2);

				rightImageLayout.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(pImageRight2Resource);
			}
		}
	}

	protected void appendContextMenuInfo() {
		// Inflated without a parent, then added as a footer that cannot be selected, so clicks on
		// it do not reach onListItemClick.
		mContextMenuInfo = (TextView) getLayoutInflater().inflate(R.layout.context_menu_info, null);
		mContextMenuInfo.setText(getString(R.string.context_menu_info));

		getListView().addFooterView(mContextMenuInfo, null, false);

		mShowsContextMenuInfo = true;
	}

	protected void appendSearchBar(boolean pStatus) {
		final EditText searchEdit;
		int visibility;
		LinearLayout bottomDivider;

		// The same visibility applies to the search field and its divider; passing false hides
		// both without removing a listener added earlier.
		visibility = (pStatus ? View.VISIBLE : View.GONE);

		searchEdit = (EditText) findViewById(R.id.searchbar_search_edit);

		if (searchEdit != null) {
			searchEdit.setVisibility(visibility);

			if (visibility == View.VISIBLE) {
				// Every call with true adds another listener to the same field.
				searchEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable theEditable) {
						// change drawable of search edit field if it contains an entry
						if (theEditable.length() > 0) {
							searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						} else {
							Drawable myDrawable = getResources().getDrawable(R.drawable.ic_action_search_grey);

							if (myDrawable != null) {
								searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, myDrawable, null);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence theText, int theStart, int theCount, int theAfter) {
						// do nothing
					}

					@Override
					public void onTextChanged(CharSequence theText, int theStart, int theReplacedCount, int thePastedCount) {
						// Each keystroke refilters mAdapter; once filtering completes, the adapter
						// is set again and the visible rows are invalidated so they redraw.
						mAdapter.getFilter().filter(theText.toString(), new Filter.FilterListener() {
							@Override
							public void onFilterComplete(int theCount) {
								setListAdapter(mAdapter);
								getListView().invalidateViews();
							}
						});
					}
				});
			}
		}

		bottomDivider = (LinearLayout) findViewById(R.id.searchbar_bottom_divider);

		if (bottomDivider != null) {
			bottomDivider.setVisibility(visibility);
		}
	}

	protected float calculateDescriptionTextSize() {
		// Base size in sp times the scaling factor, for example 14 times a factor value of 1.5
		// gives 21 sp.
		return 14.0f * mScalingFactor.getValueAsFloat();
	}

	protected float calculateTitleTextSize() {
		return 18.0f * mScalingFactor.getValueAsFloat();
	}

	/**
	 * Returns true when the gap between the list's bottom and its parent's bottom is not larger
	 * than the info text plus its bottom margin, for example a gap of 40 px against 48 px needed
	 * gives true.
	 */
	protected boolean checkVisibilityForSoftwareInfoText() {
		int bottomCenter = getListView().getBottom();
		int maxHeight = ((ViewGroup) getListView().getParent()).getHeight();
		int availableHeight = maxHeight - bottomCenter;
		float minimalHeight;

		// raw dimensions in pixels, converted to DiP
		minimalHeight = getResources().getDimension(R.dimen.infotext_height) + getResources().getDimension(R.dimen.infotext_margin_bottom);
		// Dividing by density and then applying the dip conversion with the same display metrics
		// returns to about the original pixel value.
		minimalHeight /= getResources().getDisplayMetrics().density;
		// now transform it into pixels
		minimalHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minimalHeight, getResources().getDisplayMetrics());

		return availableHeight <= minimalHeight;
	}

	/**
	 * The standard handle routine for all exception classes.
	 * This method creates the message to display.
	 */
	protected String handleException(Throwable pException) {
		StringBuilder myStringBuilder = new StringBuilder();

		if (pException instanceof UnknownHostException) {
			myStringBuilder.append(getString(R.string.thread_error_noroute));
		} else if (pException instanceof HttpHostConnectException) {
			// Reads the same preferences file as onCreate, so it also works if mPreferences is not
			// set yet.
			SharedPreferences myPreferences = getSharedPreferences("MobileZeiterfassungPreferences", MODE_PRIVATE);

			if (MobileRapportPreferences.isOnlineModeDeveloper(myPreferences)) {
				myStringBuilder.append(getString(R.string.thread_error_network_connection_refused_developer));
			} else {
				myStringBuilder.append(getString(R.string.thread_error_network_connection_refused));
			}
		} else if (pException instanceof SocketException) {
			myStringBuilder.append(getString(R.string.thread_error_nonetwork));
		} else if (pException instanceof SAXBaseException) {
			myStringBuilder.append(getString(R.string.thread_error_database));
		} else if (pException instanceof SignatureFileNotFoundException) {
			myStringBuilder.append(getString(R.string.thread_error_signature_file_not_found));
		} else if (pException instanceof ConnectTimeoutException) {
			myStringBuilder.append(getString(R.string.thread_error_network_connection_timeout));
		} else if (pException instanceof SoapFault || pException instanceof IOException || pException instanceof XmlPullParserException ||
			pException instanceof SAXException || pException instanceof javax.xml.parsers.ParserConfigurationException || pException instanceof TransformerException ||
			pException instanceof ParserConfigurationException) {
			myStringBuilder.append(getString(R.string.thread_error_xml_parsing));
		} else if (pException instanceof SQLiteException) {
			myStringBuilder.append(getString(R.string.thread_error_sql));
		} else {
			myStringBuilder.append(getString(R.string.thread_error_unknown));
		}

		// append original exception message if it's not null
		if (pException.getMessage() != null) {
			myStringBuilder.append(Constants.STRING_NEWLINE);
			myStringBuilder.append(Constants.STRING_NEWLINE);
			myStringBuilder.append(pException.getMessage());
		}

		return myStringBuilder.toString();
	}

	protected void mapForDocumentAddress(Document pDocument, boolean pProjectAddress) {
		showExternalNavigationOrMapImpl(false, pDocument, pProjectAddress);
	}

	protected void navigateToDocumentAddress(Document pDocument, boolean pProjectAddress) {
		showExternalNavigationOrMapImpl(true, pDocument, pProjectAddress);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position is resolved through the ListView, so header and footer positions yield
		// non-ListItem objects and are ignored.
		Object singleListItem = l.getItemAtPosition(position);

		if (singleListItem instanceof ListItem) {
			ListItem listItem = (ListItem) singleListItem;
			TagsItemList rootList;

			if (listItem.getParentList() != null) {
				if (listItem.getParentList() instanceof TagsItemList) {
					rootList = (TagsItemList) listItem.getParentList();

					switch (rootList.getType()) {
						// A null check status marks a row with no checkbox; such rows are not
						// toggled but are still passed to the adapter.
						case tiltCheckBoxType:
							// reverses the checkbox status only if it is not null
							if (listItem.getCheckStatus() != null) {
								if (listItem.getCheckStatus().booleanValue() == true) {
									listItem.setCheckStatus(false);
								} else {
									listItem.setCheckStatus(true);
								}
							}

							mAdapter.setCheckBoxRight(listItem, v);

							// Counts over the whole parent list, not only the visible or filtered
							// rows, for example three checked items give 3.
							mSelectedItemsCount = 0;

							for (ListItem tempListItem : rootList) {
								if (Boolean.TRUE.equals(tempListItem.getCheckStatus())) {
									mSelectedItemsCount++;
								}
							}

							break;
						case tiltRadioButtonType:
							// reverses the radiobutton status only if it is not null
							if (listItem.getCheckStatus() != null) {
								// first set every radiobutton to false

								for (int cnt = 0; cnt < rootList.size(); cnt++) {
									if (rootList.get(cnt).getCheckStatus() != null) {
										rootList.get(cnt).setCheckStatus(false);

										// This redraw of the visible rows runs once for every
										// cleared item, not just once after the loop.
										for (int cnt2 = l.getFirstVisiblePosition(); cnt2 <= l.getLastVisiblePosition(); cnt2++) {
											mAdapter.setRadioButton((ListItem) l.getItemAtPosition(cnt2), l.getChildAt(cnt2 - l.getFirstVisiblePosition()));
										}
									}
								}

								// now set the selected one
								if (listItem.getCheckStatus().booleanValue() == false) {
									// The clicked row ends up selected even if it was already
									// selected, so clicking it again never clears it.
									listItem.setCheckStatus(true);
								}
							}

							mAdapter.setRadioButton(listItem, v);

							break;
						default:
							break;
					}
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean pHasFocus) {
		// Runs on focus loss as well as on focus gain, and each time it reloads the version text.
		showSoftwareInfo(true);

		super.onWindowFocusChanged(pHasFocus);
	}

	protected void refreshHeaderScaling() {
		TextView tempTextView;

		// Rereads the stored factor, so a factor changed in the preferences takes effect on the
		// header without recreating the screen.
		refreshScalingValues();

		refreshHeaderHeight();
		refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_1, R.id.adapter_header_icon_left_1);
		refreshHeaderIconSize(R.id.adapter_frame_header_icon_left_2, R.id.adapter_header_icon_left_2);
		refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_1, R.id.adapter_header_icon_right_1);
		refreshHeaderIconSize(R.id.adapter_frame_header_icon_right_2, R.id.adapter_header_icon_right_2);

		tempTextView = (TextView) findViewById(R.id.adapter_header_title);

		if (tempTextView != null) {
			// The space is appended only if missing, so repeated refreshes do not add more
			// trailing spaces.
			if (!tempTextView.getText().toString().endsWith(DOUBLE_BYTE_SPACE)) {
				tempTextView.append(DOUBLE_BYTE_SPACE);
			}
			tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
		}

		tempTextView = (TextView) findViewById(R.id.adapter_header_description);

		if (tempTextView != null) {
			if (!tempTextView.getText().toString().endsWith(DOUBLE_BYTE_SPACE)) {
				tempTextView.append(DOUBLE_BYTE_SPACE);
			}
			tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDescriptionTextSize);
		}
	}

	/**
	 * Refreshes all TextViews of the list item with the given index (if visible).
	 */
	protected void refreshTextViewsForListItem(ListItem pListItem, int pIndex) {
		int firstVisibleItem;
		View tempView;

		// check if this list item is visible and update if so
		firstVisibleItem = getListView().getFirstVisiblePosition();
		// getChildAt returns null for a negative index or one past the last child, so rows
		// scrolled out of view are skipped here and show the new texts when they are bound again.
		tempView = getListView().getChildAt(pIndex - firstVisibleItem);

		if (tempView != null) {
			// Rows of any other view type, such as headers or footers, are left untouched.
			if (tempView instanceof SingleListItemView) {
				// update all text views of the row
				SingleListItemView listItem = (SingleListItemView) tempView;

				listItem.getRightTitle().setText(pListItem.getRightTitle());
				listItem.getRightDescription().setText(pListItem.getRightDescription());

				listItem.getLeftTitle().setText(pListItem.getLeftTitle());
				listItem.getLeftDescription().setText(pListItem.getLeftDescription());

				listItem.getCenterTitle().setText(pListItem.getCenterTitle());
				listItem.getCenterDescription().setText(pListItem.getCenterDescription());
			}
		}
	}

	protected void removeContextMenuInfo() {
		if (mContextMenuInfo != null) {
			// The flag is cleared even when no footer was ever added.
			getListView().removeFooterView(mContextMenuInfo);
		}

		mShowsContextMenuInfo = false;
	}

	protected void sendResponse(int pResultCode, Intent pIntent) {
		// For any result other than RESULT_OK, this stays an empty intent.
		Intent mobilerapportIntent = new Intent();

		if (pResultCode == RESULT_OK) {
			if (pIntent != null) {
				mobilerapportIntent = pIntent;
			} else {
				// lets extending list item views fill in the data to return
				prepareIntent(mobilerapportIntent);
			}
		}

		// Without a parent activity, a caller-supplied intent is returned as is for any result
		// code. Inside a parent, the parent receives mobilerapportIntent, which is empty for
		// results other than RESULT_OK even if pIntent was given.
		if (getParent() == null) {
			if (pIntent != null) {
				setResult(pResultCode, pIntent);
			} else {
				setResult(pResultCode, mobilerapportIntent);
			}
		} else {
			getParent().setResult(pResultCode, mobilerapportIntent);
		}

		finish();

		// The right-slide transition mirrors the left slide used by openTransition.
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	protected View.OnClickListener setButtonListener(final int pResultCode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK returns straight away with data from prepareIntent; CANCELED goes through
				// onBackPressed so unsaved edits still ask for confirmation; other codes do
				// nothing.
				if (pResultCode == RESULT_OK) {
					sendResponse(pResultCode, null);
				} else if (pResultCode == RESULT_CANCELED) {
					onBackPressed();
				}
			}
		};
	}

	protected void showInfoDialog(String pInfoText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(pInfoText);
		// The dialog can only be closed with its OK button, which just dismisses it.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog alert = builder.create();

		// show it
		alert.show();
	}

	protected void showSoftwareInfo(boolean pShow) {
		TextView softwareInfo = (TextView) findViewById(R.id.software_info);

		if (softwareInfo != null) {
			if (pShow) {
				softwareInfo.setVisibility(View.VISIBLE);

				PackageInfo packageInfo = null;

				try {
					// If the package lookup fails, the version stays null and is passed on as null
					// to the info text helper.
					packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					// nothing to do, keeping variable null
				}

				String version = null;

				if (packageInfo != null) {
					version = packageInfo.versionName;
				}

				softwareInfo.setText(TextProcessingHelper.createSoftwareInfoText(this, getString(R.string.software_info_name), version));
			} else {
				softwareInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Prepares an Intent when the list item view is finished.
	 */
	protected abstract void prepareIntent(Intent pReturnIntent);

	private void activeParentView(boolean setActive) {
		mActiveParentView = setActive;
	}

	private float calculateHeaderHeight() {
		// 60 dip times the factor, converted to pixels; for example a factor value of 1.5 yields
		// 90 dip before conversion.
		return Converter.dipToPixels(ListItemView.this, 60.0f * mScalingFactor.getValueAsFloat());
	}

	private float calculateHeaderIconFrameSize() {
		return Converter.dipToPixels(ListItemView.this, 54.0f * mScalingFactor.getValueAsFloat());
	}

	private float calculateHeaderIconsSize() {
		return Converter.dipToPixels(ListItemView.this, 38.0f * mScalingFactor.getValueAsFloat());
	}

	/**
	 * Runs the device check only until the one-time flag is stored, so a factor the user later
	 * changes is never overwritten here.
	 */
	private void checkScalingFactor() {
		if (!MobileRapportPreferences.isUniqueScalingFactorInit(mPreferences)) {
			if (HardwareHelper.isDeviceInTabletMode(getResources())) {
				MobileRapportPreferences.setScalingFactor(mPreferences, EScalingFactor.sfMedium);
			} else {
				MobileRapportPreferences.setScalingFactor(mPreferences, EScalingFactor.sfSmall);
			}

			MobileRapportPreferences.setUniqueScalingFactorInit(mPreferences, true);
		}
	}

	private void refreshHeaderHeight() {
		ViewGroup headerLayout;
		ViewGroup.LayoutParams layoutParams;

		headerLayout = (ViewGroup) findViewById(R.id.adapter_header_layout);

		if (headerLayout != null) {
			layoutParams = headerLayout.getLayoutParams();

			// Changes the existing params object in place without calling setLayoutParams, so the
			// new height shows only when the view is next laid out.
			layoutParams.height = (int) mHeaderHeight;
		}
	}

	/**
	 * The frame gets only a new width while the icon is made square; both sizes are truncated from
	 * float to int.
	 */
	private void refreshHeaderIconSize(int pFrameResourceId, int pIconResourceId) {
		ViewGroup firstLeftIconLayout;
		ImageView firstLeftIcon;
		ViewGroup.LayoutParams layoutParams;

		firstLeftIconLayout = (ViewGroup) findViewById(pFrameResourceId);

		if (firstLeftIconLayout != null) {
			layoutParams = firstLeftIconLayout.getLayoutParams();

			layoutParams.width = (int) mHeaderIconFrameSize;
		}

		firstLeftIcon = (ImageView) findViewById(pIconResourceId);

		if (firstLeftIcon != null) {
			layoutParams = firstLeftIcon.getLayoutParams();

			layoutParams.width = (int) mHeaderIconsSize;
			layoutParams.height = (int) mHeaderIconsSize;
		}
	}

	private void refreshScalingValues() {
		// retrieve actual device value and set it for the current device
		mScalingFactor = MobileRapportPreferences.getScalingFactor(mPreferences);

		// Both assistants are created on first use and updated afterwards, so existing references
		// to them see the new factor.
		if (mScalingSelectorAssistant == null) {
			mScalingSelectorAssistant = new ScalingSelectorAssistant(mScalingFactor);
		} else {
			mScalingSelectorAssistant.setScalingFactor(mScalingFactor);
		}

		if (mScalingIconAssistant == null) {
			mScalingIconAssistant = new ScalingIconAssistant(mScalingFactor);
		} else {
			mScalingIconAssistant.setScalingFactor(mScalingFactor);
		}

		// header height and header icon sizes
		mHeaderHeight = calculateHeaderHeight();
		mHeaderIconFrameSize = calculateHeaderIconFrameSize();
		mHeaderIconsSize = calculateHeaderIconsSize();

		// text size for title and description text view
		mTitleTextSize = calculateTitleTextSize();
		mDescriptionTextSize = calculateDescriptionTextSize();
	}

	/**
	 * Joins street, post code and city with "+" separators, skipping empty or null parts, and
	 * removes the trailing "+". The result is street+postcode+city with all parts present, or
	 * street+city without a post code. A street is required even when other parts exist.
	 * pProjectAddress takes the address from the document's parent project instead of the
	 * document.
	 */
	private void showExternalNavigationOrMapImpl(boolean pNavigation, Document pDocument, boolean pProjectAddress) {
		if (pDocument != null && !pProjectAddress) {
			StringBuilder addressBuilder = new StringBuilder();

			if (pDocument.getStreet() != null && pDocument.getStreet().length() > 0) {
				addressBuilder.append(pDocument.getStreet() + "+");
			}

			if (pDocument.getPostCode() != null && pDocument.getPostCode().length() > 0) {
				addressBuilder.append(pDocument.getPostCode() + "+");
			}

			if (pDocument.getCity() != null && pDocument.getCity().length() > 0) {
				addressBuilder.append(pDocument.getCity() + "+");
			}

			if (addressBuilder.length() > 0 && pDocument.getStreet() != null && pDocument.getStreet().length() > 0) {
				try {
					addressBuilder.deleteCharAt(addressBuilder.length() - 1);

					if (pNavigation) {
						// startActivity throws if no installed app handles the URI; the catch
						// turns that into an error dialog that depends on the mode.
						Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + addressBuilder));
						startActivity(navIntent);
					} else {
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + addressBuilder));
						startActivity(mapIntent);
					}
				} catch (Exception e) {
					// no app installed that handles the intent
					if (pNavigation) {
						ModalDialog.showErrorDialog(getString(R.string.navigation_error), this);
					} else {
						ModalDialog.showErrorDialog(getString(R.string.google_maps_error), this);
					}
				}
			} else {
				ModalDialog.showErrorDialog(getString(R.string.navigation_error_no_address), this);
			}
		} else if (pDocument != null && pProjectAddress) {
			StringBuilder addressBuilder = new StringBuilder();
			Project myProject = pDocument.getProjectParent();

			// A document without a parent project produces no dialog at all.
			if (myProject != null) {
				if (myProject.getStreet() != null && myProject.getStreet().length() > 0) {
					addressBuilder.append(myProject.getStreet() + "+");
				}

				if (myProject.getPostCode() != null && myProject.getPostCode().length() > 0) {
					addressBuilder.append(myProject.getPostCode() + "+");
				}

				if (myProject.getCity() != null && myProject.getCity().length() > 0) {
					addressBuilder.append(myProject.getCity() + "+");
				}

				if (addressBuilder.length() > 0 && myProject.getStreet() != null && myProject.getStreet().length() > 0) {
					try {
						addressBuilder.deleteCharAt(addressBuilder.length() - 1);

						if (pNavigation) {
							Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + addressBuilder));
							startActivity(navIntent);
						} else {
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + addressBuilder));
							startActivity(mapIntent);
						}
					} catch (Exception e) {
						// no app installed that handles the intent
						if (pNavigation) {
							ModalDialog.showErrorDialog(getString(R.string.navigation_error), this);
						} else {
							ModalDialog.showErrorDialog(getString(R.string.google_maps_error), this);
						}
					}
				} else {
					ModalDialog.showErrorDialog(getString(R.string.navigation_error_no_address), this);
				}
			}
		} else {
			// A null document always ends here, whichever address type was asked for.
			ModalDialog.showErrorDialog(getString(R.string.document_details_no_document_selected), this);
		}
	}
}
