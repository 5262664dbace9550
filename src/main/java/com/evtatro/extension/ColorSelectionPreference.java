package com.evtatro.extension;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dialog preference that stores an ARGB colour chosen in a ColorSelectionView. Opaque green until
 * a colour is stored.
 */
public class ColorSelectionPreference extends DialogPreference {
  private ColorSelectionView colorView;

  public ColorSelectionPreference(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  protected View onCreateDialogView() {
    colorView = new ColorSelectionView(getContext());
    colorView.setColor(getPersistedInt(Color.GREEN));
    return colorView;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      persistInt(colorView.getColor());
    }
  }
}
