/*
 * Keeps a private list of items for a drag-and-drop adapter. setDatas fills the list, and the
 * getters read it by position. swap moves an item to a new index. The dragged position is stored
 * for callers to read. update tells attached views to redraw.
 */
package com.melnetro.android.ui.dragdrop.ui;

import android.widget.BaseAdapter;

import com.melnetro.android.ui.dragdrop.IDragAdapter;

import java.util.ArrayList;

public abstract class AbsDragAdapter<T> extends BaseAdapter implements IDragAdapter{
    private int mDraggedPosition = -1;
    private ArrayList<T> mDatas = new ArrayList<T>();
    
    /**
     * Replaces the held items with a copy of the given list's contents; a null argument leaves the
     * current items unchanged.
     */
    public void setDatas(ArrayList<T> datas){
        if(datas != null){
            mDatas.clear();
            mDatas.addAll(datas);
        }
    }
    
    /**
     * Returns null for an out-of-range position instead of throwing, unlike getItem.
     */
    public T getData(int pos){
        T obj = null;
        if(pos >= 0 && pos < mDatas.size()){
            obj = mDatas.get(pos);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    private boolean checkValid(int statePos,int endPos){
        final int count = mDatas.size();
        return (count > 0) && (statePos >= 0) 
                && (statePos < count) && (endPos >= 0)
                && (endPos < count);
    }
    
    /**
     * Moves rather than exchanges: with A,B,C,D, swap(0,2) gives B,C,A,D. Invalid indices do
     * nothing, and no redraw is triggered here.
     */
    public void swap(int statePos, int endPos){
        if(checkValid(statePos,endPos)){
            T obj = mDatas.get(statePos);
            mDatas.remove(statePos);
            mDatas.add(endPos,obj);
        }
    }
    
    @Override
    public void setDraggedPositioin(int position){
        mDraggedPosition = position;
    }
    
    @Override
    public void update(){
        this.notifyDataSetChanged();
    }
    
    public int getDraggedPosition(){
        return mDraggedPosition;
    }
}
