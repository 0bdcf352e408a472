/*
 * Builds launcher broadcasts that install, remove and re-target home-screen shortcuts, and queries
 * a launcher's favorites content provider to tell whether a shortcut already exists. The add and
 * remove methods wrap a target Intent inside an INSTALL_SHORTCUT or UNINSTALL_SHORTCUT broadcast
 * with name and icon extras; the target is usually made by buildIntent for a component of the
 * caller's own package. The existence checks query a favorites URI. That URI comes either from the
 * launcher-version fallback in getShortcutUri or from a provider authority found by scanning
 * installed packages, which is cached in mBufferedValue. updateShortCut first looks up a row's _id
 * and then rewrites that row's intent column.
 */
package com.melnetro.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

public final class ShortcutUtils {

    private ShortcutUtils() {
    }

    /**
     * Broadcast action for installing a shortcut; the removal methods use the matching
     * UNINSTALL_SHORTCUT action instead.
     */
    private static final String SHORT_CUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String COLUMN_NAME_TITLE = "title";
    private static final String COLUMN_NAME_INTENT = "intent";
    private static final String COLUMN_NAME_ID = "_id";

    /**
     * Cache of the launcher settings authority found by the permission scan, shared by all calls.
     * An empty string means nothing has been found yet, so the scan runs again on each call until
     * one succeeds.
     */
    private static String mBufferedValue = "";


    /**
     * 创建一个activity的快捷方式
     *
     * @param activity
     * @param strResId
     * @param iconId
     * @param flag
     */
    public static void addShortcut(final Activity activity, final int strResId, final int iconId, final int flag) {
        // Targets the calling activity's own class with ACTION_MAIN and no data; CATEGORY_LAUNCHER
        // is added by the overload it delegates to.
        addShortcut(activity, strResId, iconId, Intent.ACTION_MAIN, activity.getClass().getName(), null, null, flag);
    }

    public static void addShortcut(final Activity activity, final int strResId, final int iconId, final int flag, final Bundle extras) {
        addShortcut(activity, strResId, iconId, Intent.ACTION_MAIN, activity.getClass().getName(), extras, null, flag);
    }

    public static void addShortcut(final Context context, final int strResId, final int iconId, final String action, final String cName, final Bundle extras, final Uri data, final int flag) {
        // Supplies CATEGORY_LAUNCHER so the target intent has the shape of the app's launcher
        // entry.
        addShortcut(context, strResId, iconId, action, Intent.CATEGORY_LAUNCHER, cName, extras, data, flag);
    }

    public static void addShortcut(final Context context, final int strResId, final int iconId, final String action, final String category, final String cName, final Bundle extras, final Uri data, final int flag) {
        final Intent shortcut = new Intent(SHORT_CUT_ACTION);
        // The label is read from a string resource here, while the Bitmap overload takes the name
        // as plain text.
        String applicationName = context.getString(strResId);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName);
        // Asks the launcher not to add a second shortcut with the same name; this icon-resource
        // path runs no existence query of its own.
        shortcut.putExtra("duplicate", false);

        final Intent targetIntent = buildIntent(action, context.getPackageName(), cName, extras, data, flag);

        // A null or empty category leaves the target intent with no category at all.
        if (!TextUtils.isEmpty(category)) {
            targetIntent.addCategory(category);
        }

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

