package com.rallerel.rallerel.shadows;

import android.app.SearchManager;
import android.app.SearchableInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's search service answers the global-search list with null, where a device answers
 * with the searchables it has; this answers with none (Home's search view reads the list).
 */
@Implements(SearchManager.class)
public class GlobalSearchablesShadow extends ShadowSearchManager {

    @Implementation
    protected List<SearchableInfo> getSearchablesInGlobalSearch() {
        return new ArrayList<>();
    }
}
