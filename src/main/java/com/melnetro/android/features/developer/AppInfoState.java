/*
 * Developer info page that fills a ListView with title and content rows describing the build,
 * install channel, user ids and device, and lets each row be opened or copied. onCreateView builds
 * the list and wires click and long-click handlers that read rows back through
 * DeveloperAdapter.getItemAt. It then fills the adapter with initData before attaching it. Every
 * value is gathered once, when the view is created, and never refreshed. isProguard inspects this
 * class's own method names by reflection to report whether they were renamed at build time.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.VersionSettings;
import com.melnetro.android.app.config.ConfigProperties;
import com.melnetro.android.core.account.AccountActions;
import com.melnetro.android.core.network.config.NetworkParams;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;
import com.melnetro.android.utils.ArrayUtils;
import com.melnetro.android.utils.ClipboardManagerCompat;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.NetworkUtils;
import com.melnetro.android.utils.PhoneNumberUtils;
import com.melnetro.android.utils.StringUtils;
import com.melnetro.android.utils.ToastUtils;
import com.melnetro.android.utils.device.CPUInfo;

import java.lang.reflect.Method;

public class AppInfoState extends ActionBarState {
    private Context mContext;

    /**
     * Created in onCreateView. The list listeners read it only when a row is tapped, so it is
     * already set by then.
     */
    private DeveloperAdapter mAdapter;

    @Override
    public View createView(ViewGroup container, Bundle savedState) {
        // The mode is chosen before the base class creates the view.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(container, savedState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveState) {
        mContext = getContext();
        Resources res = mContext.getResources();
        ListView listView = new ListView(mContext);
        // Divider colour, divider thickness and row selector all come from shared common
        // resources.
        listView.setDivider(new ColorDrawable(res.getColor(R.color.common_line)));
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(res.getDrawable(R.drawable.bg_common_item_selector));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAt returns null for any position outside the adapter's range, hence the
                // check.
                DeveloperAdapter.Item item = mAdapter.getItemAt(position);
                if (item != null) {
                    // The title goes through StringUtils.optVal, with the debug-menu string as its
                    // alternative. The message is the raw content, and the only button dismisses
                    // the dialog.
                    new AlertDialog.Builder(mContext).setTitle(StringUtils.optVal(item.title, mContext.getResources().getString(R.string.bookshelf_menu_debug)))
                            .setMessage(item.content)
                            .setPositiveButton(R.string.got_it, null).show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true only when something was copied, so a long press on a row with empty
                // content is left unconsumed.
                boolean isConsume = false;
                DeveloperAdapter.Item item = mAdapter.getItemAt(position);
                if (item != null) {
                    String text = item.content;
                    if (!TextUtils.isEmpty(text)) {
                        ClipboardManagerCompat clipboard = ClipboardManagerCompat.newInstance(getContext());
                        clipboard.setText(text);
                        ToastUtils.showToast("复制成功");
                        isConsume = true;
                    }
                }
                return isConsume;
            }
        });
        // The adapter is filled by initData before setAdapter, so the list's first layout already
        // sees every row.
        mAdapter = new DeveloperAdapter(mContext);
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        return listView;
    }

    private void initData(DeveloperAdapter adapter) {
        String packageName = mContext.getPackageName();
        adapter.add(new DeveloperAdapter.Item("应用包名", packageName));
        adapter.add(new DeveloperAdapter.Item("版本信息", "1.2.0"));
        adapter.add(new DeveloperAdapter.Item("版本代码", "1200 (version code)"));
        // Splitting on underscores gives three parts: a build number, the commit id and the build
        // time. The first part is unused. With fewer than three parts, both rows show empty
        // strings.
        String buildInfo = "1009_5b106d5c23d50846b23eb2274db6746afb6f0e03_2018-11-28 17:16:56";
        String commitId = "";
        String buildTime = "";
        String[] buildInfoArray = buildInfo.split("_");
        if (ArrayUtils.length(buildInfoArray) >= 3) {
            commitId = buildInfoArray[1];
            buildTime = buildInfoArray[2];
        }
        adapter.add(new DeveloperAdapter.Item("Debuggable", String.valueOf(false)));
        adapter.add(new DeveloperAdapter.Item("PICKING_ID", String.valueOf(0)));
        adapter.add(new DeveloperAdapter.Item("CommitId", commitId));
        adapter.add(new DeveloperAdapter.Item("构建时间", buildTime));
        // See isProguard for how this flag is derived.
        adapter.add(new DeveloperAdapter.Item("代码混淆", String.valueOf(isProguard())));
        adapter.add(new DeveloperAdapter.Item("发布包", String.valueOf(ConfigProperties.isReleaseSwitchOn())));
        NetworkParams params = NetworkParams.getInstance();
        adapter.add(new DeveloperAdapter.Item("渠道号", params.getChannel()));
        adapter.add(new DeveloperAdapter.Item("首次安装渠道号", params.getOriginChannel()));
        adapter.add(new DeveloperAdapter.Item("新装用户", String.valueOf(VersionSettings.getInstance().isFreshInstall())));
        // Reads the package's manifest meta-data. The channel row is added only when that bundle
        // has entries, and any failure, such as a package lookup error, simply leaves the row out.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            if (meta != null && !meta.isEmpty()) {
                adapter.add(new DeveloperAdapter.Item("友盟渠道号", StringUtils.optVal(meta.getString("UMENG_CHANNEL"), "")));
            }
        } catch (Throwable e) {}
        adapter.add(new DeveloperAdapter.Item("UID", AccountActions.getUserId()));
        adapter.add(new DeveloperAdapter.Item("UTDID", params.getUtdId()));
        adapter.add(new DeveloperAdapter.Item("IMEI", params.getImei()));
        adapter.add(new DeveloperAdapter.Item("屏幕像素", params.getScreenSize()));
        // Density in dpi, followed by a note that 160 is the baseline.
        adapter.add(new DeveloperAdapter.Item("屏幕密度", String.valueOf(DensityUtils.getDensityDpi(mContext)) + "    (标准为160)"));
        adapter.add(new DeveloperAdapter.Item("SDK版本", String.valueOf(Build.VERSION.SDK_INT)));
        adapter.add(new DeveloperAdapter.Item("系统版本", params.getOsVersion()));
        adapter.add(new DeveloperAdapter.Item("制造厂商", params.getManufacturer()));
        adapter.add(new DeveloperAdapter.Item("手机型号", params.getModel()));
        adapter.add(new DeveloperAdapter.Item("UserAgent", params.getUserAgent()));
        String useInfo = PhoneNumberUtils.getPhoneNumber(mContext);
        adapter.add(new DeveloperAdapter.Item("本机号码", StringUtils.optVal(useInfo, "")));
        String ipAddress = NetworkUtils.getIpAddress();
        adapter.add(new DeveloperAdapter.Item("IP 地址", ipAddress));
        CPUInfo cpuInfo = CPUInfo.getSystemCPUInfo();
        // Processor and features are joined with CRLF so the dialog shows them on separate lines.
        adapter.add(new DeveloperAdapter.Item("CPU 信息", "Processor = " + cpuInfo.processor + "\r\nFeatures = " + cpuInfo.features));
    }

    /**
     * Searches this class's declared methods for one still named isProguard. A match means names
     * were kept, so the result is false. If build-time renaming changed the name, nothing matches
     * and the result is true. Renaming this method in source would also flip the result, because
     * the literal would no longer match.
     */
    private boolean isProguard() {
        boolean isProguard = true;
        Class clazz = this.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (TextUtils.equals(method.getName(), "isProguard")) {
                isProguard = false;
                break;
            }
        }
        return isProguard;
    }
}
