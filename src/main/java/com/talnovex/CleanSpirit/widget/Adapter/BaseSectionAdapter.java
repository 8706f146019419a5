/*
 * Base for sectioned list adapters built on two parallel lists: group values for headers and, at
 * the same index, a list of child items for rows. Subclasses draw views in bindGroupView and
 * bindChildView. getSectionHeaderView and getItemView call them and then attach click or
 * long-click handlers to inner views whose ids are registered in three maps. Each handler receives
 * the row view, the inner view that was pressed, the positions and the bound value. The add and
 * remove methods change the lists and call notifyDataSetChanged after a change so the list
 * redraws.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Child list i belongs to group i. A group with no child list at its index counts as an empty
 * section.
 */
public abstract class BaseSectionAdapter<G, E> extends SectionedBaseAdapter {
    protected List<G> mGroupList;//渲染头部需要使用
    protected List<ArrayList<E>> mChildList;//用来渲染行内容的列表
    protected Context mContext;
    //是否是选择状态
    protected boolean mIsSelectStatus;
    protected LayoutInflater mInflater;
    /**
     * Pixel sizes worked out once in the constructor. This class does not read them again.
     */
    protected int mImagHigth;
    protected int mImageWidth;
    /**
     * Maps an inner view id to its header click handler. It stays null until the first setter
     * call, and registering the same id again replaces the older handler.
     */
    public Map<Integer, onInternalGroupClickListener> mGroupCanClickItem;
    public Map<Integer, onInternalChildClickListener> mChildCanClickItem;
    public Map<Integer, onInternalChildLongClickLister> mChildLongCanClickItem;

    /**
     * For headers, valuesMap is the group value of that section.
     */
    public interface onInternalGroupClickListener {
        public void onGroupClickListener(
                View itemV, View inView, Integer groupPosition,
                Object valuesMap);
    }

    /**
     * For rows, valuesMap is the child item at the given positions.
     */
    public interface onInternalChildClickListener {
        public void onChildClickListener(
                View itemV, View inView, Integer groupPosition,
                Integer childPosition, Object valuesMap);
    }

    public interface onInternalChildLongClickLister {
        public void onChildLongClickListener(
                View itemV, View inView, Integer groupPosition,
                Integer childPosition, Object valuesMap);
    }


    /**
     * Keeps the given lists themselves, not copies, so outside edits appear after the next
     * notifyDataSetChanged. The image height is 120dp in pixels; the width is a third of the
     * screen width passed through dip2px.
     */
    public BaseSectionAdapter(Context context, List<G> group, List<ArrayList<E>> child) {
        mIsSelectStatus = false;
        this.mGroupList = group;
        this.mChildList = child;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mImagHigth = DensityUtil.dip2px(mContext, 120.0F);
        mImageWidth = DensityUtil.dip2px(mContext, ScreenUtils.getScreenWidth(mContext) / 3.0F);
    }

    public void setSelectStatus(boolean isSelectStatus) {
        mIsSelectStatus = isSelectStatus;
    }

    public List<ArrayList<E>> getChildList() {
        return this.mChildList;
    }

    public List<G> getGroupList() {
        return mGroupList;
    }


    /**
     * Unlike getCountForSection, this has no range check, so indices outside the lists throw.
     */
    public Object getItem(int section, int position) {
        return mChildList.get(section).get(position);
    }


    /**
     * Ids are positions within a section, so rows in different sections can share an id.
     * hasStableIds returns false for this reason.
     */
    public long getItemId(int section, int position) {
        return position;
    }


    public boolean hasStableIds() {
        return false;
    }


    public int getSectionCount() {
        return mGroupList.size();
    }


    public int getCountForSection(int section) {
        int size = 0;
        if (section < mChildList.size()) {
            size = mChildList.get(section).size();
        }
        return size;
    }

    /**
     * Adds an empty child list along with the group so that both lists stay the same length.
     */
    public void addSection(G group) {
        this.mGroupList.add(group);
        this.mChildList.add(new ArrayList<E>());
        notifyDataSetChanged();
    }

