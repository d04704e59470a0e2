package com.prilerex.conference.common.fc;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Identifying information about the application itself.
 */
public class ApplicationInfo {
    private static ApplicationInfo _instance = null;

    /**
     * The manifest's versionName, or "" when the package manager does not know it.
     */
    private String _version = "";

    /**
     * Method will create singleton instance of the ApplicationInfo object.
     * @return Valid ApplicationInfo object.
     */
    public static ApplicationInfo GetInstance(Context context) {
        if (_instance == null) {
            _instance = new ApplicationInfo(context);
        }
        return _instance;
    }

    private ApplicationInfo(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                _version = name;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // Nothing to do - the version stays empty
        }
    }

    public String getVersion() {
        return _version;
    }
}
