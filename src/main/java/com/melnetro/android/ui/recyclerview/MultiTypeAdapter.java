/*
 * Shows a list of mixed objects and chooses, for each item, a template that creates and binds its
 * views. Templates are numbered as view types 1, 2, 3 in list order. They are found by data type
 * when an item's view type is requested. When binding, recycling, handling clicks or reporting
 * scroll state, they are found by a tag placed on each created item view. An item's data type is
 * the value from IAdapterData if the item implements it, otherwise its class.
 */
package com.melnetro.android.ui.recyclerview;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTypeAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Keyed by getDataType or by an item's exact class, so an instance of a subclass does not
     * match a template registered for its parent class.
     */
    private final Map<Object, BaseTemplate<?, RecyclerView.ViewHolder>> mDataTypeTemplateMap;
    @SuppressLint("UseSparseArrays") private final Map<Integer, BaseTemplate<?, RecyclerView.ViewHolder>> mViewTypeTemplateMap;

    private List<Object> mDatas;
    private LayoutInflater mLayoutInflater;

    public MultiTypeAdapter(@NonNull List<BaseTemplate<?, RecyclerView.ViewHolder>> templates, List<?> datas) {
        mDataTypeTemplateMap = new HashMap<>();
        mViewTypeTemplateMap = new HashMap<>();

        // A non-null list is held directly, so a later setData without replace clears and refills
        // the caller's list.
        mDatas = datas == null ? new ArrayList<>() : (List<Object>) datas;
        int viewType = 1;
        for (BaseTemplate<?, RecyclerView.ViewHolder> template : templates) {
            template.mViewType = viewType++;
            template.mOwnerAdapter = this;
            // With DEBUG off, a duplicate data type is not rejected: the later template replaces
            // the earlier one in this map, while both keep entries in the view-type map.
            BaseTemplate oldTemplete = mDataTypeTemplateMap.put(template.getDataType(), template);
            if (DEBUG && oldTemplete != null) {
                throw new IllegalArgumentException(template.getDataType() + " has multiple templates.");
            }
            mViewTypeTemplateMap.put(template.mViewType, template);
        }
    }

    public MultiTypeAdapter(@NonNull List<BaseTemplate<?, RecyclerView.ViewHolder>> templates) {
        this(templates, null);
    }

    @Override
    @CallSuper
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every
        // template.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        final BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(viewType);
        // Type 0, which null items get, has no template, so an empty placeholder view is returned.
        if (template == null) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        final RecyclerView.ViewHolder vh = template.onCreateViewHolder(mLayoutInflater, parent, viewType);
        // Tagging the item view with its template lets later calls find the template from the
        // holder alone.
        vh.itemView.setTag(template);
        return vh;
    }

    @Override
    @CallSuper
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final View itemView = holder.itemView;
        if (itemView == null) {
            throw new IllegalStateException("item view is null, position = " + position);
        }
        final BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(itemView);
        final Object data = getItem(position);
        // Null items and views without a template tag are left unbound.
        if (template != null && data != null) {
            ((BaseTemplate) template).onBindViewHolder(holder, data, position);
        }
    }

    @Override
    @CallSuper
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data != null) {
            BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplateByData(data);
            return template.mViewType;
        }

        // An out-of-range position or a null item gets type 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(holder.itemView);
        if (template != null) {
            template.onViewRecycled(holder);
        }
    }

    @Override
    protected boolean dispatchOnItemLongClick(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(holder.itemView);
        if (template != null) {
            return template.onItemLongClick(this, holder, position) ||
                    super.dispatchOnItemLongClick(holder, position);
        }
        return super.dispatchOnItemLongClick(holder, position);
    }

    @Override
    protected boolean dispatchOnItemClick(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(holder.itemView);
        if (template != null) {
            // The template sees the click first; the base adapter's handling runs only if the
            // template returns false.
            return template.onItemClick(this, holder, position) ||
                    super.dispatchOnItemClick(holder, position);
        }
        return super.dispatchOnItemClick(holder, position);
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Walks only the children currently attached to the RecyclerView and passes the new state,
        // with the holder, to each child's template.
        final int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            BaseTemplate<?, RecyclerView.ViewHolder> template = getTemplate(child);
            if (template != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder != null) {
                    template.onScrollStateChanged(holder, newState);
                }
            }
        }
    }

    public interface IAdapterData<T> {
        /**
         * 根据返回值，选择对应的Template
         */
        T getDataType();
    }

    /**
     * Out-of-range positions give null; the cast to T is unchecked, so a wrong type shows up as a
     * ClassCastException at the caller.
     */
    public <T> T getItem(int position) {
        return (position >= 0 && position < mDatas.size()) ? (T) mDatas.get(position) : null;
    }

    public void setData(@NonNull List<?> datas) {
        setData(datas, false);
    }

    /**
     * With replace, the caller's list becomes the backing list and later edits to it show after
     * the next notify. Without replace, the items are copied first because datas may be the
     * backing list itself, and clearing it before addAll would leave it empty.
     */
    public void setData(@NonNull List<?> datas, boolean replace) {
        if (replace) {
            mDatas = (List<Object>) datas;
        } else {
            List<?> items = new ArrayList<>(datas);
            mDatas.clear();
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public <T> List<T> getData() {
        return (List<T>) mDatas;
    }

    private BaseTemplate<?, RecyclerView.ViewHolder> getTemplate(final int viewType) {
        return mViewTypeTemplateMap.get(viewType);
    }

    @SuppressWarnings("unchecked")
    private BaseTemplate<?, RecyclerView.ViewHolder> getTemplateByData(@NonNull Object data) {
        Object itemType;
        if (data instanceof IAdapterData) {
            itemType = ((IAdapterData<Object>) data).getDataType();
        } else {
            itemType = data.getClass();
        }
        return mDataTypeTemplateMap.get(itemType);
    }

    @SuppressWarnings("unchecked")
    private BaseTemplate<?, RecyclerView.ViewHolder> getTemplate(final View itemView) {
        Object tem = null;
        if (itemView != null) {
            tem = itemView.getTag();
        }
        if (tem instanceof BaseTemplate) {
            tem = (BaseTemplate<?, RecyclerView.ViewHolder>) tem;
        } else {
            tem = null;
        }
        return (BaseTemplate<?, RecyclerView.ViewHolder>) tem;
    }
}
