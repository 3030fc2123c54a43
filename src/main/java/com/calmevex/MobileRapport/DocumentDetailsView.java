/*
 * Shows a detail screen for a document received as an intent extra and, when the document has a
 * parent project, a second block with the project's description and address. onCreate inflates the
 * layout, adds a header, wires the header's back controls and then calls initialize, which first
 * fills the text views and then scales and wires the document and project map and navigation
 * areas. Sizes are multiplied in place on each view's layout params, so this chain must run only
 * once per inflated layout or the scaling would compound. Every exit, whether through the header
 * icon or the back key, goes through sendResponse, which reports RESULT_OK and finishes.
 */
package com.calmevex.MobileRapport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.MobileRapport.adapter.HalfRoundRelativLayout;
import com.calmevex.MobileRapport.model.Document;
import com.calmevex.MobileRapport.model.Project;

import sd.sdutils.Constants;

/**
 * Displays detailed information about a {@link Document} instance.
 */
public class DocumentDetailsView extends ListItemView {

	/** Represents this views document <i>(may be null!)</i>. */
	private Document mDocument = null;
	/** Represents the document map view. */
	private HalfRoundRelativLayout mDocumentMap = null;
	/** Represents the project map view. */
	private HalfRoundRelativLayout mProjectMap = null;

	/**
	 * Runs sendResponse first, so the result code is set and finish is requested before the
	 * default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		sendResponse();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);
		setContentView(R.layout.documentdetails);
		// A missing or differently named extra leaves this null, which skips the header and all
		// text filling below, while the area scaling and click wiring in initialize still run.
		mDocument = (Document) getIntent().getSerializableExtra("Document");
		if (mDocument != null) {
			addHeader(R.drawable.layer_header_background_green,
					mScalingSelectorAssistant.getBackSelector(), 0,
					getString(R.string.properties), R.color.white, "", 0, 0);
		}
		// The header's back frame and icon share one listener, so a tap on either returns the same
		// result as the hardware back key.
		View.OnClickListener backOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendResponse();
			}
		};
		// Both lookups are null-checked, so a layout without these header views simply gets no
		// back listener here.
		FrameLayout backFrameLaout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		if (backFrameLaout != null) {
			backFrameLaout.setOnClickListener(backOnClickListener);
		}
		ImageView backImageView = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		if (backImageView != null) {
			backImageView.setOnClickListener(backOnClickListener);
		}
		// Must follow setContentView and the header setup, because initialize looks up and resizes
		// views in the inflated layout.
		initialize();
	}

	/**
	 * Left empty, so this view adds nothing to the intent that the base class passes to it.
	 */
	@Override
	protected void prepareIntent(final Intent theIntent) {
	}

