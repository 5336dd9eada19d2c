/*
 * Shows one category of search results, fed by the search activity through setData and emptied
 * through clearData. It keeps its own copy of the beans, so results set before its view exists are
 * shown when onCreateView creates the adapter.
 */
package com.quavora.jcloud.encyclopedia;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavora.jcloud.BaseFragment;
import com.quavora.jcloud.R;
import com.quavora.jcloud.common.bean.EncyclopediaBean;

import java.util.ArrayList;
import java.util.List;

public class EncyclopediaSearchListFragment extends BaseFragment {

    private RecyclerView recycler;
    private EncyclopediaAdapter adapter;
    private List<EncyclopediaBean> beans = new ArrayList<>();

    /**
     * Copies the given list rather than keeping the caller's instance. When there are more than 50
     * entries, only the last one is dropped: 51 becomes 50, but 60 becomes 59.
     */
    public void setData(List<EncyclopediaBean> data) {
        if (data != null) {
            // Before onCreateView the adapter is null, so setItems throws and is caught; by then
            // beans is already filled and appears once the view is built.
            try {
                beans.clear();
                beans.addAll(data);
                if (beans.size() > 50) {
                    beans.remove(beans.size() - 1);
                }
                adapter.setItems(beans);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearData() {
        try {
            beans.clear();
            // As in setData, calling this before the view exists still empties beans and ends in
            // the caught exception.
            adapter.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.encyclopedia_search_list_fragment, container, false);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        adapter = new EncyclopediaAdapter();
        recycler.setAdapter(adapter);

        // Shows any results that arrived before the view was created.
        adapter.setItems(beans);

        return rootView;
    }
}
