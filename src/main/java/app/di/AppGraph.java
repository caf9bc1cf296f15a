/*
 * Getters hand out the graph's objects, and the void methods take an activity, fragment or service
 * to fill in. Some getter names don't match their types, so go by the return type.
 */
package app.di;

import android.content.Context;
import android.os.Handler;

import app.analytics.EventTracker;
import app.ffmpeg.command.CommandStateStore;
import app.notification.NotificationHelper;
import app.predict.network.PricesRepository;

import com.lordevio.core.ffmpeg.service.CommandIntentService;
import com.lordevio.core.filter.repository.FilterRepository;
import com.lordevio.core.notify.push.PushManager;
import com.lordevio.ui.audio.AudioLocalFragment;
import com.lordevio.ui.audio.AudioRemoteFragment;
import com.lordevio.ui.audio.data.AudioPlayer;
import com.lordevio.ui.base.BaseActivity;
import com.lordevio.ui.base.billing.PurchaseManager;
import com.lordevio.ui.base.data.preferences.AppPreferences;
import com.lordevio.ui.base.data.preferences.FirebasePreferences;
import com.lordevio.ui.base.data.preferences.RatePreferences;
import com.lordevio.ui.base.data.preferences.UiPreferences;
import com.lordevio.ui.edit.player.EditPlayer;
import com.lordevio.ui.processing.ExecuteFragment;
import com.lordevio.ui.stopmo.StopMotionFragment;

/**
 * The app object graph as the rest of the app sees it; AppComponent is its one implementation.
 */
public interface AppGraph {
    FilterRepository filter();

    Context context();

    Handler handler();

    EventTracker eventTracker();

    NotificationHelper notificationHelper();

    AudioPlayer audioPlayer();

    /**
     * Returns the PricesRepository.
     */
    PricesRepository repository();

    /**
     * Returns the UiPreferences wrapper.
     */
    UiPreferences preferencesStore();

    /**
     * Returns the CommandStateStore, not a preferences wrapper.
     */
    CommandStateStore preferencesCache();

    /**
     * Returns the RatePreferences wrapper.
     */
    RatePreferences preferencesRepository();

    EditPlayer player();

    AppPreferences appPreferences();

    PushManager pushManager();

    /**
     * Returns the PurchaseManager.
     */
    PurchaseManager billingFactory();

    /**
     * Returns the FirebasePreferences that EventTracker also reads.
     */
    FirebasePreferences preferencesHelper();

    void inject(BaseActivity baseActivity);

    void inject(ExecuteFragment executeFragment);

    void inject(StopMotionFragment stopMotionFragment);

    /**
     * The inject methods from here on have distinct names rather than overloading inject.
     */
    void injectCommandIntent(CommandIntentService commandIntentService);

    void injectAudioLocal(AudioLocalFragment audioLocalFragment);

    void injectAudioRemote(AudioRemoteFragment audioRemoteFragment);
}
