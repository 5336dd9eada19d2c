/*
 * Recommended tab, and the only tab that also fetches the banner: each load issues both requests,
 * whose responses arrive independently.
 */
package com.quavora.jcloud.encyclopedia;

import com.quavora.jcloud.api.ApiClient;

public class EncyclopediaRecommendFragment extends EncyclopediaBaseFragment {

    @Override
    protected void loadData() {
        ApiClient.getBaikeRecommend(listCallback);
        ApiClient.getBanner(bannerCallback);
    }

}