	/** Initializes the view. */
	private void initialize() {
		if (mDocument != null) {
			TextView tv = (TextView) findViewById(R.id.documentdetails_overview_header);
			if (tv != null) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						calculateTitleTextSize());
				// The header reads the document_task string, then " - ", then the document number.
				tv.setText(new StringBuilder(String.valueOf(getString(R.string.document_task)))
						.append(" - ").append(mDocument.getNumber()).toString());
			}
			tv = (TextView) findViewById(R.id.documentdetails_first_description);
			if (tv != null) {
				tv.setText(mDocument.getDescription());
			}
			tv = (TextView) findViewById(R.id.documentdetails_second_description);
			if (tv != null) {
				// Four address lines: customer name, reference, street, and post code joined to
				// city by Constants.STRING_SPACE; a null field appears as the text "null", because
				// String.valueOf and StringBuilder.append both turn null into "null".
				String[] adressArray = { mDocument.createCustomerName(),
						mDocument.getReference(), mDocument.getStreet(),
						new StringBuilder(String.valueOf(mDocument
								.getPostCode())).append(Constants.STRING_SPACE)
								.append(mDocument.getCity()).toString() };
				StringBuilder adressBuilder = new StringBuilder();
				// Joins the lines with "\n" but adds none after the last, so {"Name", "Ref",
				// "Street", "1234 Town"} gives "Name\nRef\nStreet\n1234 Town" with no trailing
				// blank line.
				for (int i = 0; i < adressArray.length; i++) {
					if (i < (adressArray.length - 1)) {
						adressBuilder.append(new StringBuilder(String.valueOf(adressArray[i]))
								.append("\n").toString());
					} else {
						adressBuilder.append(adressArray[i]);
					}
				}
				tv.setText(adressBuilder.toString());
			}
			// Sizes the document text views through calculateTitleTextSize, which each helper
			// applies in SP units.
			initializeDocumentDescriptionTitle();
			initializeDocumentDescriptionText();
			initializeDocumentCustomerTitle();
			initializeDocumentCustomerText();
			// The whole project block is filled only when a parent project exists; otherwise its
			// views keep whatever the layout defines.
			if (mDocument.getProjectParent() != null) {
				Project p = mDocument.getProjectParent();
				tv = (TextView) findViewById(R.id.documentdetails_project_header);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						calculateTitleTextSize());
				if (tv != null) {
					// The project header joins the mainview_no_project_assignment string, " - "
					// and the project number.
					tv.setText(new StringBuilder(String.valueOf(getString(
							R.string.mainview_no_project_assignment)))
							.append(" - ").append(p.getNumber()).toString());
				}
				initializeProjectDescriptionTitle();
				initializeProjectDescriptionText();
				initializeProjectCustomerTitle();
				initializeProjectCustomerText();
				tv = (TextView) findViewById(R.id.documentdetails_project_first_description);
				if (tv != null) {
					tv.setText(p.getDescription());
				}
				tv = (TextView) findViewById(R.id.documentdetails_project_second_description);
				if (tv != null) {
					// Same join as the document address but with three lines and no reference,
					// e.g. "Name\nStreet\n1234 Town".
					String[] adressArray = { p.createCustomerName(),
							p.getStreet(),
							new StringBuilder(String.valueOf(p.getPostCode()))
									.append(Constants.STRING_SPACE)
									.append(p.getCity()).toString() };
					StringBuilder adressBuilder = new StringBuilder();
					for (int i = 0; i < adressArray.length; i++) {
						if (i < (adressArray.length - 1)) {
							adressBuilder.append(new StringBuilder(
									String.valueOf(adressArray[i])).append("\n").toString());
						} else {
							adressBuilder.append(adressArray[i]);
						}
					}
					tv.setText(adressBuilder.toString());
				}
			}
		}
		// These six calls run even when mDocument is null, so the areas are always scaled and
		// given listeners.
		initializeDocumentMapAndNavigateRootLayout();
		initializeDocumentNavigateArea();
		initializeDocumentMapArea();
		initializeProjectMapAndNavigateRootLayout();
		initializeProjectNavigateArea();
		initializeProjectMapArea();
	}

	/** Sets the height of the RelativLayout which contains the map image. */
	private void initializeDocumentMapAndNavigateRootLayout() {
		// Looks up the root layout that holds the document's map and navigation areas.
		HalfRoundRelativLayout navigateRootLayout = (HalfRoundRelativLayout) findViewById(R.id.documentdetails_relativelayout);
		if (navigateRootLayout != null) {
			LayoutParams rootLayoutParams = navigateRootLayout.getLayoutParams();
			// Compound assignment multiplies the int height by the float factor and truncates the
			// result back to int, e.g. 45 with factor 1.5 gives 67.5 and stores 67; changing the
			// params in onCreate works because the first layout pass has not yet run.
			rootLayoutParams.height *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the second description text. */
	private void initializeDocumentCustomerText() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_second_description);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the second description title. */
	private void initializeDocumentCustomerTitle() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_second_header);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the first description text. */
	private void initializeDocumentDescriptionText() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_first_description);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the first description title. */
	private void initializeDocumentDescriptionTitle() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_first_header);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the map area. */
	private void initializeDocumentMapArea() {
		// The layout is set up before the image and text; the three steps touch different views,
		// so their order only matters in that the layout step also stores mDocumentMap and its
		// listener.
		initializeDocumentMapLayout();
		initializeDocumentMapImage();
		initializeDocumentMapText();
	}

	/** Initializes the map image. */
	private void initializeDocumentMapImage() {
		ImageView mapImage = (ImageView) findViewById(R.id.map_image);
		if (mapImage != null) {
			LayoutParams mapImageParams = mapImage.getLayoutParams();
			// Height and width are scaled by the same factor, so the image keeps its aspect ratio
			// apart from int truncation.
			mapImageParams.height *= mScalingFactor.getValueAsFloat();
			mapImageParams.width *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the map layout. */
	private void initializeDocumentMapLayout() {
		// Kept in a field as well as wired here; the listener reads mDocument when tapped, not
		// when it is attached.
		mDocumentMap = (HalfRoundRelativLayout) findViewById(R.id.map_layout);
		if (mDocumentMap != null) {
			LayoutParams relativeLayoutParams = mDocumentMap.getLayoutParams();
			relativeLayoutParams.height *= mScalingFactor.getValueAsFloat();
			mDocumentMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes false; the project map area passes the same document with true.
					mapForDocumentAddress(mDocument, false);
				}
			});
		}
	}

	/** Initializes the map text. */
	private void initializeDocumentMapText() {
		// Applies the same SP size as the other text views so the map label matches the scaled
		// area.
		TextView tv = (TextView) findViewById(R.id.documentdetails_map);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the navigate area. */
	private void initializeDocumentNavigateArea() {
		initializeDocumentNavigateLayout();
		initializeDocumentNavigateImage();
		initializeDocumentNavigateText();
	}

	/** Initializes the navigate image. */
	private void initializeDocumentNavigateImage() {
		ImageView loadImage = (ImageView) findViewById(R.id.navigation_image);
		if (loadImage != null) {
			LayoutParams loadImageParams = loadImage.getLayoutParams();
			// Same in-place scaling as the map image, truncated to int per dimension.
			loadImageParams.height *= mScalingFactor.getValueAsFloat();
			loadImageParams.width *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the navigate layout. */
	private void initializeDocumentNavigateLayout() {
		// Looked up as a plain View, since only layout params and a click listener are needed
		// here.
		View navigateLayout = findViewById(R.id.navigation_layout);
		if (navigateLayout != null) {
			LayoutParams navigateLayoutParams = navigateLayout.getLayoutParams();
			navigateLayoutParams.height *= mScalingFactor.getValueAsFloat();
			navigateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes false; the project navigation area passes the same document with
					// true.
					navigateToDocumentAddress(mDocument, false);
				}
			});
		}
	}

	/** Initializes the navigate text. */
	private void initializeDocumentNavigateText() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_navigate);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the project second description text. */
	private void initializeProjectCustomerText() {
		// The project text helpers only set sizes; the project texts themselves are filled in
		// initialize.
		TextView tv = (TextView) findViewById(R.id.documentdetails_project_second_description);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the project second description title. */
	private void initializeProjectCustomerTitle() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_project_second_header);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the project first description text. */
	private void initializeProjectDescriptionText() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_project_first_description);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the project first description title. */
	private void initializeProjectDescriptionTitle() {
		TextView tv = (TextView) findViewById(R.id.documentdetails_project_first_header);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Sets the height of the RelativLayout which contains the map image. */
	private void initializeProjectMapAndNavigateRootLayout() {
		// Looks up the root layout of the project's map and navigation areas; same height scaling
		// as for the document root layout.
		HalfRoundRelativLayout navigateRootLayout = (HalfRoundRelativLayout) findViewById(R.id.projectdetails_relativelayout);
		if (navigateRootLayout != null) {
			LayoutParams rootLayoutParams = navigateRootLayout.getLayoutParams();
			rootLayoutParams.height *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the project map area. */
	private void initializeProjectMapArea() {
		// Runs whether or not the document has a project, so a missing project only affects the
		// texts.
		initializeProjectMapLayout();
		initializeProjectMapImage();
		initializeProjectMapText();
	}

	/** Initializes the project map image. */
	private void initializeProjectMapImage() {
		ImageView mapImage = (ImageView) findViewById(R.id.project_map_image);
		if (mapImage != null) {
			LayoutParams mapImageParams = mapImage.getLayoutParams();
			// Scaled like the document map image, each dimension truncated to int.
			mapImageParams.height *= mScalingFactor.getValueAsFloat();
			mapImageParams.width *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the project map layout. */
	private void initializeProjectMapLayout() {
		// The listener reads mDocument when tapped and passes true, where the document map area
		// passes false.
		mProjectMap = (HalfRoundRelativLayout) findViewById(R.id.project_map_layout);
		if (mProjectMap != null) {
			LayoutParams relativeLayoutParams = mProjectMap.getLayoutParams();
			relativeLayoutParams.height *= mScalingFactor.getValueAsFloat();
			mProjectMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mapForDocumentAddress(mDocument, true);
				}
			});
		}
	}

	/** Initializes the project map text. */
	private void initializeProjectMapText() {
		TextView tv = (TextView) findViewById(R.id.projectdetails_map);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Initializes the project navigate area. */
	private void initializeProjectNavigateArea() {
		// Mirrors initializeDocumentNavigateArea for the project views, with layout, image and
		// text in the same order.
		initializeProjectNavigateLayout();
		initializeProjectNavigateImage();
		initializeProjectNavigateText();
	}

	/** Initializes the project navigate image. */
	private void initializeProjectNavigateImage() {
		ImageView loadImage = (ImageView) findViewById(R.id.project_navigation_image);
		if (loadImage != null) {
			LayoutParams loadImageParams = loadImage.getLayoutParams();
			// Same in-place scaling as the document navigation image.
			loadImageParams.height *= mScalingFactor.getValueAsFloat();
			loadImageParams.width *= mScalingFactor.getValueAsFloat();
		}
	}

	/** Initializes the project navigate layout. */
	private void initializeProjectNavigateLayout() {
		// Tapping this calls navigateToDocumentAddress with the current document and true.
		View navigateLayout = findViewById(R.id.project_navigation_layout);
		if (navigateLayout != null) {
			LayoutParams navigateLayoutParams = navigateLayout.getLayoutParams();
			navigateLayoutParams.height *= mScalingFactor.getValueAsFloat();
			navigateLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					navigateToDocumentAddress(mDocument, true);
				}
			});
		}
	}

	/** Initializes the project navigate text. */
	private void initializeProjectNavigateText() {
		// Applies the same SP text size as the document navigation label.
		TextView tv = (TextView) findViewById(R.id.projectdetails_navigate);
		if (tv != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
	}

	/** Sends the response back to the calling view. */
	private void sendResponse() {
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
		// overridePendingTransition is called right after finish so that the slide-out animation
		// applies to this exit; otherwise the default transition is used.
		if (mApplication.isDeviceCustomAnimationCompatible()) {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
	}
}
