/*
 * Expandable-list adapter over a map from group key to a list of apps. setData takes key 0 as the
 * malicious apps and key 1 as the risk apps. Subclasses create and bind the views, while this
 * class recycles views through a tag-held AdapterHolder and maps positions to lists. When the
 * malicious list is empty, group position 0 is redirected to key 1 so the risk list appears first.
 * The two ResolveListener fields remove resolved apps from these lists and refresh the list.
 */
package com.cyroza.engine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cyroza.engine.AVLScanResultCallback;
import com.cyroza.engine.core.resolve.listener.ResolveListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class BaseGroupAdapter extends BaseExpandableListAdapter {
   protected Context context;
   /**
    * Null until setData runs; while it is null or empty, every lookup returns null or 0.
    */
   protected Map groups = null;
   protected List maliciousApps = null;
   protected List riskApps = null;
   protected AVLScanResultCallback scanResultListener;
   /**
    * Removes by risk type with no further check, while sysAppListener below first refuses system
    * apps.
    */
   protected final ResolveListener removeListener = new GroupRemoveListener(this);
   protected final ResolveListener sysAppListener = new GroupSysAppListener(this);

   public BaseGroupAdapter(Context context) {
      this.context = context;
   }

   /**
    * Reuses convertView and its tagged holder when one is given. Otherwise it builds a new view
    * and holder and tags the view with the holder, so the next recycle finds it.
    */
   private ItemHolder createHolder(View convertView) {
      ItemHolder itemHolder = new ItemHolder(this);
      View view = convertView;
      AdapterHolder holder;
      if(convertView == null) {
         view = this.createView();
         holder = this.createGroupHolder();
         view.setTag(holder);
      } else {
         holder = (AdapterHolder)convertView.getTag();
      }

      itemHolder.itemView = view;
      itemHolder.groupHolder = holder;
      return itemHolder;
   }

   protected abstract View bindChildView(int groupPosition, int childPosition, View view, AdapterHolder holder);

   protected abstract View bindGroupView(int groupPosition, View view, AdapterHolder holder);

   protected abstract AdapterHolder createGroupHolder();

   public final void setScanResultListener(AVLScanResultCallback callback) {
      this.scanResultListener = callback;
   }

   /**
    * groups must not be null here. The two lists are held by reference, so removals made through
    * maliciousApps or riskApps also change the lists inside the map.
    */
   public final void setData(Map groups) {
      this.groups = groups;
      this.maliciousApps = (List)groups.get(Integer.valueOf(0));
      this.riskApps = (List)groups.get(Integer.valueOf(1));
   }

   protected abstract View createView();

   public Object getChild(int groupPosition, int childPosition) {
      Object child;
      if(this.groups == null) {
         child = null;
      } else if(this.groups.isEmpty()) {
         child = null;
      } else {
         List list = (List)this.groups.get(Integer.valueOf(groupPosition));
         child = list == null?null:list.get(childPosition);
      }

      return child;
   }

   /**
    * The child id is just the position in its list, which fits hasStableIds returning false.
    */
   public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
   }

   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      ItemHolder itemHolder = this.createHolder(convertView);
      convertView = itemHolder.itemView;
      // Without malicious apps, the first group shows the risk list.
      if(groupPosition == 0 && this.maliciousApps.isEmpty()) {
         groupPosition = 1;
      }

      return this.bindChildView(groupPosition, childPosition, convertView, itemHolder.groupHolder);
   }

   /**
    * Uses the same position-0 redirect as getChildView. Example: with no malicious apps and 3 risk
    * apps, position 0 reports 3 children.
    */
   public int getChildrenCount(int groupPosition) {
      int count;
      if(this.groups == null) {
         count = 0;
      } else if(this.groups.isEmpty()) {
         count = 0;
      } else {
         if(groupPosition == 0 && this.maliciousApps.isEmpty()) {
            groupPosition = 1;
         }

         List list = (List)this.groups.get(Integer.valueOf(groupPosition));
         count = list == null?0:list.size();
      }

      return count;
   }

   public Object getGroup(int groupPosition) {
      Object group;
      if(this.groups == null) {
         group = null;
      } else if(this.groups.isEmpty()) {
         group = null;
      } else {
         // Unlike the other lookups, this one checks maliciousApps for null before testing whether
         // it is empty.
         if(groupPosition == 0 && this.maliciousApps != null && this.maliciousApps.isEmpty()) {
            groupPosition = 1;
         }

         List list = (List)this.groups.get(Integer.valueOf(groupPosition));
         // An empty list is reported as a null group rather than an empty one.
         group = list == null || list.isEmpty()?null:list;
      }

      return group;
   }

   /**
    * Counts only the map entries whose list is non-null and non-empty. Example: {0: [], 1: [a, b]}
    * gives 1 group, and position 0 is then redirected to key 1.
    */
   public int getGroupCount() {
      int count = 0;
      if(this.groups != null) {
         if(this.groups.isEmpty()) {
            count = 0;
         } else {
            Iterator iterator = this.groups.entrySet().iterator();

            // counted carries the running total into each pass, and count takes it plus one only
            // for a non-empty list.
            for(int counted = 0; iterator.hasNext(); counted = count) {
               Entry entry = (Entry)iterator.next();
               List apps = (List)entry.getValue();
               count = counted;
               if(apps != null) {
                  count = counted;
                  if(!apps.isEmpty()) {
                     count = counted + 1;
                  }
               }
            }
         }
      }

      return count;
   }

   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      ItemHolder itemHolder = this.createHolder(convertView);
      return this.bindGroupView(groupPosition, itemHolder.itemView, itemHolder.groupHolder);
   }

   /**
    * Ids are positions, so they shift whenever an app is removed.
    */
   public boolean hasStableIds() {
      return false;
   }

   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
   }

}
