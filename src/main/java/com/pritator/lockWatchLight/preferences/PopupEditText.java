/*
 * Builds a dialog whose content is an inflated layout holding a prompt text and a single-line text
 * field prefilled with the given value and hinted with the field name. The field is kept in a
 * static reference so code outside the dialog can read what was typed.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;

public class PopupEditText extends AlertDialog {

  /**
   * Static, so each new dialog replaces the field reached through this name; reads after a second
   * construction see the newest dialog's field.
   */
  public static EditText editTextField;
  TextView message;
  Context context;
  
  protected PopupEditText(Context context, String fieldVal, String fieldName, String startupMessage) {
    
    super(context);
    this.context = context;
    LayoutInflater factory = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    View layout  = factory.inflate(R.layout.popup_edit_text, null);
    editTextField = (EditText) layout.findViewById(R.id.editText1);
    this.message = (TextView)layout.findViewById(R.id.textView1);
    this.message.setText(startupMessage);
    
    editTextField.setHint(fieldName);
    editTextField.setText(fieldVal);
    editTextField.setMaxLines(1);
    
    // The four values set the view's padding inside the dialog, in pixels: left, top, right,
    // bottom.
    setView(layout, 2, 2, 2, 2);
    
  }

}
