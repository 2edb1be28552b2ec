/*
 * A singleton that keeps a forward and a backward alignment integer in the "IBLOCKS_SETTINGS_1.0"
 * shared preferences and hands a Motor over to AlignActivity. Reads and clears visit the
 * preferences of each package in m_ctx_str through createPackageContext. Saving first clears those
 * packages and then writes to the calling app's own preferences. getMotor returns null until
 * showAlign has stored a motor.
 */
package com.branotra.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class theAlignManager {
    private static theAlignManager ourInstance = new theAlignManager();

    public static theAlignManager getInstance() {
        return ourInstance;
    }
    final String align_data_string = "IBLOCKS_SETTINGS_1.0";
    final String fwd_align_str = "FWD_ALIGN";
    final String bck_align_str = "BCK_ALIGN";
    private Motor m_motor = null;
    ArrayList<String> m_ctx_str = new ArrayList<String>();
    /**
     * Each add(1, ...) inserts ahead of the earlier entries, giving the order bt, blocky,
     * gamemaker, navigatora; this order decides which package wins in getAlignmentSetting.
     */
    private theAlignManager() {
        m_ctx_str.add(0, "com.example.bt");
                m_ctx_str.add(1,"com.branotra.navigatora");
        m_ctx_str.add(1,"com.branotra.gamemaker");
        m_ctx_str.add(1, "com.branotra.blocky");
    }
    public void addPackage(String packageName) {
    }

    public void showAlign(Motor xface,Activity package_activity) {
        m_motor = xface;
        Intent i = new Intent(package_activity.getApplicationContext(),AlignActivity.class);
        package_activity.startActivity(i);
    }
    /**
     * Returns null when no package has both keys; every match overwrites the previous one, so the
     * last matching package in the list wins.
     */
    public int[] getAlignmentSetting(Activity package_activity) {
        SharedPreferences pref = null;
        int [] ret = null;
        for (int i=0;i<m_ctx_str.size();i++) {
            pref = getSharedPreferences(package_activity, m_ctx_str.get(i));
            if (pref!= null) {
                // A package holding only one of the two keys is ignored.
                if (pref.contains(fwd_align_str) && pref.contains(bck_align_str)) {
                    ret = new int[] {pref.getInt(fwd_align_str, 0), pref.getInt(bck_align_str, 0)};
                }
            }
        }
        return ret;
    }
    public void clearAlignmentSetting(Activity package_activity) {
        SharedPreferences pref = null;

        for(int i=0;i<m_ctx_str.size();i++) {
            pref = getSharedPreferences(package_activity, m_ctx_str.get(i));
            if(pref!=null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(fwd_align_str);
                editor.remove(bck_align_str);
                editor.commit();
            }
        }
    }
    /**
     * Returns true in every case, since nothing here reports whether the commit succeeded.
     */
    public boolean saveAlignmentSetting(Activity package_activity,int fwd, int bck) {
        clearAlignmentSetting(package_activity);
        SharedPreferences pref = package_activity.getApplicationContext().
                getSharedPreferences(align_data_string, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.commit();
        editor.putInt(fwd_align_str, fwd);
        editor.putInt(bck_align_str, bck);
        editor.commit();
        return true;

    }

    public Motor getMotor() {
        return m_motor;
    }

    /**
     * Returns null when the package is not installed, and callers then skip that package.
     */
    private SharedPreferences getSharedPreferences(Activity package_activity,String packageName) {
        Context ctx = null;
        SharedPreferences pref = null;
        try {
            ctx = package_activity.createPackageContext(packageName,0);
            pref = ctx.getSharedPreferences(align_data_string,Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pref;
    }
}
