/*
 * A dialog preference that edits an integer with a seek bar. It reads its message, suffix,
 * default, range, text color and right padding from android-namespace XML attributes, using
 * maxLines and minLines as the range. The seek bar works in 0..max - min, and every value shown or
 * stored is shifted back by minValue. Dragging updates currentValue live. OK persists the value
 * and notifies listeners, while cancelling or a rejected change reloads the persisted value. The
 * preference row shows the value and suffix in a text_box view when its layout has one.
 */
package com.evtatro.extension;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.aniparticle.falling.trial.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
  private TextView dialogMessageView;
  private TextView dialogValueView;
  private String dialogMessage;
  private String suffix;
  private int defaultValue;
  private int currentValue;
  private int maxValue;
  private int minValue;

  private Context context;
  private SeekBar seekBar;
  private TextView boundTextView = null;
  private int textColor = Color.WHITE;
  private int paddingRightPx = 0;

  public SeekBarPreference(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    maxValue = 100; // default
    minValue = 0; // default
    defaultValue = maxValue / 2; // default
    // Placeholder; the constructor overwrites it with defaultValue at the end.
    currentValue = -10000;

    // Store context
    this.context = context;

    // GetAttributeValue(String namespace, String name)
    dialogMessage = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
    suffix = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    // A missing attribute gives 0, which replaces the midpoint default set above.
    defaultValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
    maxValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 100);
    minValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "minLines", 0);
    textColor = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", Color.WHITE);
    String paddingRightStr = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "paddingRight");
    
    if (paddingRightStr != null) {
      // Keeps the text before the first dot and parses it as whole pixels, so "12.0dip" gives 12;
      // a parse failure falls back to 0.
      String paddingRightStrMinusUnit =
          paddingRightStr.substring(0, paddingRightStr.indexOf('.'));

      try {
        paddingRightPx = Integer.parseInt(paddingRightStrMinusUnit);
      } catch (Exception exception) {
        paddingRightPx = 0;
      }
    }
                    
    currentValue = defaultValue;
  }
  
  private void updateValueText(int value) {
    String valueText = String.valueOf(value);
    
    if (suffix != null) { // Add suffix if any
      valueText += suffix;
    }
    
    dialogValueView.setText(valueText);
  }
  
  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // Reapplies the range and position each time the dialog binds. A range of 10–60 with value 25
    // gives max 50 and progress 15.
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    TextView textBox = (TextView) view.findViewById(R.id.text_box);
    
    // Check if the text box exists (summary)
    if (textBox != null) {
      //Summary text, current value e.g. "45%"
      boundTextView = textBox;
      boundTextView.setTextColor(textColor);
      boundTextView.setPadding(0, 0, paddingRightPx, 0);
      // The summary shows currentValue, which can hold an unconfirmed drag until the dialog
      // closes.
      String valueText = String.valueOf(currentValue);

      // Add suffix if it exists
      if (suffix != null) {
        valueText += suffix;
      }

      boundTextView.setText(valueText);
    }
  }
  
  @Override
  protected View onCreateDialogView() {
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setPadding(6, 6, 6, 6);
    
    if ((dialogMessage != null) && (dialogMessage.length() > 0)) {
      dialogMessageView = new TextView(context);
      dialogMessageView.setTextSize(20.0f);
      dialogMessageView.setTextColor(textColor);
      dialogMessageView.setPadding(20, 10, 20, 5);
      dialogMessageView.setText(dialogMessage);
      linearLayout.addView(dialogMessageView);
    }
    
    // Create the value text view and the seekbar
    dialogValueView = new TextView(context);
    dialogValueView.setGravity(Gravity.CENTER_HORIZONTAL);
    // setTextSize(float) uses scaled pixels, so the value text is 28 sp.
    dialogValueView.setTextSize(32.0f - 4.0f);
    dialogValueView.setTextColor(textColor);
    dialogValueView.setPadding(20, 5, 20, 5);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayout.addView(dialogValueView, params);
    seekBar = new SeekBar(context);
    seekBar.setOnSeekBarChangeListener(this);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayout.addView(seekBar, params2);
    seekBar.setPadding(20, 5, 20, 20);

    // Set current when dialog is initiated
    if (shouldPersist()) {//如果有保存过直接恢复上一次
      currentValue = getPersistedInt(defaultValue);
    }

    // Update the textview (connected to seekbar)
    updateValueText(currentValue);
    // setMax comes before setProgress, so the progress is not clamped to the seek bar's previous
    // maximum.
    seekBar.setMax(maxValue - minValue);
    seekBar.setProgress(currentValue - minValue);

    return linearLayout;
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    
    // If the positive button was clicked and no change listener rejects the value
    if (positiveResult && callChangeListener(currentValue)) {
      if (shouldPersist()) {
        persistInt(currentValue);
      }
      
      // Rebinds the preference row so the summary text shows the newly stored value.
      notifyChanged();
    } else if (shouldPersist()) {
      // A cancelled or rejected drag is dropped, so the summary shows the stored value again.
      currentValue = getPersistedInt(defaultValue);
    }
  }
  
  @Override
  public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
    // Converts seek bar progress back into the preference's range.
    int processedValue = minValue + newValue;

    // The text follows every progress change, but only user drags change currentValue.
    updateValueText(processedValue);
    
    if (fromTouch) {
      currentValue = processedValue;
    }
  }
  
  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    super.onSetInitialValue(restoreValue, defaultValue);
    
    if (restoreValue) {      
      // Without persistence, a restore starts from 0 rather than from the XML default.
      currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
    } else {
      // Relies on the supplied default value being an Integer.
      currentValue = (Integer) defaultValue;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seek) {}
  
  @Override
  public void onStopTrackingTouch(SeekBar seek) {}
}
