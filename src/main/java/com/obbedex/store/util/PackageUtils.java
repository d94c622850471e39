/*
 * Static helpers that look up installed packages through PackageManager, either for the calling
 * user or, by reflection on per-user methods, for a given user id. isInstalled chains the two: a
 * plain lookup first, then a per-user lookup whose user id comes from the store configuration. The
 * listing methods share isSystemApp and isSelf as one filter that drops system apps, updated
 * system apps and one fixed package name. Many lookups catch exceptions and return null or false
 * instead of throwing.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obbedex.store.StoreManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.AppStoreModel;

public abstract class PackageUtils {

    /**
     * Returns true as soon as either lookup yields a PackageInfo. result is never reassigned, so
     * every other path ends in false.
     */
    public static boolean isInstalled(Context context, String pkgName){
        boolean result=false;
        if(context==null || TextUtils.isEmpty(pkgName)){
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        // getPackageInfo throws when the package is absent for the current user. The catch lets
        // control fall through to the per-user check instead of failing.
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        }

        AppStoreModel appStoreModel = StoreManager.getConfigInfo();
        if (appStoreModel == null) {
            return false;
        }
        // The int from getPkgVersion is used as a user id. A negative value skips the per-user
        // lookup, and getPackageInfoAsUser would reject it anyway.
        int userId = appStoreModel.getPkgVersion(pkgName, false);
        if (userId >= 0) {
            packageInfo = getPackageInfoAsUser(context, pkgName, userId);
            if (packageInfo != null) {
                return true;
            }
        }
        return result;
    }


    /**
     * Returns null when context, packageInfo, its applicationInfo or the PackageManager is
     * missing, or when loading the label throws.
     */
    public static String getAppLabel(Context context, PackageInfo packageInfo){
        try {
            if(context==null || packageInfo==null){
                return null;
            }
            PackageManager packageManager=context.getPackageManager();
            if(packageManager!=null && packageInfo.applicationInfo!=null){
                CharSequence label = packageInfo.applicationInfo.loadLabel(packageManager);
                return label.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Combines the per-user lookup with getAppLabel. A failed lookup passes null on, so the result
     * is null rather than an exception.
     */
    public static String getAppLabelForUser(Context context, String pkgName, int userId){
        try {
            if(context==null){
                return null;
            }
            PackageInfo packageInfo=getPackageInfoAsUser(context,pkgName,userId);
            return getAppLabel(context,packageInfo);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new list in the same order, without system apps and without com.obbedex.minigame.
     * Every element must be a PackageInfo or the cast throws. A null list throws too.
     */
    public static List filterVisible(List installedPackages){
        Object obj;
        Iterator it=installedPackages.iterator();
        List result=new ArrayList(installedPackages.size());
        while(it.hasNext()){
            obj=it.next();
            PackageInfo packageInfo=(PackageInfo)obj;
            if(isSystemApp(packageInfo)){
                continue;
            }
            if(isSelf(packageInfo)){
                continue;
            }
            result.add(obj);
        }
        return result;
    }



    /**
     * Looks up the package for the calling user only, with flags 0. A missing package throws
     * inside the try and comes back as null, with no stack trace printed.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName){
        try {
            if (context == null || pkgName == null || pkgName.isEmpty()) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            return packageManager.getPackageInfo(pkgName, 0);
        }catch (Exception ignore){
        }
        return null;
    }
    public static PackageInfo getPackageInfoAsUser(Context context, String pkgName, int userId){
        if(context==null){
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager ==null || pkgName==null || pkgName.isEmpty() || userId<0) {
                return null;
            }
            // The method is found on the runtime PackageManager class with the signature (String
            // name, int flags, int userId), and flags are passed as 0. If the method is absent or
            // the call fails, the exception is swallowed and null is returned.
            Method method = packageManager.getClass().getMethod("getPackageInfoAsUser", String.class, int.class, int.class);
            Object obj=method.invoke(packageManager, pkgName, 0,userId);
            if(obj instanceof PackageInfo){
                return (PackageInfo) obj;
            }
        }catch (Exception ignore){
        }
        return null;
    }

    /**
     * Returns null for a null manager or on any reflective failure. Returns an empty list when the
     * call gives back something other than a List. Otherwise it keeps only the PackageInfo entries
     * that are neither system apps nor the fixed package. Entries are requested with
     * GET_META_DATA.
     */
    public static List getInstalledPackagesAsUser(PackageManager packageManager, int userId){
        if(packageManager==null){
            return null;
        }
        try {
            List result=new ArrayList<>();
            Method method = packageManager.getClass().getMethod("getInstalledPackagesAsUser", int.class, int.class);
            int flags= PackageManager.GET_META_DATA;
            Object obj=method.invoke(packageManager,flags,userId);
            if(obj instanceof List){
                List list=(List) obj;
                Iterator it=list.iterator();
                while (it.hasNext()){
                    obj=it.next();
                    if(obj instanceof PackageInfo){
                        PackageInfo packageInfo=(PackageInfo) obj;
                        if(isSystemApp(packageInfo)){
                            continue;
                        }
                        if(isSelf(packageInfo)){
                            continue;
                        }
                        result.add(obj);
                    }
                }
            }
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists packages for the calling user with flags 0. An empty list is returned as
     * PackageManager gave it. A non-empty one is replaced by a new filtered list, so callers
     * cannot count on getting the same list object back.
     */
    public static List getVisibleInstalledPackages(PackageManager packageManager){
        if(packageManager==null){
            return null;
        }
        List result=packageManager.getInstalledPackages(0);
        if(!result.isEmpty()) {
            result=filterVisible(result);
        }
        return result;
    }

    public static boolean isSystemApp(PackageInfo packageInfo){
        if(packageInfo==null){
            return false;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if(applicationInfo==null){
            return false;
        }
        // Updated system apps count as system too, so flags with only FLAG_UPDATED_SYSTEM_APP set
        // still return true. A null packageInfo or applicationInfo counts as not system, so such
        // entries survive filtering.
        return (applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0 || (applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0;
    }

    /**
     * Uses exact equality on the package name, so a name that only starts with the fixed string is
     * not excluded.
     */
    public static boolean isSelf(PackageInfo packageInfo){
        if(packageInfo==null){
            return false;
        }
        String self = "com.obbedex.minigame";
        return packageInfo.packageName!=null && packageInfo.packageName.equals(self);
    }

}
