package com.galsario.remote.feature;

import androidx.lifecycle.LiveData;

import com.galsario.remote.bean.subscription.Subscription;

import java.util.Collection;
import java.util.List;

/**
 * Per-user persistence of subscriptions. Loading returns LiveData so the result can arrive later;
 * the view model treats a null LiveData as nothing stored.
 */
public interface FeatureStore {

    /**
     * Save the subscriptions for a specific user.
     * <p>
     *
     * @param userId        the specific user id
     * @param subscriptions all subscriptions
     */
    void saveFeatures(String userId, Collection<Subscription> subscriptions);

    /**
     * Load the subscriptions for a specific user.
     * <p>
     *
     * @param userId the specific user id
     * @return all subscriptions of the specific user
     */
    LiveData<List<Subscription>> loadFeatures(String userId);

}
