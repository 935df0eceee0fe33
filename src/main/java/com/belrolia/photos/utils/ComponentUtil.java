/*
 * Turns app components on and off through PackageManager and checks whether the app is an active
 * device admin. The enable and disable methods take explicit flags, and their two-argument forms
 * pass DONT_KILL_APP. setComponentEnabled chooses between them with a boolean, and
 * isComponentEnabled reads the current state back. A null context or class makes the setters do
 * nothing and makes the check return false.
 */
package com.belrolia.photos.utils;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belrolia.photos.activity.MainActivity;

public class ComponentUtil {

    @SuppressLint("NewApi")
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName component = new ComponentName(context, MainActivity.class);
        return mDPM.isAdminActive(component);
    }

    public static void enableComponent( Context context, Class<?> activity, int flags )
    {
        // Set the full package->activity path and build that component's object
        if ( context != null && activity != null ) {
            final PackageManager pm = context.getPackageManager();
            final ComponentName cn = new ComponentName( context, activity );
            pm.setComponentEnabledSetting( cn , PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags );
        }
    }

    public static void disableComponent( Context context, Class<?> activity, int flags )
    {
        // Set the full package->activity path and build that component's object
        if ( context != null && activity != null ) {
            final PackageManager pm = context.getPackageManager();
            final ComponentName cn = new ComponentName( context, activity );
            pm.setComponentEnabledSetting( cn , PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags );
        }
    }

    public static void enableComponent( Context context, Class<?> activity )
    {
        // DONT_KILL_APP asks PackageManager not to kill the app's process while the component
        // state changes.
        enableComponent( context, activity, PackageManager.DONT_KILL_APP );
    }

    public static void disableComponent( Context context, Class<?> activity)
    {
        disableComponent( context, activity, PackageManager.DONT_KILL_APP );
    }

    public static boolean isComponentEnabled( Context context, Class<?> activity )
    {
        boolean bRet = false;
        if ( context != null && activity != null ) {
            // Get the full package->activity path and build that component's object
            final PackageManager pm  = context.getPackageManager();
            final ComponentName cn   = new ComponentName( context, activity );

            // Get the current state of the component
            int componentState = pm.getComponentEnabledSetting( cn );

            // Return true only if it is enabled
            bRet = ( componentState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED );
        }
        return bRet;
    }

    public static void setComponentEnabled( Context context, Class<?> activity, boolean enabled )
    {
        if ( enabled ) {
            enableComponent( context, activity );
        } else {
            disableComponent( context, activity );
        }
    }
}
