/*
 * Holds the current user's features in one process-wide SubscriptionRegistry, published through
 * LiveData. Callers set up the singleton with a store, a request builder and a user id.
 * fetchFeatures then runs a FeaturesTask, and onResponse publishes and saves the result.
 * updateFeatures does the same for JSON that arrives some other way, and observeUserFeatures
 * merges in subscriptions already saved in the store. When a store is set, the user id must be set
 * first, or saving and loading throw IllegalStateException.
 */
package com.galsario.remote.feature;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.task.FeaturesTask;
import com.galsario.remote.ApiRequest;
import com.galsario.remote.ApiResult;
import com.galsario.remote.bean.subscription.Subscription;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureViewModel extends ViewModel {
    private static final Logger log = LoggerFactory.getLogger("ST-Feature");

    /**
     * The constructor is private, so this one instance, made by getInstance, is shared by every
     * caller and lives outside any single screen.
     */
    private static FeatureViewModel instance;
    private FeatureStore store;
    private final MutableLiveData<SubscriptionRegistry> features;
    private ApiRequest.ApiRequestImpl.ApiRequestBuilder apiCallback;
    /**
     * Non-null while a fetch is running. fetchFeatures uses it to allow one request at a time, and
     * onResponse resets it.
     */
    private ApiRequest.ApiRequestImpl<FulongFeaturesJson> request;
    private String userId;

    private FeatureViewModel() {
        features = new MutableLiveData<>();
        // Starts with a registry, so clear, getCurrentFeatures and the merge in
        // observeUserFeatures never find a null value.
        features.setValue(new SubscriptionRegistry());
    }

    public static synchronized FeatureViewModel getInstance() {
        if (instance == null) {
            instance = new FeatureViewModel();
        }
        return instance;
    }

    public FeatureViewModel setStore(FeatureStore store) {
        this.store = store;
        return this;
    }

    public FeatureViewModel setCallback(ApiRequest.ApiRequestImpl.ApiRequestBuilder callback) {
        this.apiCallback = callback;
        return this;
    }

    /**
     * Empties the registry in place without posting, so observers are not told until the next
     * post.
     */
    public FeatureViewModel clear() {
        features.getValue().clear();
        return this;
    }

    public FeatureViewModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public synchronized LiveData<SubscriptionRegistry> fetchFeatures(FulongContext context) {
        if (context == null) return features;
        // While a fetch is already running, the same LiveData is returned and will receive that
        // fetch's result.
        if (request != null) return features;
        if (apiCallback == null) return features;

        final FeatureViewModel _this = this;
        request = apiCallback.build(new FeaturesTask(context));
        request.execute(result -> _this.onResponse(result));
        return features;
    }

    private void onResponse(ApiResult result) {
        final FeatureResult r = FeatureResult.fromResponse(result);
        // Only a result with kind 0, which fromResponse uses for success, replaces the value.
        // Failures leave the previous registry in place.
        if (r.kind == 0) {
            // A fetch posts a new registry object, whereas updateFeatures and observeUserFeatures
            // change the current one in place.
            features.postValue(r.catalog);
            if (store != null) {
                if (userId == null) {
                    throw new IllegalStateException("userId should not be null");
                }
                store.saveFeatures(userId, r.catalog.getSubscriptions());
            }
        }
        // Reset last, after publishing and saving, so the next fetchFeatures call can start a
        // request.
        request = null;
    }

    public synchronized void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Observable data of current user features.
     * When a store is set, the subscriptions of the current user are loaded from it once and
     * added to the current {@link SubscriptionRegistry}.
     *
     * @return The features LiveData
     */
    public LiveData<SubscriptionRegistry> observeUserFeatures() {
        if (store == null) return features;

        if (userId == null) {
            throw new IllegalStateException("userId should not be null");
        }
        final LiveData<List<Subscription>> source = store.loadFeatures(userId);
        if (source != null) {
            final SubscriptionRegistry registry = features.getValue();
            // observeForever needs no lifecycle owner, so the observer removes itself after the
            // first delivery. Each call therefore loads from the store once.
            source.observeForever(new Observer<List<Subscription>>() {
                @Override
                public void onChanged(List<Subscription> subscriptions) {
                    onSubscriptionsLoaded(subscriptions);
                }

                public void onSubscriptionsLoaded(List<Subscription> data) {
                    if (data != null) {
                        for (Subscription subscription : data) {
                            // Subscriptions are keyed by code, so a stored one replaces any entry
                            // already in the registry with the same code.
                            registry.putSubscription(subscription.getCode(), subscription);
                        }
                    }
                    source.removeObserver(this);
                    // Posts again the registry captured when observeUserFeatures was called, now
                    // with the stored subscriptions added.
                    features.postValue(registry);
                }
            });
        }
        return features;
    }

    /**
     * Return the LiveData associated with this ViewModel.
     *
     * @return the LiveData of features
     */
    public LiveData<SubscriptionRegistry> getFeatures() {
        return features;
    }

    /**
     * Return the current {@link SubscriptionRegistry} of this ViewModel.
     *
     * @return The current {@link SubscriptionRegistry}
     */
    public SubscriptionRegistry getCurrentFeatures() {
        return features.getValue();
    }

    /**
     * Override the features with the raw features and save the subscriptions to the store.
     *
     * @param rawFeatures The raw features received from response
     * @return The features LiveData
     */
    public LiveData<SubscriptionRegistry> updateFeatures(FulongFeaturesJson rawFeatures) {
        log.trace("");
        if (rawFeatures != null) {
            SubscriptionRegistry registry = features.getValue();
            List<Subscription> subscriptions = FeatureConverter.toFeatureInfos(rawFeatures);
            // Subscriptions can be null here when the JSON has no features. That null replaces the
            // current list and is also passed to the store.
            registry.setSubscriptions(subscriptions);
            registry.setTeams(FeatureConverter.toTeamEntries(rawFeatures));
            features.postValue(registry);
            if (store != null) {
                if (userId == null) {
                    throw new IllegalStateException("userId should not be null");
                }
                store.saveFeatures(userId, subscriptions);
            }
        }
        return features;
    }

}
