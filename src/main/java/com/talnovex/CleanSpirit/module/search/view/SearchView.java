/*
 * Callback contract a search screen implements to receive search result lists and progress values.
 */
package com.talnovex.CleanSpirit.module.search.view;

import com.talnovex.CleanSpirit.module.search.bean.SearchBean;

import java.util.List;

public interface SearchView {
    void onSearch(List<SearchBean> result);
    void onProgress(int what);
}
