package com.selvetix.group.corpfoundation.permission;

import java.util.List;

/**
 * Called once per request. When nothing is missing, it runs at once on the calling thread.
 */
public interface IPermissionCallBack {

    /**
     * @param granted     whether every permission asked for was granted
     * @param permissions the permissions refused, or all those asked for when granted
     */
    void onPermissionsGranted(boolean granted, List<String> permissions);
}
