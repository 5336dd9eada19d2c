package com.quavora.jcloud.encyclopedia;

import com.quavora.jcloud.api.ApiClient;

public class EncyclopediaHistoryFragment extends EncyclopediaBaseFragment {

    /**
     * Loads the browsing history only; no banner request.
     */
    @Override
    protected void loadData() {
        ApiClient.getBaikeHistory(listCallback);
    }
}
