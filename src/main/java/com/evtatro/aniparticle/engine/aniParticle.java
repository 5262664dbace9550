package com.evtatro.aniparticle.engine;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;

/**
 * Info screen: the app's sections in an expandable list, each opening to its text.
 */
public class aniParticle extends ExpandableListActivity {
  Context context = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setListAdapter(new InfoListAdapter(this));
  }
}