        // The icon is sent as a resource reference in the caller's package rather than as pixels.
        final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, iconId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        context.sendBroadcast(shortcut);
    }

    public static void addShortcut(final Context context, final String applicationName, final Bitmap iconBitmap, final String action, final String cName, final Bundle extras, final Uri data, final int flag) {
        // Skips the broadcast when hasShortCut reports a match. That check also returns true for
        // an empty name, a null context or a failed query, so nothing is sent in those cases
        // either.
        if (hasShortCut(context, applicationName)) {
            return;
        }

        final Intent shortcut = new Intent(SHORT_CUT_ACTION);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName);
        shortcut.putExtra("duplicate", false);

        final Intent targetIntent = buildIntent(action, context.getPackageName(), cName, extras, data, flag);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

        // The bitmap travels inside the broadcast extras, unlike the resource-icon overload.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        context.sendBroadcast(shortcut);
    }

    /**
     * Builds an explicit Intent for component pName/cName. Each optional part is applied only when
     * set, so flag 0, null extras and null data leave the intent bare. deleteLightAppShortcut
     * rebuilds its target through here from the same arguments that were used to add the shortcut.
     */
    public static Intent buildIntent(final String action, final String pName, final String cName, final Bundle extras, final Uri data, final int flag) {
        final ComponentName comp = new ComponentName(pName, cName);
        final Intent i = new Intent(action).setComponent(comp);

        if (flag != 0) {
            i.addFlags(flag);
        }

        if (extras != null) {
            i.putExtras(extras);
        }

        if (data != null) {
            i.setData(data);
        }

        return i;
    }

    /**
     * Checks for a shortcut titled shorcutName whose intent points into the caller's own package,
     * trimming both strings first; a null context counts as present.
     */
    public static boolean hasShortcut(final Context context, final String shorcutName) {
        if (context == null) {
            return true;
        }

        // A null name passes through as null, and the next overload's empty check turns it into a
        // true result.
        return hasShortcut(context, (shorcutName == null ? null : shorcutName.trim()), (context.getPackageName() == null ? null : context.getPackageName().trim()));
    }

    /**
     * Treats missing input as already present, so callers skip adding. Otherwise it queries the
     * favorites URI chosen by launcher version.
     */
    public static boolean hasShortcut(final Context context, final String shortcutName, final String packageName) {
        if (context == null || TextUtils.isEmpty(shortcutName) || TextUtils.isEmpty(packageName)) {
            return true;
        }

        final Uri uri = getShortcutUri();
        return hasShortcut(context, shortcutName, packageName, uri);
    }

    /**
     * Returns true when a favorites row with this exact title has an intent string containing
     * packageName. No row, a missing intent column or any exception gives false. Example:
     * packageName a.b matches an intent string holding a.b/.Main, and also one holding a.bc, since
     * only substring containment is tested.
     */
    private static boolean hasShortcut(final Context context, final String shortcutName, final String packageName, final Uri uri) {
        if (context == null || TextUtils.isEmpty(shortcutName) || TextUtils.isEmpty(packageName) || uri == null) {
            return true;
        }

        boolean result = false;

        Cursor c = null;

        try {
            // Only the title and intent columns are fetched, and the title is bound as a selection
            // argument.
            c = context.getContentResolver().query(uri, new String[]{COLUMN_NAME_TITLE, COLUMN_NAME_INTENT}, "title=?", new String[]{shortcutName}, null);

            if (c != null && c.moveToFirst()) {
                final int idx = c.getColumnIndex(COLUMN_NAME_INTENT);
                // getColumnIndex gives -1 when the provider's result lacks the intent column. The
                // early return still runs the finally block, so the cursor is closed.
                if (idx < 0 || idx >= c.getColumnCount()) {
                    return result;
                }

                do {
                    final String intent = c.getString(idx);

                    if (intent != null && intent.contains(packageName)) {
                        result = true;
                        break;
                    }

                } while (c.moveToNext());
            }
        } catch (final Exception ex) {
            // A SecurityException or any other query failure counts as no shortcut.
            result = false;
        } finally {
            Utility.closeSafely(c);
        }

        return result;
    }

    /**
     * Returns the cached authority, filling the cache first when it is empty; an empty result
     * makes the caller fall back to a lookup by launcher package.
     */
    private static String getAuthorityFromPermissionDefault(final Context mContext) {
        if (TextUtils.isEmpty(mBufferedValue)) {
            // The scan first looks for the stock launcher read permission. When this stays empty,
            // isShortcutExist retries with a permission name derived from the current home
            // package.
            mBufferedValue = getAuthorityFromPermission(mContext, "com.android.launcher.permission.READ_SETTINGS");
        }
        return mBufferedValue;
    }

    /**
     * Resolves the default HOME activity and returns its package. It returns null when nothing
     * resolves, or when resolution lands on the android package, which is what is returned when no
     * default home has been chosen.
     */
    private static String getCurrentLauncherPackageName(final Context mContext) {
        final Intent mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = mContext.getPackageManager().resolveActivity(mIntent, 0);

        if (res == null || res.activityInfo == null || TextUtils.equals(res.activityInfo.packageName, "android")) {
            return null;
        } else {
            String realHome = res.activityInfo.packageName;
            // Any home package containing this prefix is replaced by one fixed launcher package
            // name.
            if (realHome.contains("com.google.android")) {
                realHome = "com.google.android.launcher";
            }
            return realHome;
        }
    }

    /**
     * Walks every installed package's providers and returns the authority of the first one that is
     * guarded by this permission for reading or writing and whose authority contains
     * .launcher.settings in any letter case. An empty permission, no match or any exception yields
     * an empty string. Example: authority x.launcher.settings qualifies, x.settings does not.
     */
    private static String getAuthorityFromPermission(final Context context, final String permission) {

        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        try {
            // GET_PROVIDERS is what fills PackageInfo.providers; without it that array stays null
            // and no authority could match.
            final List<PackageInfo> packInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);

            if (packInfoList == null) {
                return "";
            }

            for (final PackageInfo info : packInfoList) {
                final ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (final ProviderInfo provider : providers) {
                        if ((permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) && !TextUtils.isEmpty(provider.authority) && provider.authority.toLowerCase().contains(".launcher.settings")) {
                            return provider.authority;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Unlike hasShortcut, a null context gives false here. The favorites URI comes from a
     * discovered authority before the version fallback is tried. Any exception also gives false.
     */
    public static boolean isShortcutExist(final Context mContext, String shortcutName) {
        if (mContext == null) {
            return false;
        }

        shortcutName = shortcutName == null ? null : shortcutName.trim();
        final String packageName = mContext.getPackageName() == null ? null : mContext.getPackageName().trim();
        Cursor cursor = null;
        try {
            final StringBuilder uriStr = new StringBuilder();
            String authority = getAuthorityFromPermissionDefault(mContext);
            // When the cached scan found nothing, the permission name is derived from the current
            // home package; for example, home package p gives p.permission.READ_SETTINGS.
            if (authority == null || TextUtils.equals(authority.trim(), "")) {
                String pkgName = getCurrentLauncherPackageName(mContext);
                // Home packages containing this prefix are looked up under the stock launcher
                // permission name instead of their own.
                if (!TextUtils.isEmpty(pkgName) && pkgName.contains("com.sec.android.app")) {
                    pkgName = "com.android.launcher";
                }
                pkgName = pkgName + ".permission.READ_SETTINGS";
                authority = getAuthorityFromPermission(mContext, pkgName);
            }
            uriStr.append("content://");
            // If neither scan found an authority, this falls back to the same version-based
            // authority that getShortcutUri uses.
            if (TextUtils.isEmpty(authority)) {
                if (APIUtils.hasKitKat()) {
                    uriStr.append("com.android.launcher3.settings");
                } else if (APIUtils.hasFroyo() && APIUtils.lessKitKat()) {
                    uriStr.append("com.android.launcher2.settings");
                } else {
                    uriStr.append("com.android.launcher.settings");
                }
            } else {
                uriStr.append(authority);
            }
            uriStr.append("/favorites?notify=true");
            final Uri uri = Uri.parse(uriStr.toString());
            cursor = mContext.getContentResolver().query(uri, new String[]{COLUMN_NAME_TITLE, COLUMN_NAME_INTENT}, "title=?", new String[]{shortcutName}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            final int index = cursor.getColumnIndex(COLUMN_NAME_INTENT);
            if (index < 0 || index >= cursor.getColumnCount()) {
                return false;
            }

            do {
                final String intent = cursor.getString(index);
                // Substring match on the stored intent string, as in hasShortcut; packageName is
                // the caller's trimmed package name.
                if (intent != null && intent.contains(packageName)) {
                    return true;
                }
            } while (cursor.moveToNext());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A looser check than hasShortcut: any favorites row with this title counts, whatever package
     * its intent targets. A null context, an empty name or a failed query all give true, which
     * makes the Bitmap addShortcut skip its broadcast.
     */
    public static boolean hasShortCut(final Context context, final String strName) {
        if (context == null || TextUtils.isEmpty(strName)) {
            return true;
        }

        boolean ret = false;
        Cursor cursor = null;

        try {
            final Uri CONTENT_URI = getShortcutUri();
            final ContentResolver resolver = context.getContentResolver();

            // A null projection fetches every column, though only the row count is used.
            cursor = resolver.query(CONTENT_URI, null, "title=?",
                    new String[]{strName}, null);
            if (cursor != null) {
                ret = cursor.getCount() > 0;
            }

        } catch (final Exception e) {
            ret = true;
        } finally {
            Utility.closeSafely(cursor);
        }

        return ret;
    }

    /**
     * Picks the favorites authority by API level alone: launcher3 from KitKat on, launcher2 when
     * APIUtils reports Froyo up to below KitKat, and otherwise the original launcher authority.
     */
    private static Uri getShortcutUri() {
        String authority = "com.android.launcher.settings";
        if (APIUtils.hasKitKat()) {
            authority = "com.android.launcher3.settings";
        } else if (APIUtils.hasFroyo() && APIUtils.lessKitKat()) {
            authority = "com.android.launcher2.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");

        return CONTENT_URI;
    }

    /**
     * Removes the shortcut whose name and ACTION_MAIN launcher intent for the given component
     * match the ones used when it was added.
     */
    public static void deleteShortcutByName(final Context context, final String pckName, final String clsName, final String shortcutName) {
        // Mirrors the target made by the Activity overloads of addShortcut, but without any flags
        // or extras those overloads may have added.
        final Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 名字
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        final ComponentName comp = new ComponentName(pckName, clsName);
        // 快捷方式的动作
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp).addCategory(Intent.CATEGORY_LAUNCHER));

        context.sendBroadcast(addShortcutIntent);
    }

    /**
     * The caller supplies the exact target intent, so this can remove a shortcut that was added
     * with any action, data or extras.
     */
    public static void deleteShortcutByIntent(final Context context, final Intent targetIntent, final String shortcutName) {
        final Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

        context.sendBroadcast(shortcut);
    }

    public static void deleteLightAppShortcut(final Context context, final String applicationName, final String action, final String cName, final Bundle extras, final Uri data, final int flag) {
        final Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationName);

        // Rebuilds the target from the same arguments as the Bitmap addShortcut and, like that
        // overload, adds no category.
        final Intent targetIntent = buildIntent(action, context.getPackageName(), cName, extras, data, flag);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

        context.sendBroadcast(shortcut);
    }

    /**
     * 更新快捷方式Intent
     *
     * @param context
     * @param shortcutName
     * @param packageName
     * @param clsName
     * @param lFlags
     * @param pData
     * @param extras
     * @return 更新结果:0-更新失败;1:更新成功
     */
    public static int updateShortCut(final Context context, final String shortcutName, final String packageName, final String clsName, final int lFlags, final Uri pData, final Bundle extras) {
        // Uses only the version-based favorites URI, never the authority scan of isShortcutExist.
        final Uri uri = getShortcutUri();

        // Any missing argument returns 0 before the provider is touched.
        if (context == null || TextUtils.isEmpty(shortcutName) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(clsName) || uri == null) {
            return 0;
        }

        final Intent targetIntent = buildIntent(Intent.ACTION_MAIN, packageName, clsName, extras, pData, lFlags);

        final ContentValues contentValues = new ContentValues();
        // The new intent is stored in its toUri(0) string form, which is the form parseUri reads
        // below.
        contentValues.put(COLUMN_NAME_INTENT, targetIntent.toUri(0));

        long _id = -1L;
        Cursor c = null;
        try {
            // The LIKE filter narrows rows loosely; for example, %com.a% also matches com.ab, so
            // each row's component is checked exactly below.
            c = context.getContentResolver().query(uri, new String[]{COLUMN_NAME_ID, COLUMN_NAME_INTENT}, COLUMN_NAME_TITLE + " = ? AND intent like ?", new String[]{shortcutName, "%" + packageName + "%"}, null);
            if (c != null) {
                final int intentColumnIndex = c.getColumnIndex(COLUMN_NAME_INTENT);
                final int idColumnIndex = c.getColumnIndex(COLUMN_NAME_ID);
                if (intentColumnIndex >= 0 && idColumnIndex >= 0) {
                    // Starting before the first row, moveToNext visits every row.
                    while (c.moveToNext()) {
                        final String intentUri = c.getString(intentColumnIndex);
                        if (!TextUtils.isEmpty(intentUri)) {
                            Intent intent = null;
                            try {
                                // Rows whose intent cannot be parsed are skipped, and the search
                                // continues with the next row.
                                intent = Intent.parseUri(intentUri, 0);
                                if (intent == null) {
                                    continue;
                                }
                            } catch (final URISyntaxException e) {
                                e.printStackTrace();
                                continue;
                            }
                            final ComponentName component = intent.getComponent();
                            // Only the first row whose component package equals packageName
                            // exactly is kept; a row whose intent has no explicit component is
                            // skipped.
                            if (component != null && packageName.equals(component.getPackageName())) {
                                _id = c.getLong(idColumnIndex);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(c);
        }

        // With no matching row, 0 is returned without calling update.
        if (_id < 0) {
            return 0;
        }

        int num = 0;
        try {
            // The where clause embeds the numeric _id directly. The result is the row count that
            // update reports, e.g. 1 for one rewritten shortcut, and it stays 0 if update throws.
            num = context.getContentResolver().update(uri, contentValues, COLUMN_NAME_ID + " = " + _id, null);
        } catch (final Exception e1) {
        }
        return num;
    }
}
