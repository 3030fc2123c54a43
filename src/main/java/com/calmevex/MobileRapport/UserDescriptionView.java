package com.calmevex.MobileRapport;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Information screen. It always returns RESULT_OK with no data.
 */
public class UserDescriptionView extends ListItemView {
	/**
	 * The result is set before super finishes the activity, so the caller gets RESULT_OK instead
	 * of RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		// Send result data.
		sendResponse();
		// Call super method.
		super.onBackPressed();
	}
	
	/**
	 * The "activation" extra defaults to false. True switches the short text, the screenshot and
	 * shows the extra activation description.
	 */
	@Override
	public void onCreate(Bundle theSavedInstanceState) {
		super.onCreate(theSavedInstanceState);

		// Set layout.
		setContentView(R.layout.userdescription);
		
		// Get intent data.
		Intent data = getIntent();
		// Get the related activation data.
		boolean activation = data.getBooleanExtra("activation", false);
		
		// Configure the header view.
		addHeader(R.drawable.layer_header_background_dark_gray, 
				  mScalingSelectorAssistant.getBackSelector(), 0, R.string.header_title_description, 
				  R.color.white, 0, 0, 0);
		
		// Set the header title.
		TextView headerTitleTextView = (TextView) findViewById(R.id.adapter_header_title);
		// Check if text view is found.
		if (headerTitleTextView != null) {
			// Set the text of the header title.
			headerTitleTextView.setText(getString(R.string.information));
		}
		// Create back on click listener.
		View.OnClickListener backOnClickListener = new View.OnClickListener() {		
			// The header back button reports the same result as the hardware back key.
			@Override
			public void onClick(View v) {
				// Send result data.
				sendResponse();
			}
		};
		// Get the frame layout of the back button of the header.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adapter_frame_header_icon_left_1);
		// Check if layout is found.
		if (frameLayout != null) {
			// Add the above created on click listener to the back button.
			frameLayout.setOnClickListener(backOnClickListener);
		}
		// Get the image view of the back button.
		ImageView backImageView = (ImageView) findViewById(R.id.adapter_header_icon_left_1);
		// Check if image view is found.
		if (backImageView != null) {
			// Set correct image back.
			backImageView.setImageResource(R.drawable.back_selector);
			// Add the above created on click listener.
			backImageView.setOnClickListener(backOnClickListener);
		}
				
		// The size is set on the view, so replacing the text below keeps it.
		TextView shortDescription = (TextView)findViewById(R.id.userdescription_short_textview);
		if (shortDescription != null) {
			// Set the text size of the short info description.
			shortDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		}
		// Check if description for activation is requested.
		if (activation) {
			// Set short description text to reflect activation process.
			if (shortDescription != null) {
				shortDescription.setText(getString(R.string.activation_connection_type_description_short));
			}
			// Get activation screenshot view.
			ImageView screenshotImageView = (ImageView) findViewById(R.id.userdescription_screenshot);
			// Check if screen shot view is found.
			if (screenshotImageView != null) {
				// Set related activation screenshot.
				screenshotImageView.setImageResource(R.drawable.info_screenshot_activation);
			}
			// Get activation description view.
			TextView activationDescription = (TextView) findViewById(R.id.mobile_devices_centre_info_textview);
			// Check if description view is found.
			if (activationDescription != null) {
				// Set activation description visible to user.
				activationDescription.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void prepareIntent(Intent theIntent) {
		
	}
	
	/**
	 * Send the result to former activity and finish
	 * current activity.
	 */
	private void sendResponse() {
		// Set response result.
		setResult(RESULT_OK);
		// Finish current activity.
		finish();
		// Check if custom animations are supported.
		if(mApplication.isDeviceCustomAnimationCompatible()) {
			// Add a slide in right animation.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
}
