/*
 * Edits the additional-service entry of a booking. It copies the entry from a Booking passed in
 * the intent extras, shows it as a checkbox plus a comment field, marks the view modified when
 * either changes, and hands the edited entry back through prepareIntent. The entry survives
 * recreation through onSaveInstanceState and onCreate. onCreate fills the widgets before it
 * attaches listeners. The fromAssistant flag changes the header's right-hand icon and the click
 * codes of the header buttons.
 */
package com.calmevex.MobileRapport;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevex.MobileRapport.model.AdditionalService;
import com.calmevex.MobileRapport.model.Booking;
import com.calmevex.MobileRapport.model.EDocumentType;

import java.util.Set;

public class AdditionalServicesView extends ListItemView
{
    /***************************************************************/
    /** Members                                                   **/
    /***************************************************************/
    private static final String INTENT_KEY_ADDITIONALSERVICE = new String("INTENT_KEY_ADDITIONALSERVICE");
    /**
     * Working copy of the booking's entry. It stays null unless it is restored from saved state or
     * a Booking with a non-null getRegie() arrives in the extras, and the listeners and refresh
     * methods require it to be set.
     */
    private AdditionalService mAdditionalService = null;
    /**
     * Read from the fromAssistant extra in onCreate; it selects the header's right-hand icon and
     * which click codes the header buttons get.
     */
    private boolean mfromAssistant = false;
    
