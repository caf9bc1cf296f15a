/*
 * Builds the app's dependency graph and hands out its objects. AppComponentBuilder collects the
 * modules, and the private constructor stores the ones needed later, then calls initialize, which
 * assigns every Provider field from the module factories in dependency order. Providers wrapped in
 * DoubleCheck build their object on the first get() and return that same object afterwards, so
 * callers share one Context, SharedPreferences, Gson and CommandHandler. The public accessors
 * either read those cached providers or build a fresh object per call from cached parts. The
 * inject methods write provider results into activities, fragments and the command service, which
 * are created outside this graph.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.analytics.EventTracker;
import app.common.android.config.AppConfig;
import app.ffmpeg.command.CommandStateStore;
import app.ffmpeg.command.PreferencesProviderFactory;
import app.notification.NotificationHelper;
import app.predict.network.PredictApi;
import app.predict.network.PredictApiProviderFactory;
import app.predict.network.PredictBuilderProviderFactory;
import app.predict.network.PredictHttpClientProviderFactory;
import app.predict.network.PredictNetwork;
import app.predict.network.PricesRepository;
import app.predict.network.PricesRepositoryFactory;

import com.lordevio.core.ffmpeg.service.CommandExecutor;
import com.lordevio.core.ffmpeg.service.CommandExecutorFactory;
import com.lordevio.core.ffmpeg.service.CommandHandler;
import com.lordevio.core.ffmpeg.service.CommandHandlerFactory;
import com.lordevio.core.ffmpeg.service.CommandIntentService;
import com.lordevio.core.ffmpeg.service.CommandServiceMembersInjector;
import com.lordevio.core.ffmpeg.service.FFmpegExecutor;
import com.lordevio.core.ffmpeg.service.FFmpegExecutorFactory;
import com.lordevio.core.ffmpeg.service.FilterExecutor;
import com.lordevio.core.ffmpeg.service.FilterExecutorFactory;
import com.lordevio.core.filter.repository.FilterRepository;
import com.lordevio.core.notify.push.PushManager;
import com.lordevio.ui.audio.AudioLocalFragment;
import com.lordevio.ui.audio.AudioLocalMembersInjector;
import com.lordevio.ui.audio.AudioRemoteFragment;
import com.lordevio.ui.audio.AudioRemoteMembersInjector;
import com.lordevio.ui.audio.component.AudioComponent;
import com.lordevio.ui.audio.data.AudioApi;
import com.lordevio.ui.audio.data.AudioApiProviderFactory;
import com.lordevio.ui.audio.data.AudioBuilderProviderFactory;
import com.lordevio.ui.audio.data.AudioHttpClientProviderFactory;
import com.lordevio.ui.audio.data.AudioModule;
import com.lordevio.ui.audio.data.AudioPlayer;
import com.lordevio.ui.audio.data.AudioPlayerFactory;
import com.lordevio.ui.audio.data.AudioRepository;
import com.lordevio.ui.audio.data.AudioRepositoryFactory;
import com.lordevio.ui.audio.data.AudioSource;
import com.lordevio.ui.audio.data.AudioSourceFactory;
import com.lordevio.ui.audio.data.LocalAudioRepository;
import com.lordevio.ui.audio.data.LocalAudioRepositoryFactory;
import com.lordevio.ui.base.BaseActivity;
import com.lordevio.ui.base.BaseMembersInjector;
import com.lordevio.ui.base.billing.BillingManager;
import com.lordevio.ui.base.billing.PurchaseManager;
import com.lordevio.ui.base.data.preferences.AppPreferences;
import com.lordevio.ui.base.data.preferences.AppPreferencesFactory;
import com.lordevio.ui.base.data.preferences.FirebasePreferences;
import com.lordevio.ui.base.data.preferences.FirebasePreferencesFactory;
import com.lordevio.ui.base.data.preferences.GiftPreferences;
import com.lordevio.ui.base.data.preferences.GiftPreferencesFactory;
import com.lordevio.ui.base.data.preferences.NotifyPreferences;
import com.lordevio.ui.base.data.preferences.NotifyPreferencesFactory;
import com.lordevio.ui.base.data.preferences.PredictPreferences;
import com.lordevio.ui.base.data.preferences.PredictPreferencesFactory;
import com.lordevio.ui.base.data.preferences.PurchasePreferences;
import com.lordevio.ui.base.data.preferences.PurchasePreferencesFactory;
import com.lordevio.ui.base.data.preferences.RatePreferences;
import com.lordevio.ui.base.data.preferences.UiPreferences;
import com.lordevio.ui.edit.player.EditPlayer;
import com.lordevio.ui.processing.ExecuteFragment;
import com.lordevio.ui.processing.ProcessingFragmentAccessor;
import com.lordevio.ui.processing.service.ProcessingPresenter;
import com.lordevio.ui.stopmo.StopMotionFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppComponent implements AppGraph {
    /**
     * Cached application Context from AppModule. Many providers below take it as input, so
     * initialize assigns it first.
     */
    private Provider<Context> contextProvider;

    private Provider<FilterExecutor> filterExecutorProvider;

    private Provider<FFmpegExecutor> ffmpegExecutorProvider;

    /**
     * Combines the FFmpeg and filter executor providers without DoubleCheck. In this class it only
     * feeds the cached CommandHandler provider.
     */
    private Provider<CommandExecutor> commandExecutorProvider;

    private Provider<CommandHandler> commandHandlerProvider;

    private Provider<LocalAudioRepository> localAudioRepositoryProvider;

    private Provider<OkHttpClient> audioHttpClientProvider;

    private Provider<Gson> gsonProvider;

    private Provider<Retrofit.Builder> audioBuilderProvider;

    private Provider<AudioApi> audioApiProvider;

    private Provider<AudioRepository> audioRepositoryProvider;

    /**
     * The graph's one cached SharedPreferences. Every preference store built here reads from this
     * provider, as does preferencesHelper().
     */
    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<CommandStateStore> preferencesCacheProvider;

    private Provider<RatePreferences> preferencesRepositoryProvider;

    private Provider<AppPreferences> appPreferencesProvider;

    private Provider<UiPreferences> preferenceStoreProvider;

    private Provider<NotifyPreferences> notifyPreferencesProvider;

    /**
     * Cached PurchasePreferences that billingFactory() passes to each new PurchaseManager.
     */
    private Provider<PurchasePreferences> playerProvider;

    /**
     * Cached GiftPreferences, the second argument of each PurchaseManager built in
     * billingFactory().
     */
    private Provider<GiftPreferences> userPreferencesProvider;

    private Provider<Handler> handlerProvider;

    private Provider<FilterRepository> filterProvider;

    private Provider<PredictPreferences> predictPreferencesProvider;

    private Provider<OkHttpClient> predictHttpClientProvider;

    private Provider<Retrofit.Builder> predictBuilderProvider;

    private Provider<PredictApi> predictApiProvider;

    private Provider<FirebaseAnalytics> analyticsProvider;

    private Provider<FirebasePreferences> preferencesHelperProvider;

    private Provider<EventTracker> eventTrackerProvider;

    private Provider<PricesRepository> repositoryProvider;

    private Provider<AudioSource> audioSourceProvider;

    private Provider<AudioPlayer> audioPlayerProvider;

    /**
     * Created once along with the component, and audioComponent() returns this same instance on
     * every call.
     */
    private final AudioComponent audioComponent = new AudioComponent();

    /**
     * Kept after construction because processingHelper() calls this module's provide method
     * directly each time it runs.
     */
    private final ProcessingModule processingModule;

    /**
     * Kept so that player() can ask this module for an EditPlayer on every call.
     */
    private final PlayerModule playerModule;

    /**
     * Kept for firebaseAnalytics(), which eventTracker() calls each time it builds a tracker.
     */
    private final AnalyticsModule analyticsModule;

    /**
     * The modules arrive already checked or defaulted by AppComponentBuilder.build(). The three
     * needed after construction are stored before initialize wires the providers from all seven
     * modules.
     */
    private AppComponent(AppModule module, PreferencesModule preferencesModule, PlayerModule playerModule,
                         AnalyticsModule analyticsModule,
                         PredictNetwork predictNetwork,
                         ProcessingModule processingModule,
                         AudioModule audioModule) {

        this.processingModule = processingModule;
        this.playerModule = playerModule;
        this.analyticsModule = analyticsModule;
        initialize(module, preferencesModule, playerModule, analyticsModule, predictNetwork, processingModule, audioModule);
    }

    /**
     * Collects the modules for one AppComponent. Each setter rejects null through
     * Preconditions.checkNotNull and returns the builder for chaining. A module set twice keeps
     * the last value.
     */
    public static final class AppComponentBuilder {
        private AppModule module;

        private PreferencesModule preferencesModule;

        private PlayerModule playerModule;

        private AnalyticsModule analyticsModule;

        private PredictNetwork predictNetwork;

        private ProcessingModule processingModule;

        private AudioModule audioModule;

        private AppComponentBuilder() {
        }

        public AppComponentBuilder setModule(AppModule module) {
            Preconditions.checkNotNull(module);
            this.module = module;
            return this;
        }

        /**
         * Preconditions.checkBuilderRequirement throws if AppModule, PredictNetwork or AudioModule
         * was never set. The other four modules fall back to new default instances.
         * AnalyticsModule has no setter here, so it is always the default one.
         */
        public AppGraph build() {
            Preconditions.checkBuilderRequirement(module, AppModule.class);
            if (this.preferencesModule == null) {
                this.preferencesModule = new PreferencesModule();
            }
            if (this.playerModule == null) {
                this.playerModule = new PlayerModule();
            }
            if (this.analyticsModule == null) {
                this.analyticsModule = new AnalyticsModule();
            }
            Preconditions.checkBuilderRequirement(this.predictNetwork, PredictNetwork.class);
            if (this.processingModule == null) {
                this.processingModule = new ProcessingModule();
            }
            Preconditions.checkBuilderRequirement(this.audioModule, AudioModule.class);
            return new AppComponent(module, this.preferencesModule, this.playerModule, this.analyticsModule, this.predictNetwork, this.processingModule, this.audioModule);
        }

        public AppComponentBuilder setAudioModule(AudioModule audioModule) {
            Preconditions.checkNotNull(audioModule);
            this.audioModule = audioModule;
            return this;
        }

        public AppComponentBuilder setPlayerModule(PlayerModule playerModule) {
            Preconditions.checkNotNull(playerModule);
            this.playerModule = playerModule;
            return this;
        }

        /**
         * Sets the PredictNetwork module, which build() requires; all predict network providers
         * are created from it.
         */
        public AppComponentBuilder setBillingModule(PredictNetwork predictNetwork) {
            Preconditions.checkNotNull(predictNetwork);
            this.predictNetwork = predictNetwork;
            return this;
        }

        public AppComponentBuilder setPreferencesModule(PreferencesModule preferencesModule) {
            Preconditions.checkNotNull(preferencesModule);
            this.preferencesModule = preferencesModule;
            return this;
        }

        public AppComponentBuilder setProcessingModule(ProcessingModule processingModule) {
            Preconditions.checkNotNull(processingModule);
            this.processingModule = processingModule;
            return this;
        }
    }

    /**
     * Calls the analytics module directly with the cached Context, without going through
     * analyticsProvider, so nothing is cached between calls.
     */
    private FirebaseAnalytics firebaseAnalytics() {
        return FirebaseAnalyticsProviderFactory.provideAnalytics(analyticsModule, contextProvider.get());
    }

    /**
     * Assigns every Provider field. The order matters: each create(...) call captures the current
     * value of the fields passed to it, so a dependency assigned later would be captured as null
     * and fail on the first get(). No object is built here, because DoubleCheck defers the wrapped
     * factory until its first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule module, final PreferencesModule preferencesModule, final PlayerModule playerModule,
                            final AnalyticsModule analyticsModule,
                            final PredictNetwork predictNetwork,
                            final ProcessingModule processingModule,
                            final AudioModule audioModule) {
        this.contextProvider = DoubleCheck.provider(ContextProviderFactory.create(module));
        // These executor providers are not wrapped in DoubleCheck, unlike the CommandHandler
        // provider they feed two lines below.
        this.ffmpegExecutorProvider = FFmpegExecutorFactory.create(contextProvider);
        this.filterExecutorProvider = FilterExecutorFactory.create(contextProvider);
        this.commandExecutorProvider = CommandExecutorFactory.create(ffmpegExecutorProvider, filterExecutorProvider);
        this.commandHandlerProvider = DoubleCheck.provider(CommandHandlerFactory.create(contextProvider, commandExecutorProvider));
        this.localAudioRepositoryProvider = DoubleCheck.provider(LocalAudioRepositoryFactory.create(contextProvider));
        // The audio HTTP client and Retrofit builder stay unwrapped; the AudioApi provider that
        // consumes them caches its first result.
        this.audioHttpClientProvider = AudioHttpClientProviderFactory.create(audioModule);
        // One Gson instance is shared by the audio builder, the predict builder,
        // PredictPreferences and AudioSource.
        this.gsonProvider = DoubleCheck.provider(GsonProviderFactory.create(module));
        this.audioBuilderProvider = AudioBuilderProviderFactory.create(audioModule, audioHttpClientProvider, gsonProvider);
        this.audioApiProvider = DoubleCheck.provider(AudioApiProviderFactory.create(audioModule, audioBuilderProvider));
        this.audioRepositoryProvider = DoubleCheck.provider(AudioRepositoryFactory.create(audioApiProvider));
        // Must be assigned before the preference stores below, because each of them is created
        // from this provider.
        this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesProviderFactory.create(module));
        this.preferencesCacheProvider = DoubleCheck.provider(PreferencesProviderFactory.create(sharedPreferencesProvider));
        // RatePreferences comes from PreferencesModule and also receives the Context, unlike the
        // stores built from SharedPreferences alone.
        this.preferencesRepositoryProvider = DoubleCheck.provider(PreferencesRepositoryProviderFactory.create(preferencesModule, contextProvider, sharedPreferencesProvider));
        this.appPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(sharedPreferencesProvider));
        this.preferenceStoreProvider = DoubleCheck.provider(PreferencesStoreProviderFactory.create(preferencesModule, sharedPreferencesProvider));
        this.notifyPreferencesProvider = DoubleCheck.provider(NotifyPreferencesFactory.create(sharedPreferencesProvider));
        this.playerProvider = DoubleCheck.provider(PurchasePreferencesFactory.create(sharedPreferencesProvider));
        this.userPreferencesProvider = DoubleCheck.provider(GiftPreferencesFactory.create(sharedPreferencesProvider));
        this.handlerProvider = DoubleCheck.provider(HandlerProviderFactory.create(module));
        this.filterProvider = DoubleCheck.provider(FilterProviderFactory.create(module));
        this.predictPreferencesProvider = DoubleCheck.provider(PredictPreferencesFactory.create(gsonProvider, sharedPreferencesProvider));
        // Must follow predictPreferencesProvider, which the predict HTTP client factory takes as
        // input. The client, builder and API providers here are left unwrapped.
        this.predictHttpClientProvider = PredictHttpClientProviderFactory.create(predictNetwork, predictPreferencesProvider);
        this.predictBuilderProvider = PredictBuilderProviderFactory.create(predictNetwork, predictHttpClientProvider, gsonProvider);
        this.predictApiProvider = PredictApiProviderFactory.create(predictNetwork, predictBuilderProvider);
        // Analytics, FirebasePreferences and EventTracker providers are unscoped, so each get()
        // builds new instances. PricesRepository is cached and reads the app-wide AppConfig
        // switches.
        this.analyticsProvider = FirebaseAnalyticsProviderFactory.create(analyticsModule, contextProvider);
        this.preferencesHelperProvider = FirebasePreferencesFactory.create(sharedPreferencesProvider);
        this.eventTrackerProvider = EventTrackerProviderFactory.create(analyticsModule, analyticsProvider, preferencesHelperProvider);
        this.repositoryProvider = DoubleCheck.provider(PricesRepositoryFactory.create(contextProvider, predictApiProvider, predictPreferencesProvider, () -> AppConfig.INSTANCE));
        this.audioSourceProvider = DoubleCheck.provider(AudioSourceFactory.create(gsonProvider, sharedPreferencesProvider));
        // Built from the cached AudioSource, which itself reads the shared Gson and
        // SharedPreferences. Both are cached, so audioPlayer() returns the same player every time.
        this.audioPlayerProvider = DoubleCheck.provider(AudioPlayerFactory.create(audioSourceProvider));
    }

    /**
     * Sets the cached CommandHandler on the service, so every injected CommandIntentService shares
     * one handler.
     */
    private CommandIntentService injectCommandService(CommandIntentService commandIntentService) {
        CommandServiceMembersInjector.injectCommandHandler(commandIntentService, commandHandlerProvider.get());
        return commandIntentService;
    }

    /**
     * Every AudioLocalFragment receives the same cached LocalAudioRepository.
     */
    private AudioLocalFragment injectAudioLocalFragment(AudioLocalFragment audioLocalFragment) {
        AudioLocalMembersInjector.injectRepository(audioLocalFragment, localAudioRepositoryProvider.get());
        return audioLocalFragment;
    }

    /**
     * Every AudioRemoteFragment receives the same cached AudioRepository, which is built on the
     * cached AudioApi.
     */
    private AudioRemoteFragment injectAudioRemoteFragment(AudioRemoteFragment audioRemoteFragment) {
        AudioRemoteMembersInjector.injectRepository(audioRemoteFragment, audioRepositoryProvider.get());
        return audioRemoteFragment;
    }

    /**
     * Returns an empty builder; its build() fails until the three required modules are set.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * The graph of a running app: its modules are built from the Application itself.
     */
    public static AppComponent create(Application application) {
        // The cast holds because build() always returns a new AppComponent. The preferences,
        // player, analytics and processing modules take their defaults.
        return (AppComponent) builder()
                .setModule(new AppModule(application))
                .setBillingModule(new PredictNetwork(application))
                .setAudioModule(new AudioModule(application))
                .build();
    }

    /**
     * Cached through DoubleCheck, so every call returns the same FilterRepository.
     */
    @Override
    public FilterRepository filter() {
        return filterProvider.get();
    }

    @Override
    public Context context() {
        return contextProvider.get();
    }

    @Override
    public Handler handler() {
        return handlerProvider.get();
    }

    /**
     * Each call builds a tracker from a new firebaseAnalytics() lookup and a new
     * FirebasePreferences over the shared SharedPreferences. If the module returns null, a
     * NullPointerException is thrown.
     */
    @Override
    public EventTracker eventTracker() {
        return EventTrackerProviderFactory.provideEventTracker(analyticsModule, firebaseAnalytics(),preferencesHelper());
    }

    /**
     * A new helper on each call, but every helper shares the cached Context and NotifyPreferences.
     */
    @Override
    public NotificationHelper notificationHelper() {
        return new NotificationHelper(contextProvider.get(), notifyPreferencesProvider.get());
    }

    /**
     * The one music-library component of the graph.
     */
    public AudioComponent audioComponent() {
        return audioComponent;
    }

    @Override
    public AudioPlayer audioPlayer() {
        return audioPlayerProvider.get();
    }

    /**
     * Returns the one cached PricesRepository.
     */
    @Override
    public PricesRepository repository() {
        return repositoryProvider.get();
    }

    @Override
    public UiPreferences preferencesStore() {
        return preferenceStoreProvider.get();
    }

    /**
     * Built from the shared SharedPreferences on the first call; later callers get that same
     * store.
     */
    @Override
    public CommandStateStore preferencesCache() {//cached
        return preferencesCacheProvider.get();
    }

    @Override
    public RatePreferences preferencesRepository() {
        return preferencesRepositoryProvider.get();
    }

    /**
     * Not cached: each call asks PlayerModule for a player with the app Context. A null result
     * throws NullPointerException.
     */
    @Override
    public EditPlayer player() {
        return PlayerProviderFactory.providePlayer(playerModule, contextProvider.get());
    }

    /**
     * Alias for player(), with the same per-call behaviour.
     */
    public EditPlayer editPlayer() {
        return player();
    }

    /**
     * Returns the cached PredictPreferences. This is the same object the predict providers and
     * PricesRepository received from this provider.
     */
    public PredictPreferences getPredictPreferences() {
        return predictPreferencesProvider.get();
    }

    /**
     * Subscribes the start-of-use push topics through a PushManager of this graph.
     */
    public void initStart() {
        // pushManager() builds a new PushManager for this call; only the NotifyPreferences it
        // reads is shared.
        pushManager().initStart();
    }

    @Override
    public AppPreferences appPreferences() {
        return appPreferencesProvider.get();
    }

    /**
     * A new manager on each call, built over the cached NotifyPreferences that
     * notificationHelper() also passes on.
     */
    @Override
    public PushManager pushManager() {
        return new PushManager(notifyPreferencesProvider.get());
    }

    /**
     * Asks ProcessingModule for a presenter with the cached Context on every call; nothing is
     * cached here.
     */
    private ProcessingPresenter processingHelper() {
        return ProcessingProviderFactory.provideProcessingHelper(processingModule, contextProvider.get());
    }

    /**
     * A new PurchaseManager on each call, built from the cached PurchasePreferences and
     * GiftPreferences.
     */
    @Override
    public PurchaseManager billingFactory() {
        return new PurchaseManager(playerProvider.get(), userPreferencesProvider.get());
    }

    /**
     * Wraps a fresh PurchaseManager from billingFactory(), so each BillingManager has its own
     * manager over the shared preference stores.
     */
    public BillingManager billingManager() {
        return new BillingManager(billingFactory());
    }

    /**
     * Not cached: each call creates a new FirebasePreferences over the shared SharedPreferences.
     */
    @Override
    public FirebasePreferences preferencesHelper() {
        return new FirebasePreferences(sharedPreferencesProvider.get());
    }

    @Override
    public void inject(
            BaseActivity baseActivity
    ) {
        injectBaseActivity(baseActivity);
    }

    /**
     * Each activity receives its own BillingManager, because billingManager() builds one per call.
     */
    private BaseActivity injectBaseActivity(BaseActivity baseActivity) {
        BaseMembersInjector.injectPurchaseClient(baseActivity, billingManager());
        return baseActivity;
    }

    @Override
    public void inject(
            ExecuteFragment executeFragment
    ) {
        injectExecuteFragment(executeFragment);
    }

    /**
     * Each ExecuteFragment gets a presenter from processingHelper(), which is requested again on
     * every injection.
     */
    private ExecuteFragment injectExecuteFragment(ExecuteFragment executeFragment) {
        ProcessingFragmentAccessor.injectPresenter(executeFragment, processingHelper());
        return executeFragment;
    }

    @Override
    public void injectCommandIntent(
            CommandIntentService commandIntentService
    ) {
        injectCommandService(commandIntentService);
    }

    /**
     * Overload that forwards to injectCommandIntent, which ends in injectCommandService.
     */
    public void inject(CommandIntentService commandIntentService) {
        injectCommandIntent(commandIntentService);
    }

    /**
     * Overload that forwards to injectAudioRemote, which ends in injectAudioRemoteFragment.
     */
    public void inject(AudioRemoteFragment audioRemoteFragment) {
        injectAudioRemote(audioRemoteFragment);
    }

    @Override
    public void injectAudioLocal(
            AudioLocalFragment audioLocalFragment
    ) {
        injectAudioLocalFragment(audioLocalFragment);
    }

    @Override
    public void injectAudioRemote(
            AudioRemoteFragment audioRemoteFragment
    ) {
        injectAudioRemoteFragment(audioRemoteFragment);
    }

    @Override
    public void inject(StopMotionFragment stopMotionFragment) {

    }
}
