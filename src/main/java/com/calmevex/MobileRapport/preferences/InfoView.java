/*
 * Shows a scrollable text screen whose header and body come from the launching Intent's extras.
 * The title extra labels the header and selects one of two string resources; any other title shows
 * the LicenseText extra instead. The back key, the header icon and the icon's frame all go through
 * sendResponse, which reports RESULT_OK and closes the screen with an optional slide animation.
 */
package com.calmevex.MobileRapport.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.MobileRapport.ListItemView;
import com.calmevex.MobileRapport.R;

public class InfoView extends ListItemView
{

	
	// ***********************************************************************
	// class overrides
	// ***********************************************************************
	
	@Override
	public void onBackPressed()
	{
		sendResponse();
		
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(final Bundle theSavedInstanceState)
	{
		super.onCreate(theSavedInstanceState);
		
		setContentView(R.layout.software_info);

		// The title extra must be present: getExtras().get("title") throws a NullPointerException
		// when the Intent has no extras or no title.
		addHeader(R.drawable.layer_header_background_dark_gray,
				  mScalingSelectorAssistant.getBackSelector(),
				  0,
				  getIntent().getExtras().get("title").toString(),
				  R.color.white,
				  "",
				  0,
				  0);

		View inflatedView = (View)findViewById(R.id.adapter_header_title);		
		
		if (null != inflatedView)
		{
			TextView view = (TextView)inflatedView; 
			view.setText(getIntent().getExtras().get("title").toString());
		}
		
		inflatedView = findViewById(R.id.info_text);
		
		if (null != inflatedView)
		{
		    TextView view = (TextView)inflatedView;
		    
		    // Uses the size from calculateTitleTextSize in sp units, so the text follows the
		    // system font scale.
		    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, calculateTitleTextSize());
		    
		    if (getIntent().getExtras().get("title").toString().equals("Datenschutzrichtlinen"))
		    {
		        view.setText(getString(R.string.data_restriction));
		    }
		    else
		    if (getIntent().getExtras().get("title").toString().equals("Software-Lizenzvertrag"))
		    {
		        view.setText(getString(R.string.software_licence));
		    }
		    else
		    {
		        view.setText(getIntent().getStringExtra("LicenseText"));		        
		    }
		    
		    // Lets the TextView scroll its own content, which long licence or policy texts need.
		    view.setMovementMethod(new ScrollingMovementMethod());		    
		}
		
		View.OnClickListener backOnClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View theView)
			{
				sendResponse();			
			}
		};
		
		// Both the frame and the icon inside it get the listener, so a tap on either one closes
		// the screen.
		FrameLayout frame = (FrameLayout)findViewById(R.id.adapter_frame_header_icon_left_1);
		frame.setOnClickListener(backOnClickListener);
			
		inflatedView = findViewById(R.id.adapter_header_icon_left_1);
		if (null != inflatedView)
		{
		    ImageView backView = (ImageView)inflatedView;
		    backView.setOnClickListener(backOnClickListener);
		}
	}
	
	@Override
	protected void prepareIntent(Intent theIntent)
	{    			
	
	}

	// ***********************************************************************
	// private methods
	// ***********************************************************************
	
	private void sendResponse()
	{
		// setResult must come before finish so the caller receives RESULT_OK, and
		// overridePendingTransition only takes effect when called right after finish.
		setResult(Activity.RESULT_OK);
		finish();
		
		if (mApplication.isDeviceCustomAnimationCompatible())
		{
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
}
