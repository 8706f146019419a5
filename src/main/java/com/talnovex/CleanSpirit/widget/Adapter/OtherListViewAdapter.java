/*
 * Binds a two-level list of documents: FileType headers from mGroupList and OtherData rows from
 * mChildList, both handed to BaseSectionAdapter by the constructor. bindGroupView turns a header's
 * type into a label string. bindChildView gives each row an icon matching its type, its name, a
 * date built from its time field and a selection checkbox. Both methods return the view unchanged
 * when the index is outside the lists.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.FileType;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.widget.CustomMarqueeTextView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OtherListViewAdapter extends BaseSectionAdapter<FileType, OtherData> {

    public OtherListViewAdapter(Context context, List<FileType> group, ArrayList<ArrayList<OtherData>> child) {
        super(context, group, child);
    }

    @Override
    protected View bindGroupView(int section, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.other_list_groud_layout, null);
        }
        if (mGroupList.size() > section) {
            FileType data = mGroupList.get(section);
            TextView dateTextView = ViewHolder.get(view, R.id.other_file_type);
            // Indexing values() by data.type's own ordinal yields data.type itself. A type outside
            // the four cases sets no text, so a recycled header keeps its previous label.
            switch (FileType.Type.values()[data.type.ordinal()]) {
                case DOC:
                    dateTextView.setText(mContext.getString(R.string.wrord_file));
                    break;
                case PPT:
                    dateTextView.setText(mContext.getString(R.string.ppt_file));
                    break;
                case XLS:
                    dateTextView.setText(mContext.getString(R.string.xls_file));
                    break;
                case PDF:
                    dateTextView.setText(mContext.getString(R.string.pdf_file));
                    break;
            }
        }
        return view;
    }

    @Override
    protected View bindChildView(int section, int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.other_list_child_layout, null);
        }
        // Both the section and the position are range-checked before any lookup, so an index past
        // either list returns the view as it was.
        if (mChildList.size() > section && mChildList.get(section).size() > position) {
            OtherData data = getChildList().get(section).get(position);
            ImageView imageView = ViewHolder.get(view, R.id.file_icon);
            // Here type is an int used directly as an index into Type.values(); a value below zero
            // or past the last constant throws ArrayIndexOutOfBoundsException.
            switch (FileType.Type.values()[data.type]) {
                case DOC:
                    imageView.setBackgroundResource(R.mipmap.doc_icon);
                    break;
                case PPT:
                    imageView.setBackgroundResource(R.mipmap.ppt_icon);
                    break;
                case XLS:
                    imageView.setBackgroundResource(R.mipmap.xls_icon);
                    break;
                case PDF:
                    imageView.setBackgroundResource(R.mipmap.pdf_icon);
                    break;
            }

            CustomMarqueeTextView textView = ViewHolder.get(view, R.id.title);
            textView.setText(data.name);
            TextView dateTextView = ViewHolder.get(view, R.id.date);
            // Splits the number into three fields with no offset: a time of 51203 shows as 5/12/3
            // (51203/10000 = 5, 1203/100 = 12, 51203%100 = 3).
            dateTextView.setText(data.time / 10000 + "/" + data.time % 10000 / 100 + "/" + data.time % 100);

            CheckBox cb = ViewHolder.get(view, R.id.other_select_cover);
            // Visibility follows the inherited selection mode and the checked state mirrors the
            // item; both are reset on every bind because views are reused.
            if (mIsSelectStatus) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            if (data.isSelect()) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
        return view;
    }

}
