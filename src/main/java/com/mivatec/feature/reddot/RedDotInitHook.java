/*
 * Registers red-dot nodes when the red-dot manager initialises, and links account switches to
 * red-dot environment changes. onInit adds a "group_mine" group holding a "score_mall" flag node,
 * then adds the buy-book node. It then subscribes an account listener, which is built only once
 * per hook instance. getHookCreator returns a creator keyed by the hook interface, so the service
 * manager can obtain this hook.
 */
package com.mivatec.feature.reddot;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetro.android.core.account.Account;
import com.melnetro.android.core.account.AccountManagerHolder;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.ui.reddot.FlagRedDotNode;
import com.melnetro.android.ui.reddot.RedDotExternalEnvType;
import com.melnetro.android.ui.reddot.RedDotManager;
import com.melnetro.android.ui.reddot.RedDotNodeGroup;
import com.melnetro.android.utils.AppServiceManager;

public class RedDotInitHook implements RedDotManager.IHook {

    private OnAccountStatusChangedListener accountListener;

    @Override
    public void onInit(RedDotManager redDotManager) {
        // 全局节点
        RedDotNodeGroup group = new RedDotNodeGroup("group_mine");
        group.addNode(new FlagRedDotNode("score_mall"));
        redDotManager.addNode(group);

        redDotManager.addNode(new BuyBookRedDotNode());

        // 账号uid发生变化时，通知红点外部环境变化
        if (accountListener == null) {
            accountListener = new OnAccountStatusChangedListener() {
                @Override
                public void onAccountChanged(@NonNull Account oldAccount, @NonNull Account newAccount) {
                    if (!TextUtils.equals(oldAccount.uid, newAccount.uid)) {
                        // Only a real uid change sends the notice. An account update that keeps
                        // the same uid sends nothing, and neither do two null uids, because
                        // TextUtils.equals treats them as equal.
                        RedDotManager.getInstance().notifyExternalEnvChanged(new RedDotExternalEnvType(2));
                    }
                }
            };
        }
        AccountManagerHolder.getInstance().addAccountStatusListener(accountListener);
    }

    public static AppServiceManager.Creator<RedDotManager.IHook> getHookCreator() {
        // create forwards to createHook, which ignores its arguments and returns a new
        // RedDotInitHook.
        return new AppServiceManager.SingletonCreator() {
            @Override
            public Object create(Object[] args) {
                return createHook(args);
            }

            public RedDotManager.IHook createHook(Object... args) {
                return new RedDotInitHook();
            }

            @Override
            public Class<RedDotManager.IHook> getKey() {
                return RedDotManager.IHook.class;
            }
        };
    }


}
