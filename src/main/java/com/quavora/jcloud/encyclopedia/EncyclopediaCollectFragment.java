/*
 * Favorites tab: each load fetches the user's saved entries into the shared list through
 * listCallback.
 */
package com.quavora.jcloud.encyclopedia;

import com.quavora.jcloud.api.ApiClient;

public class EncyclopediaCollectFragment extends EncyclopediaBaseFragment {

    @Override
    protected void loadData() {
        ApiClient.getBaikeFavorites(listCallback);
    }
}
