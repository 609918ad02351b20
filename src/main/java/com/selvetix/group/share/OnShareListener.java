/*
 * Callback for a share flow: open the share view, or report a missing app.
 */
package com.selvetix.group.share;

public interface OnShareListener {

	public void onJumpToShareView();

	public void onAppNotInstalled(int status);
}
