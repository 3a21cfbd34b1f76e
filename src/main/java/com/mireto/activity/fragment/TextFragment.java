/*
 * Lists text leads kept in a local table and refreshes them from the server on a pull gesture.
 * init sets up the list and shows the stored rows at once. A swipe calls getData, which posts the
 * text-lead request and parses the answer into TextLead objects. It then stamps each lead with the
 * email saved in preferences, stores it and reloads. On failure it logs, reloads the stored rows
 * and shows the reason. TextFragment_ assigns the adapter, database, preferences and params
 * builder before init runs.
 */
package com.mireto.activity.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mireto.activity.adapter.TextAdapter;
import com.mireto.activity.db.TextLeadDB;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.MobileNumberResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;

public class TextFragment extends BaseFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView text_rv;

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public TextFragment() {
        // Required empty public constructor
    }

    TextAdapter adapter;
    ParamsBuilder paramsBuilder;
    TextLeadDB textLeadDB;
    CPref_ pref;


    void init() {
        text_rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        text_rv.setAdapter(adapter);
        // Stored rows appear before any request, since nothing is fetched until the user swipes.
        loadData();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    public void getData() {
        new XMLApi()
                .withContext(getActivity())
                .requestParams(paramsBuilder.loadTextParams())
                .parser(new MobileNumberResponse("root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse xmlResponse) {
                        MobileNumberResponse response = (MobileNumberResponse) xmlResponse;

                        // The local table is emptied once the server has answered, so its rows
                        // replace the stored ones instead of being merged, and a failed request
                        // keeps them.
                        textLeadDB.clearTable();
                        // A null response or an empty list leaves the table empty after the clear
                        // above.
                        if (response != null) {
                            if (response.textLeadList.size() > 0) {
                                for (TextLead lead : response.textLeadList) {
                                    // Every stored lead is tied to the email saved in preferences.
                                    lead.username = pref.email().get();
                                    textLeadDB.insert(lead);
                                }
                            }
                        }

                        loadData();

                    }
                }).onFailure(new XMLApi.OnFailure() {
            @Override
            public void onFail(String reason) {
                AppLogger.log(" error while loading " + reason);
                // Reloading on failure also stops the refresh spinner.
                loadData();
                messageUtil.showToast(reason);
            }
        }).executePost();
    }

    private void loadData() {
        // Reloads the adapter's data before notifying the list. The view may already be destroyed
        // when a refresh's answer arrives, so the refresh layout is null-checked.
        adapter.find();
        adapter.notifyDataSetChanged();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }


}