    /***************************************************************/
    /** Methods                                                   **/
    /***************************************************************/
    public void initializeListener()
    {
        // Each header view may be absent from the layout, so every listener assignment below is
        // guarded by a null check.
        FrameLayout firstLeftFrameLayout = (FrameLayout) this.findViewById(R.id.adapter_frame_header_icon_left_1);
        ImageView firstLeftIcon = (ImageView) this.findViewById(R.id.adapter_header_icon_left_1);
        FrameLayout secondRightFrameLayout = (FrameLayout) this.findViewById(R.id.adapter_frame_header_icon_right_2);
        ImageView secondRightIcon = (ImageView) this.findViewById(R.id.adapter_header_icon_right_2);

        
        // Outside the assistant the left button gets code -1 and the right button code 0; inside
        // it the two codes are swapped, matching the next icon that onCreate puts on the right.
        if(!mfromAssistant)
        {
            if (firstLeftFrameLayout != null)
            {
                firstLeftFrameLayout.setOnClickListener(setButtonListener(-1)); // back
            }

            if (firstLeftIcon != null)
            {
                firstLeftIcon.setOnClickListener(setButtonListener(-1)); // back
            }

            if (secondRightFrameLayout != null)
            {
                secondRightFrameLayout.setOnClickListener(setButtonListener(0)); // cancel
            }

            if (secondRightIcon != null)
            {
                secondRightIcon.setOnClickListener(setButtonListener(0)); // cancel
            }
        }else{
            if (firstLeftFrameLayout != null)
            {
                firstLeftFrameLayout.setOnClickListener(setButtonListener(0)); // back
            }

            if (firstLeftIcon != null)
            {
                firstLeftIcon.setOnClickListener(setButtonListener(0)); // back
            }

            if (secondRightFrameLayout != null)
            {
                secondRightFrameLayout.setOnClickListener(setButtonListener(-1)); // next
            }

            if (secondRightIcon != null)
            {
                secondRightIcon.setOnClickListener(setButtonListener(-1)); // next
            }
        }

        // Checkbox wurde geklickt
        CheckBox additionalServiceCheckBox = (CheckBox) this.findViewById(R.id.additionalservices_checkbox);

        if (additionalServiceCheckBox != null)
        {
            additionalServiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton theButtonView, boolean theIsChecked)
                {
                    // Neuen Status setzten und als geaendert markieren
                    mAdditionalService.setIsAdditionalService(theIsChecked);
                    // A checkbox change sets both mModified and mMainModified, whereas a comment
                    // edit below sets only mModified.
                    mModified = true;
                    mMainModified = true;
                }
            });
        }
        
        // Kommentar geändert
        final EditText commentEdit = (EditText) this.findViewById(R.id.additionalservices_edittext);

        if (commentEdit != null)
        {
            commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View theView, boolean theHasFocus)
                {
                    // On each gain of focus the cursor moves to the end of the text, and the
                    // shared mTextWatcher is removed before it is added, so repeated focus changes
                    // leave it registered only once.
                    if (theHasFocus == true)
                    {
                        // put an position cursor is text...
                        commentEdit.setSelection(commentEdit.length());
                        // watch the typedChars!
                        commentEdit.removeTextChangedListener(mTextWatcher);
                        commentEdit.addTextChangedListener(mTextWatcher);
                    }
                }
            });
            // Attached after refreshCommentEdit has already set the initial text, so loading the
            // stored comment does not mark the view modified; each later change copies the full
            // text into the entry.
            commentEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Neuen Text setzten
                    mAdditionalService.setComment(s.toString());
                    // View als geändert markieren
                    mModified = true;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle theSavedInstanceState)
    {
        super.onCreate(theSavedInstanceState);
        setContentView(R.layout.additionalservices);
        
        // check if we already exists - we have the vars
        if (theSavedInstanceState != null)
        {
            System.out.println("recover Additional Service");
            // Restoring first lets initializeContent keep this copy instead of copying from the
            // booking again, because it only creates a new entry while mAdditionalService is null;
            // the key must match the one in onSaveInstanceState.
            mAdditionalService = (AdditionalService) theSavedInstanceState.getSerializable("AdditionalService");
        }

        // check if we was called by the assistant
        mfromAssistant = this.getIntent().getBooleanExtra("fromAssistant", false);

        // set content and listener
        initializeContent();
        // initializeContent must run first: it sets the checkbox state and comment text while no
        // listeners are attached, so those initial values don't set the modified flags.
        initializeListener();
        
        // The left header icon is always the back selector; the right one is the cancel selector
        // outside the assistant and the next selector inside it.
        if(!mfromAssistant)
        {
            // simulate the header
            this.addHeader(R.drawable.layer_header_background_red, this.mScalingSelectorAssistant.getBackSelector(), 0,
                    R.string.header_title_additionalservices, R.color.white, 0, 0,
                    this.mScalingSelectorAssistant.getCancelSelector());
        }else{
            // simulate the header
            this.addHeader(R.drawable.layer_header_background_red, this.mScalingSelectorAssistant.getBackSelector(), 0,
                    R.string.header_title_additionalservices, R.color.white, 0, 0,
                    this.mScalingSelectorAssistant.getNextSelector());
        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle theSavedInstanceState)
    {
        // mAdditionalService is restored in onCreate, not here.
        super.onRestoreInstanceState(theSavedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle theSavedInstanceState)
    {
        super.onSaveInstanceState(theSavedInstanceState);
        // Stored under the same key that onCreate reads back on recreation.
        theSavedInstanceState.putSerializable("AdditionalService", mAdditionalService);
    }
    
    /** Is called in "sendResponse" **/
    @Override
    protected void prepareIntent(Intent theIntent)
    {
        // Hands back the working copy, including checkbox and comment edits, under
        // INTENT_KEY_ADDITIONALSERVICE.
        theIntent.putExtra(INTENT_KEY_ADDITIONALSERVICE, mAdditionalService);
    }

    /**
     * Liefert, auf Basis einer Buchung, ob die Checkbox angezeigt werden soll oder nicht.
     * 
     * @param theBooking
     *            Die Buchung, die untersucht werden soll.
     * @return true, wenn die Checkbox angezeigt werden soll, sonst false.
     */
    private boolean handleBooking(Booking theBooking)
    {
        // Default = anzeigen
        boolean show = true;
        // Wenn ein Beleg angegeben ist
        if (theBooking.getDocument() != null)
        {
            // Wenn es sich um einen Regie-Beleg handelt
            if (theBooking.getDocument().getDocumentType() == EDocumentType.dtRepairOrder)
            {
                // Status direkt setzten und anzeigen ersparen!
                mAdditionalService.setIsAdditionalService(true);
                // Nicht anzeigen
                show = false;
            }
        }
        // Anzeigen oder nicht?
        return show;
    }

    /**
     * The hint and text size are set even when no booking is passed; the size comes from
     * calculateTitleTextSize, the same value used for the checkbox.
     */
    private void initializeContent()
    {
        EditText descriptionEdit = (EditText) this.findViewById(R.id.additionalservices_edittext);

        if (descriptionEdit != null)
        {
            descriptionEdit.setHint(R.string.additionalservices_edittext_hint);
            descriptionEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.calculateTitleTextSize());
        }

        Bundle bundle = this.getIntent().getExtras();
        
        if (bundle != null)
        {            
            Set<String> keySet = bundle.keySet();
            
            // Every extra is checked. If several Booking extras carry an entry, only the first one
            // found creates mAdditionalService, but the widgets are refreshed for each, so the
            // last booking decides whether the checkbox is visible.
            for (String key : keySet)
            {     
                // Wenn eine Booking übergeben wurde...
                if (this.getIntent().getSerializableExtra(key) instanceof Booking)
                {
                    // Item extrieren
                    Booking booking = (Booking) this.getIntent().getSerializableExtra((key));
                    // Regiestatus holen
                    AdditionalService additionalService = booking.getRegie();
                    // Hat schon eins
                    if (additionalService != null)
                    {
                        // nur wenn es nicht bereits gesetzt wurde...
                        if(mAdditionalService == null)
                        {
                            // -> neuen Eintrag anlegen
                            mAdditionalService = new AdditionalService(additionalService);
                        }
                        // Einstellungen für CheckBox treffen
                        boolean theShow = this.handleBooking(booking);
                        // Example: a booking whose document type is dtRepairOrder forces the flag
                        // to true and hides the checkbox, so the user cannot clear it; any other
                        // booking shows the checkbox with the stored flag.
                        this.refreshAdditionalServiceCheckBox(theShow);
                        this.refreshCommentEdit();
                    }
                }
            }
        }
        
        // Makes the window resize when the soft keyboard opens instead of keeping its full height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void refreshAdditionalServiceCheckBox(boolean theShow)
    {
        CheckBox checkBox = (CheckBox) this.findViewById(R.id.additionalservices_checkbox);

        if (checkBox != null)
        {
            // When the checkbox is hidden its checked state is left untouched; in that case
            // handleBooking has already forced the entry's flag to true.
            if (theShow)
            {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(mAdditionalService.IsAdditionalService());
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.calculateTitleTextSize());
            }
            else
            {
                checkBox.setVisibility(View.GONE);
            }
        }
    }
    
    private void refreshCommentEdit()
    {
        EditText editText = (EditText) this.findViewById(R.id.additionalservices_edittext);

        if (editText != null)
        {
            // Overwrites the field text; during onCreate the TextWatcher is not attached yet, so
            // this does not count as a modification.
            editText.setText(mAdditionalService.getComment());
        }
    }
}
