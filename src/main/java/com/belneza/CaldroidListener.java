package com.belneza;

import android.view.View;

import java.util.Date;

/**
 * Subclasses must implement select, cancel and dismiss; onChangeMonth is optional and does nothing
 * by default.
 */
public abstract class CaldroidListener
{

    // Callback when a date is selected
    public abstract void onSelectDate(Date date, View view);
    
    public abstract void onCancel();
    
    // Callback when dialog is dismissed
    public abstract void onDismiss();

    // Callback when the displayed month changes
    public void onChangeMonth(int month, int year) {
    }



}
