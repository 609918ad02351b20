/*
 * Holds one grid cell's icon and label views, a loaded flag and a type value.
 */
package com.selvetix.group.share;

import android.widget.TextView;

import com.selvetix.group.corpfoundation.ui.CtripCircleImageView;

public class CellHolder {
	public CtripCircleImageView icon;
	public TextView label;
	public boolean setted = false;
	public int tag;
}
