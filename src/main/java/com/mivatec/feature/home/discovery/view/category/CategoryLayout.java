/*
 * Shows a three-column grid of nine cells built from one CategoryData. The first eight cells cycle
 * through pairs of book covers, and the ninth shows the book count with a see-all caption. setData
 * builds the cells and attaches the layout manager and adapter. playEntranceAnimation slides the
 * even positions and then the odd ones, at most once per 7720 ms. Any cell click reaches the
 * listener given to setOnClickListener, with the RecyclerView passed as the clicked view.
 */
package com.mivatec.feature.home.discovery.view.category;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.recyclerview.ExtendRecyclerView;
import com.melnetro.android.ui.recyclerview.OnItemClickListener;
import com.melnetro.android.ui.recyclerview.SpacesItemDecoration;
import com.melnetro.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格
 */

public class CategoryLayout extends RelativeLayout {

    private ExtendRecyclerView recyclerView;
    private CategoryAdapter adapter;
    private long lastAnimateTime = 0;
    private GridLayoutManager layoutManager;
    private OnClickListener clickListener;

    /**
     * Only positions 0 to 7 animate; position 8 is the label cell.
     */
    private static final int[] evenCellIndices = {0, 2, 4, 6};
    private static final int[] oddCellIndices = {1, 3, 5, 7};
    /**
     * Style for each grid position; position 8 gets 0, which makes it the label cell.
     */
    private static final int[] cellStyles = {3, 1, 2, 4, 3, 2, 1, 4, 0};

    public CategoryLayout(Context context) {
        this(context, null);
    }

    public CategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        recyclerView = new ExtendRecyclerView(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(recyclerView, params);

        adapter = new CategoryAdapter(context);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(adapter);
        int space = Utility.dip2px(context, 1.5f);
        itemDecoration.setSpaces(space, space, space, space);
        recyclerView.addItemDecoration(itemDecoration);

        // Created here but attached only in setData, together with the adapter.
        layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setClipChildren(true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
        adapter.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
            @Override
            public boolean onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView.ViewHolder holder, int position) {
                if (clickListener != null) {
                    clickListener.onClick(recyclerView);
                }
                return false;
            }
        });
    }

    /**
     * Without covers the call returns early and leaves any grid already shown unchanged.
     */
    public void setData(CategoryData categoryData) {
        if (categoryData == null ||
            categoryData.getBookCovers() == null ||
            categoryData.getBookCovers().isEmpty()) {
            return;
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter.setData(buildCells(categoryData));
        recyclerView.setAdapter(adapter);
    }

    private List<CategoryCell> buildCells(CategoryData categoryData) {
        List<CategoryCell> list = new ArrayList<>();
        if (categoryData == null) {
            return list;
        }
        List<String> covers = categoryData.getBookCovers();
        int covSize = covers == null ? 0 : covers.size();
        // Always builds exactly nine cells, whatever the number of covers.
        for (int i = 0; i < 9; i++) {
            CategoryCell cell = new CategoryCell();
            boolean isLastOne = i == 8;
            // Odd positions swap the grey pair, so neighbouring cells alternate shades.
            boolean isOrderIdx = i % 2 > 0;
            cell.setStyle(cellStyles[i]);
            // A missing "color" (fromJson gives "") leaves the cell transparent; a malformed
            // colour string still makes Color.parseColor throw.
            cell.setLeftColor(isLastOne ? parseCategoryColor(categoryData.getColor())
                    : isOrderIdx ?0xffe6e7e8 : 0xfff1f1f1); // 设置单双格子的背景颜色
            cell.setRightColor(isLastOne ? parseCategoryColor(categoryData.getColor())
                    : isOrderIdx ? 0xfff1f1f1 : 0xffe6e7e8);
            if (isLastOne) { // 最后一个格子，对应"查看全部"
                cell.setTitleText(String.valueOf(categoryData.getCount()));
                cell.setBottomText(getContext().getString(R.string.see_all));
            } else {
                if (covers != null && covSize > 0) { // 设置每个格子的前后图片
                    // Cell i takes covers 2i and 2i+1. With 5 covers, cell 0 gets 0 and 1, cell 1
                    // gets 2 and 3, cell 2 gets only a left image (4), and cells 3 to 7 get none.
                    int left = i * 2;
                    int right = i * 2 + 1;
                    if (covSize > left) {
                        cell.setLeftImageUrl(covers.get(left));
                    }
                    if (covSize > right) {
                        cell.setRightImageUrl(covers.get(right));
                    }
                }
            }
            list.add(cell);
        }
        return list;
    }

    private static int parseCategoryColor(String color) {
        if (color.isEmpty()) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(color);
    }

    public void playEntranceAnimation() {
        final long now = System.currentTimeMillis();
        // The absolute value also skips when the clock has moved backwards by less than 7720 ms.
        if (Math.abs(now - lastAnimateTime) < 7720) {
            return;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timestamp is recorded only when the even batch actually starts, 500 ms after
                // the call.
                lastAnimateTime = now;
                animateCells(evenCellIndices);
            }
        }, 500);

        // The odd batch starts 1.2 s after the even batch.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCells(oddCellIndices);
            }
        }, 1700);
    }

    private void animateCells(int[] indices) {
        int i = 0;
        for (CategoryCellView c : findCells(indices)) {
            if (c != null) {
                // Each cell in the batch gets 20 ms more delay, so positions 0, 2, 4 and 6 get 0,
                // 20, 40 and 60 ms. A position with no view still uses up its step.
                c.show(i*20);
            }
            i++;
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        cancelAnimations();
    }

    public void cancelAnimations() {
        // Only positions that currently have a laid-out view are cancelled.
        int childCount = adapter == null ? 0 : adapter.getItemCount();
        for (int i=0; i<childCount; i++) {
            CategoryCellView view = (CategoryCellView) layoutManager.findViewByPosition(i);
            if (view != null) {
                view.cancelSlide();
            }
        }
    }


    /**
     * Returns one entry per index, in the same order, with null where no view is laid out at that
     * position.
     */
    public List<CategoryCellView> findCells(int[] indices) {
        List<CategoryCellView> list = new ArrayList<>();
        for (int i = 0; i < indices.length; i++) {
            CategoryCellView view = (CategoryCellView) layoutManager.findViewByPosition(indices[i]);
            list.add(view);
        }
        return list;
    }
}
