package com.calmevex.MobileRapport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevex.MobileRapport.interfaces.DialogHandler;
import com.calmevex.MobileRapport.model.Material;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A class that provides functions to show a modal dialog to the user.
 */
public class ModalDialog {

  /**
   * Shows a dialog with the passed message and an "OK"-Button to the user.
   *
   * @param theCaller The context for which the dialog is visible.
   * @param theMessageResourceId The resource ID of the message to display.
   */
  public static void showDefaultDialog( Context theCaller, int theMessageResourceId ) {

    AlertDialog.Builder builder = new AlertDialog.Builder(theCaller);

    // first we have to check whether there is a message resource or not
    if ( theMessageResourceId > 0 ) {
      builder.setMessage(theMessageResourceId);
    }

    // The dialog is not cancelable, so the user has to press OK. The empty listener is enough
    // because the button click closes the dialog.
    builder.setCancelable(false);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      // close the dialog on OK button clicked
      @Override
      public void onClick( DialogInterface dialog, int id ) {

      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }


  /**
   * Shows a dialog with the passed message and a button with the passed text to the user.
   *
   * @param theMessageResourceId The resource ID of the message to display.
   * @param theButtonResourceId The resource ID of the button text to display.
   * @param theCaller The context for which the dialog is visible.
   */
  public static void showErrorDialog( Context theCaller, int theMessageResourceId, int theButtonResourceId ) {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(theCaller);

    // set dialog message
    alertDialogBuilder.setMessage(theMessageResourceId).setCancelable(false).setPositiveButton(theCaller.getString(theButtonResourceId), new DialogInterface.OnClickListener() {

      @Override
      public void onClick( DialogInterface dialog, int id ) {

        // OK-button is pressed, so closes the dialog
      }
    });

    // create alert dialog
    AlertDialog alert = alertDialogBuilder.create();

    // show it
    alert.show();
  }


  /**
   * Displays an error dialog with the passed message to the user. The function enforces the user to acknowledge the receipt of the error message, by clicking the "OK"-Button.
   *
   * @param theErrorMessage
   *          The error message to display.
   * @param theContext
   *          The context for which the error message should be visible.
   */
  public static void showErrorDialog( String theErrorMessage, Context theContext ) {

    AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
    builder.setMessage(theErrorMessage);

    builder.setCancelable(false);
    builder.setPositiveButton(theContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

      // close the dialog on OK button clicked
      @Override
      public void onClick( DialogInterface dialog, int id ) {

      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }


  /**
   * Displays an error dialog with the message of the passed exception to the user. The function enforces the user to acknowledge the receipt of the error message, by clicking the "OK"-Button.
   *
   * @param theException
   *          The exception whose message is displayed.
   * @param theContext
   *          The context for which the error message should be visible.
   */
  public static void showErrorDialog( Throwable theException, Context theContext ) {

    AlertDialog.Builder builder = new AlertDialog.Builder(theContext);
    // A null exception falls back to the generic error text.
    if ( theException != null ) {
      builder.setMessage(theException.getMessage());
    }
    else {// if there is no exception, we set a default error message
      builder.setMessage(theContext.getString(R.string.common_undefined_error));
    }

    builder.setCancelable(false);
    builder.setPositiveButton(theContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

      // close the dialog on OK button clicked
      @Override
      public void onClick( DialogInterface dialog, int id ) {

      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }


  /**
   * Shows the Material Management Dialog from passed material.
   *
   * @param theMaterial
   *          The material.
   * @param theContext
   *          The context for which the dialog should be visible.
   * @param theNegativeListener
   *          A negative listener for the cancel button
   * @param theDialogHandler
   *          The dialog handler.
   */
  public static void showMaterialFoundManagementDialog( final Material theMaterial, final Context theContext, DialogInterface.OnClickListener theNegativeListener, final DialogHandler theDialogHandler ) {

    AlertDialog.Builder materialManagementDialogBuilder = new AlertDialog.Builder(theContext);
    // A final local copy so the inner listener classes can reach the material.
    final Material material = theMaterial; // A reference that refers to the class variable.

    // set the dialog title
    materialManagementDialogBuilder.setTitle(theContext.getString(R.string.materialmanagement_dialog_title));

    // A throwaway dialog is created only to get its themed context for inflating. It is never
    // shown.
    LayoutInflater li = LayoutInflater.from(materialManagementDialogBuilder.create().getContext());
    final View materialManagementDialog = li.inflate(R.layout.materialmanagementdialog, null);

    /* EAN EditText */

    EditText eanEdit = (EditText) materialManagementDialog.findViewById(R.id.materialmanagementdialog_ean_edittext);

    if ( eanEdit != null ) {

      // no focus on EAN EditText
      eanEdit.setFocusable(false);

      // putting in the EAN
      eanEdit.setText(material.getEAN());
    }

    /* Description EditText */

    EditText descriptionEdit = (EditText) materialManagementDialog.findViewById(R.id.materialmanagementdialog_description_edittext);

    if ( descriptionEdit != null ) {

      // no focus on description EditText
      descriptionEdit.setFocusable(false);

      // putting in the description
      descriptionEdit.setText(material.getDescription());
    }

    /* Quantity EditText */

    final EditText quantityEdit = (EditText) materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);

    if ( quantityEdit != null ) {

      // Formatted in the default locale without grouping and with one decimal. For example 1234.56
      // gives "1234.6" in English and "1234,6" in German.
      quantityEdit.setText(String.format("%1$.1f", material.getQuantity()));

      // make quantityunit visible to render it into a bitmap
      TextView quantity_middle_textview = (TextView) materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_title_textview);
      // The unit label is made visible, measured with unspecified specs and laid out manually.
      // This gives it a size, so it can be rendered into a bitmap without ever appearing in the
      // layout.
      quantity_middle_textview.setVisibility(android.view.View.VISIBLE);
      quantity_middle_textview.setText(material.getQuantityUnit());
      quantity_middle_textview.setDrawingCacheEnabled(true);
      quantity_middle_textview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      quantity_middle_textview.layout(0, 0, quantity_middle_textview.getMeasuredWidth(), quantity_middle_textview.getMeasuredHeight());

      // get bitmap of quantityunit and put it into the quantity_edittext
      Bitmap drawingCache = quantity_middle_textview.getDrawingCache();
      BitmapDrawable quantity_middle_textview_drawable = null;
      if ( drawingCache != null ) {
    	  // The drawing cache is copied because it is released when caching is turned off below.
    	  // The drawable must own its bitmap.
    	  drawingCache =
    		  drawingCache.copy(drawingCache.getConfig(), drawingCache.isMutable());
          quantity_middle_textview_drawable = new BitmapDrawable(drawingCache);        
      }
      // A null drawable, when there was no cache, leaves the field without a unit image.
      quantityEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, quantity_middle_textview_drawable, null);
      quantity_middle_textview.setDrawingCacheEnabled(false);

      // hide quantityunit again
      quantity_middle_textview.setVisibility(android.view.View.GONE);

      quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange( View theView, boolean theHasFocus ) {

          // All text is selected on focus, so typing replaces the suggested quantity instead of
          // appending to it.
          if ( theHasFocus ) {
            EditText et = (EditText) theView;
            et.selectAll();
          }
        }
      });

      // replaces dots by the default locale's decimal separator while typing
      quantityEdit.addTextChangedListener(new TextWatcher() {

        private int  position = 0;

        @Override
        public void afterTextChanged( Editable theEditable ) {
          // setText fires this watcher again. The second pass finds no dot and stops, so the
          // recursion ends after one round.
          String sString = quantityEdit.getText().toString();
          char separator = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
          if ( separator != '.' && sString.contains(".") ) {
            sString = sString.replace('.', separator);
            quantityEdit.setText(sString);
            if ( position >= 0 ) {
              quantityEdit.setSelection(position);
            }
          }

        }


        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

          position = after;
        }


        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count ) {

        }
      });

    }

    materialManagementDialogBuilder.setView(materialManagementDialog);

    class AppendMaterialClickListener implements DialogInterface.OnClickListener {

      @Override
      public void onClick( DialogInterface theDialog, int theWhichButton ) {
        /******* Quantity *******/

        EditText amount_et = (EditText) materialManagementDialog.findViewById(R.id.materialmanagementdialog_quantity_edittext);

        Double quantity = 0.0;

        // An empty field leaves the material's quantity unchanged, and the dialog still closes and
        // reports to the handler.
        if ( amount_et != null && !amount_et.getText().toString().equals("") ) {
          try {
            // Parsed in the default locale to match the comma input above. "2,5" gives 2.5 in
            // German. Parsing stops at the first character it cannot read, so "2,5x" also gives
            // 2.5.
            NumberFormat numberFormatGER = NumberFormat.getInstance(Locale.getDefault());
            Number numberAmountGER = numberFormatGER.parse(amount_et.getText().toString()); // Amount in the default locale's number format
            quantity = numberAmountGER.doubleValue();

            // put quantity into Material
            material.setQuantity(quantity);
          }
          catch ( NumberFormatException e ) {

            // stop execution of this method
            ModalDialog.showErrorDialog(materialManagementDialog.getContext(), R.string.error_message_materialmanagement_invalid_value, android.R.string.ok);

            // The handler is not called on a parse error, so the material keeps its previous
            // quantity.
            return;
          }
          catch ( ParseException e2 ) {

            // stop execution of this method
            ModalDialog.showErrorDialog(materialManagementDialog.getContext(), R.string.error_message_materialmanagement_invalid_value, android.R.string.ok);

            return;
          }
        }

        // hide the dialog
        theDialog.dismiss();

        // The handler receives the same material instance that was passed in, already updated.
        // theDialogHandler must not be null.
        theDialogHandler.onDialogPositiveDismiss(material);
      }

    }
    ;
    materialManagementDialogBuilder.setPositiveButton(theContext.getString(R.string.common_append), new AppendMaterialClickListener());

    // Without a listener, Cancel only closes the dialog.
    if ( theNegativeListener != null ) {
      materialManagementDialogBuilder.setNegativeButton(theContext.getString(R.string.default_cancel_button_no), theNegativeListener);
    }
    else {
      materialManagementDialogBuilder.setNegativeButton(theContext.getString(R.string.default_cancel_button_no), new DialogInterface.OnClickListener() {

        @Override
        public void onClick( DialogInterface dialog, int which ) {

        }
      });

    }
    // show() creates and displays the dialog in one step. The window exists only after this, which
    // is why the keyboard mode is set afterwards.
    AlertDialog materailmanagementdialog = materialManagementDialogBuilder.show();

    materailmanagementdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

  }


  /**
   * Shows a dialog informing the user that the version of the xml settings protocol is not supported by this application version. Simply redirects him to the Android Market to update this app.
   *
   * @param theCaller
   *          The activity that calls this method.
   */
  public static void showXMLRevisionNotSupportedDialog( final Activity theCaller ) {

    AlertDialog.Builder builder = new AlertDialog.Builder(theCaller);

    builder.setTitle(theCaller.getString(R.string.xml_revision_not_supported_title));

    builder.setMessage(theCaller.getString(R.string.xml_revision_not_supported_message));

    builder.setPositiveButton(theCaller.getString(R.string.xml_revision_not_supported_update), new DialogInterface.OnClickListener() {

      // set on positive button to open google play
      @Override
      public void onClick( DialogInterface dialog, int id ) {

        try {
          // The store app link is tried first. If no app can handle it, the same listing opens as
          // a web page.
          theCaller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calmevex.MobileRapport")));
        }
        catch (ActivityNotFoundException anfe) {
          theCaller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calmevex.MobileRapport")));
        }
      }
    });

    builder.setNegativeButton(theCaller.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

      // close dialog on negative button click
      @Override
      public void onClick( DialogInterface dialog, int id ) {

        // close current dialog on negative button pressed
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }
}
