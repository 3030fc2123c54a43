/*
 * A FrameLayout that inflates the signature_gesture_area layout into itself from every
 * constructor, keeps that layout's gesture overlay, and wires the layout's clear image so a click
 * wipes the drawn strokes. The overlay field is set in initializeUI and read later by
 * clearGestureOverlay.
 */
package sd.sdutils;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SignatureGestureArea extends FrameLayout {

	private GestureOverlayView mSignatureOverlay = null;

	public SignatureGestureArea(Context theContext) {
		super(theContext);
		initializeUI();
	}

	public SignatureGestureArea(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);
		initializeUI();
	}

	public SignatureGestureArea(Context theContext, AttributeSet theAttrs, int theDefStyle) {
		super(theContext, theAttrs, theDefStyle);
		initializeUI();
	}

	/**
	 * Drops the cached drawing and stops any fade already running before clear(true) starts a new
	 * animated clear of the strokes.
	 */
	private void clearGestureOverlay() {
		mSignatureOverlay.destroyDrawingCache();
		mSignatureOverlay.cancelClearAnimation();
		mSignatureOverlay.clear(true);
	}

	private void initializeUI() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.signature_gesture_area, null));

		mSignatureOverlay = (GestureOverlayView) findViewById(R.id.booking_gestureoverlayview);

		ImageView clearButton = (ImageView) findViewById(R.id.booking_signature_clear_imageview);
		if (clearButton != null) {
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View theV) {
					clearGestureOverlay();
				}
			});
		}
	}
}
