package com.brivibex.caiyunguanjia.util;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    /**
     * True only for a non-empty array whose every entry is PERMISSION_GRANTED; empty counts as
     * denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
