/*
 * Feeds an expandable info list from two parallel arrays indexed by group position: one holds
 * heading string resource ids, the other holds body text resource ids for each heading. Group and
 * child views inflate their own layout only when no recycled view is passed in. They then resolve
 * the stored id into text through the activity's context. The first group's body gets an extra
 * string appended after its normal text.
 */
package com.evtatro.aniparticle.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtatro.aniparticle.falling.trial.R;

public final class InfoListAdapter extends BaseExpandableListAdapter {
  final aniParticle activity;

  private int[] groupTitles =
      new int[] {
          R.string.info_introduction_title,// 0 
          R.string.info_requirement_title,// 1
          R.string.info_installation_title,// 2
          R.string.info_manual_title,// 3
          R.string.info_version_title,// 4         
        };

  /**
   * Row i holds the body resource ids for heading groupTitles[i]. Each row has one entry, so every
   * group expands to a single child.
   */
  private int[][] childTitles =
      new int[][] {
          {R.string.info_introduction}, // Introduction
          {R.string.info_requirement},  // Requirement
          {R.string.info_installation}, // Installation
          {R.string.info_manual},  // Manual
          {R.string.info_version}, // Version
        };

  public InfoListAdapter(aniParticle aniActivity) {
    super();
    this.activity = aniActivity;
  }

  @Override
  public final Object getChild(int groupPosition, int childPosition) {
    return childTitles[groupPosition][childPosition];
  }

  @Override
  public final long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflater.inflate(R.layout.info_list_item, null);
      TextView textView = (TextView) v;

      int defaultColor = textView.getTextColors().getDefaultColor();
      textView.setTextColor(defaultColor);
    }

    if (v != null) {
      StringBuilder info = new StringBuilder();
      // getChild hands back a boxed Integer resource id. It is turned back into an int through its
      // string form and then resolved to text.
      info.append(activity.context.getString(Integer.parseInt(getChild(groupPosition, childPosition).toString())));
      
      // Only group 0 gets the appended text. The other groups show their body string alone.
      if (groupPosition == 0) {
        // Add the information about the trial version's features
        info.append(activity.context.getString(R.string.info_introduction_trial_version));
      }

      ((TextView) v).setText(info.toString());
    }

    return v;
  }

  @Override
  public final int getChildrenCount(int groupPosition) {
    // Group positions outside the heading array report zero children instead of indexing past the
    // arrays.
    if (groupPosition >= 0 && groupPosition < groupTitles.length) {
      return childTitles[groupPosition].length;
    }

    return 0;
  }

  @Override
  public final Object getGroup(int groupPosition) {
    return groupTitles[groupPosition];
  }

  @Override
  public final int getGroupCount() {
    return groupTitles.length;
  }

  @Override
  public final long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflater.inflate(R.layout.info_list_group, null);
    }

    // The heading resource id is recovered from getGroup the same way as a child id, and setText
    // resolves it as a string resource.
    if (v != null) {
      ((TextView) v).setText( Integer.parseInt(getGroup(groupPosition).toString()) );
    }

    return v;
  }

  @Override
  public final boolean hasStableIds() {
    return true;
  }

  /**
   * Body rows are display-only, so touching them selects nothing.
   */
  @Override
  public final boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }
}