    /**
     * Removes by index. The child list is removed only if it exists, so a shorter child list
     * causes no error.
     */
    public void removeGroup(int groupPosition) {
        this.mGroupList.remove(groupPosition);
        if (groupPosition < this.mChildList.size()) {
            this.mChildList.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * A group index at or past the group count is ignored. A child list shorter than the group
     * list still throws from get.
     */
    public void addItem(int group, E child) {
        if (group < this.mGroupList.size()) {
            this.mChildList.get(group).add(child);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int group, int child) {
        if (group < this.mGroupList.size()) {
            // child is an int, so this removes by position, not by value.
            this.mChildList.get(group).remove(child);
            notifyDataSetChanged();
        }
    }


    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        // The subclass binds first; handlers are then attached only when the position maps to an
        // existing item.
        View itemV = bindChildView(section, position, convertView, parent);
        if (mChildList.size() > section) {
            if (mChildList.get(section).size() > position) {
                // Handlers are attached again on each bind, so a recycled row captures the current
                // positions and item rather than its old ones.
                addInternalChlidClickListener(itemV, section, position, this.mChildList.get(section).get(position));
                addInternalChlidLongClickListener(itemV, section, position, this.mChildList.get(section).get(position));
            }
        }
        return itemV;
    }

    /**
     * 子类的视图白板
     */
    protected abstract View bindChildView(int section, int position, View convertView, ViewGroup parent);


    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        View itemV = bindGroupView(section, convertView, parent);
        // Headers past the end of the group list are drawn without handlers.
        if (mGroupList.size() > section)
            addInternalGroupClickListener(itemV, section, mGroupList.get(section));
        return itemV;
    }

    /**
     * 子类的视图白板
     */
    protected abstract View bindGroupView(int section, View convertView, ViewGroup parent);

    /**
     * For each registered id, looks up that view inside the header. Ids not found in this layout,
     * or mapped to null, are skipped.
     */
    private void addInternalGroupClickListener(final View itemV,
                                               final Integer position, final Object valuesMap) {
        if (mGroupCanClickItem != null) {
            Iterator<Integer> inViewInItemViewId = mGroupCanClickItem.keySet().iterator();
            while (inViewInItemViewId.hasNext()) {
                Integer key = inViewInItemViewId.next();
                final View inView = itemV.findViewById(key);
                final onInternalGroupClickListener inviewListener = mGroupCanClickItem.get(key);
                if (inView != null && inviewListener != null) {
                    inView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            inviewListener.onGroupClickListener(itemV, v,
                                    position, valuesMap);
                        }
                    });
                }
            }
        }

    }

    /**
     * Same as the header version, but each handler also captures the child position and the child
     * item.
     */
    private void addInternalChlidClickListener(final View itemV,
                                               final Integer groupPosition, final Integer childPosition,
                                               final Object valuesMap) {
        if (mChildCanClickItem != null) {
            Iterator<Integer> inViewInItemViewId = mChildCanClickItem.keySet().iterator();
            while (inViewInItemViewId.hasNext()) {
                Integer key = inViewInItemViewId.next();
                final View inView = itemV.findViewById(key);
                final onInternalChildClickListener inviewListener = mChildCanClickItem.get(key);
                if (inView != null && inviewListener != null) {
                    inView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            inviewListener.onChildClickListener(itemV, v, groupPosition,
                                    childPosition, valuesMap);
                        }
                    });
                }
            }
        }

    }

    /**
     * Attaches long-press handlers in the same way as click handlers, using the third map.
     */
    private void addInternalChlidLongClickListener(final View itemV,
                                                   final Integer groupPosition, final Integer childPosition,
                                                   final Object valuesMap) {
        if (mChildLongCanClickItem != null) {
            Iterator<Integer> inViewInItemViewId = mChildLongCanClickItem.keySet().iterator();
            while (inViewInItemViewId.hasNext()) {
                Integer key = inViewInItemViewId.next();
                final View inView = itemV.findViewById(key);
                final onInternalChildLongClickLister inviewListener = mChildLongCanClickItem.get(key);
                if (inView != null && inviewListener != null) {
                    inView.setOnLongClickListener(new View.OnLongClickListener() {

                        public boolean onLongClick(View v) {
                            inviewListener.onChildLongClickListener(itemV, v, groupPosition,
                                    childPosition, valuesMap);
                            // Returning true marks the long press as handled, so Android does not
                            // also send a click for it.
                            return true;
                        }
                    });
                }
            }
        }

    }


    /**
     * Handlers reach only headers or rows bound after registration; views already on screen get
     * them when they are next bound.
     */
    public void setOnInGroupViewClickListener(Integer viewId, onInternalGroupClickListener onClickListener) {
        if (mGroupCanClickItem == null) {
            mGroupCanClickItem = new HashMap<>();
        }
        mGroupCanClickItem.put(viewId, onClickListener);
    }

    public void setOnInChildViewClickListener(Integer viewId, onInternalChildClickListener onClickListener) {
        if (mChildCanClickItem == null) {
            mChildCanClickItem = new HashMap<>();
        }
        mChildCanClickItem.put(viewId, onClickListener);
    }

    public void setOnInChildViewLongClickListener(Integer viewId, onInternalChildLongClickLister onLongClickListener) {
        if (mChildLongCanClickItem == null) {
            mChildLongCanClickItem = new HashMap<>();
        }
        mChildLongCanClickItem.put(viewId, onLongClickListener);
    }
}
