/*
 * Keeps a group node's red-dot state as a summary of its children and never as its own data:
 * setNewCount and setNewFlag do nothing. evaluateGroupDataState walks mNodes, sums the counts of
 * number children, notes whether any flag child is set, and stores both. It reports whether either
 * value or the superclass's own evaluation changed. correctState then turns the stored values into
 * mHasNew.
 */
package com.melnetro.android.ui.reddot;

import android.support.annotation.NonNull;

import java.util.Iterator;

/**
 * 节点组，作为树节点
 * 仅统计
 */
public class RedDotNodeGroup extends BaseRedDotNodeGroup implements INumberRedDotNode, IFlagRedDotNode {

    private boolean mNewFlag;
    private int mChildNewCount;

    public RedDotNodeGroup(String key) {
        this(new Builder(key));
    }

    public RedDotNodeGroup(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Ignored on purpose: the count returned by getNewCount is only written by
     * evaluateGroupDataState.
     */
    @Override
    public void setNewCount(int newCount) {

    }

    @Override
    public int getNewCount() {
        return mChildNewCount;
    }

    @Override
    public void setNewFlag(boolean isNew, Object... args) {

    }

    @Override
    public boolean hasNewFlag() {
        return mNewFlag;
    }

    @Override
    public Object[] getExtras() {
        return null;
    }

    @Override
    protected boolean evaluateGroupDataState() {
        int currentCount = getNewCount();
        boolean currentFlag = hasNewFlag();

        int count = 0;
        boolean flag = false;

        // 统计子节点
        IRedDotNode childNode;

        for(Iterator<? extends IRedDotNode> it=mNodes.values().iterator(); it.hasNext();) {
            childNode = it.next();

            // A child that ignores its parent adds neither to the count nor to the flag.
            if(childNode.ignoreInParent()) {
                continue;
            }

            // 统计数字数量
            if(INumberRedDotNode.class.isInstance(childNode)) {
                count += ((INumberRedDotNode)childNode).getNewCount();
            }

            // 若flag未被标记，则继续标记
            if(!flag && IFlagRedDotNode.class.isInstance(childNode)) {
                flag = ((IFlagRedDotNode)childNode).hasNewFlag();
            }
        }

        boolean result = false;
        if(currentCount != count) {
            mChildNewCount = count;
            result = true;
        }
        if(currentFlag != flag) {
            mNewFlag = flag;
            result = true;
        }

        // 与父类比较状态
        result = super.evaluateGroupDataState() || result;
        return result;
    }

    @Override
    protected void correctState() {
        // 内部存在flag，或子节点出现新数字， 则表示有new
        mHasNew = mNewFlag || mChildNewCount > 0;
        super.correctState();
    }

    public static class Builder extends BaseRedDotNode.Builder {

        public Builder(String key) {
            super(key);
        }

        @Override
        public RedDotNodeGroup create() {
            return new RedDotNodeGroup(this);
        }
    }
}
