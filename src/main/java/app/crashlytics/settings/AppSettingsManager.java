/*
 * Gathers the app's package details, builds a settings loader and, once settings are ready,
 * registers or updates the app with a remote settings service and then refreshes its settings.
 * loadAppInfo must run first, because it fills the version, name, installation id and target SDK
 * fields that createAppInfo and fetchSettings read, and those fields are null before it runs.
 * fetchSettings creates the SettingsLoader and starts its load. autoConfigure then chains the
 * provider's ready task, the loader's settings task and handleSettings, all on the given executor.
 * One SettingsCache instance is passed to the loader and to every create and update request.
 */
package app.crashlytics.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;

import cache.SettingsCache;
import common.BuildSettings;
import common.CommonUtils;
import common.DeviceUtils;
import common.IdManager;
import common.SettingsProvider;
import core.KitInstance;
import requests.CreateAppRequest;
import requests.UpdateAppRequest;
import session.AppRequestData;
import session.SettingsRequestInfo;
import settings.SettingsLoader;
import settings.SettingsRequestPolicy;
import tasks.AsyncTask;
import tasks.OnCompleteListener;
import tasks.SuccessContinuation;

public class AppSettingsManager {

    private final Context context;
    private final KitInstance kit;
    /**
     * One instance per manager, handed to the loader and to each create or update request built
     * here, so all of them work on the same cache.
     */
    private final SettingsCache settingsCache = new SettingsCache();
    private String appName;
    private IdManager idManager;
    private String installationId;
    private String packageName;
    private String targetSdkVersion;
    private SettingsProvider settingsProvider;
    private String versionCode;
    private String versionName;
    private PackageInfo packageInfo;
    private PackageManager packageManager;

    public AppSettingsManager(KitInstance kitInstance,
                              Context context,
                              IdManager idManager,
                              SettingsProvider settingsProvider) {
        this.kit = kitInstance;
        this.context = context;
        this.idManager = idManager;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Builds the request body from fields set by loadAppInfo, so it must not run before that. The
     * instance id is derived from the context's build id, kitIdentifier and both version strings,
     * and the build number comes from BuildSettings keyed by the installation id.
     */
    private AppRequestData createAppInfo(String appIdentifier, String kitIdentifier) {
        String instanceId = CommonUtils.createInstanceId(CommonUtils.getBuildId(getContext()), kitIdentifier, this.versionName, this.versionCode);
        final int build = BuildSettings.from(this.installationId).getId();
        IdManager idManager = this.getIdManager();
        final String identifier = idManager.getIdentifier();
        return new AppRequestData(appIdentifier, kitIdentifier, identifier, this.versionName, this.versionCode, instanceId, this.appName, build, this.targetSdkVersion, "0");
    }

    private IdManager getIdManager() {
        return this.idManager;
    }

    private static String getCpuArchitecture() {
        return DeviceUtils.getCpuArchitecture();
    }

    // A new app is registered first; a configured one refreshes its settings without the cache.
    private void handleSettings(SettingsRequestInfo settingsRequestInfo, String kitIdentifier, SettingsLoader settingsLoader, Executor executor, boolean forceUpdate) {
        // Three outcomes follow. A "new" status creates the app and reaches the refresh only if
        // that succeeds. "configured" goes straight to the refresh. Any other status, including
        // null, skips the refresh and sends an update only when updateRequired is set, so an
        // unlisted status with updateRequired false returns without any request.
        if ("new".equals(settingsRequestInfo.status)) {
            if (!createNewApp(settingsRequestInfo, kitIdentifier, forceUpdate)) {
                Logger.getLogger().error("Failed to create app with Crashlytics service.", null);
                return;
            }
        } else if (!"configured".equals(settingsRequestInfo.status)) {
            if (settingsRequestInfo.updateRequired) {
                Logger.getLogger().debug("Server says an update is required - forcing a full App update.");
                // Whatever updateApp returns, this branch ends without a refresh.
                this.updateApp(settingsRequestInfo, kitIdentifier, forceUpdate);
            }
            return;
        }
        settingsLoader.refreshSettings(SettingsRequestPolicy.SKIP_CACHE_LOOKUP, executor);
    }

    /**
     * Returns what the create request's send reports; false makes handleSettings log and skip the
     * refresh.
     */
    private boolean createNewApp(SettingsRequestInfo settingsRequestInfo, String kitIdentifier, boolean forceUpdate) {
        AppRequestData appRequest = createAppInfo(settingsRequestInfo.appIdentifier, kitIdentifier);
        CreateAppRequest createAppRequest = new CreateAppRequest(getApiEndpoint(), settingsRequestInfo.url, settingsCache, getCpuArchitecture());
        return createAppRequest.send(appRequest, forceUpdate);
    }

    /**
     * Same shape as createNewApp but sends an update request; the endpoint comes from the app's
     * string value and the url from the server's settings info.
     */
    private boolean updateApp(SettingsRequestInfo settingsRequestInfo, String kitIdentifier, boolean forceUpdate) {
        AppRequestData appRequest = createAppInfo(settingsRequestInfo.appIdentifier, kitIdentifier);
        UpdateAppRequest updateAppRequest = new UpdateAppRequest(getApiEndpoint(), settingsRequestInfo.url, settingsCache, getCpuArchitecture());
        return updateAppRequest.send(appRequest, forceUpdate);
    }

    /**
     * Everything here runs later and asynchronously, each step on executor: first the provider's
     * ready task, then the loader's settings task, then handleSettings with forceUpdate true.
     */
    public void autoConfigure(Executor executor, final SettingsLoader settingsLoader) {
        // Read once, before any task runs, and captured by the continuation below.
        final String identifier = kit.getOptions().getAppId();
        settingsProvider.getReadyTask().onSuccessTask(executor, new SuccessContinuation<Void, SettingsRequestInfo>() {
            @Override
            public AsyncTask<SettingsRequestInfo> then(Void ignored) throws Exception {
                return settingsLoader.getSettingsTask();
            }
        }).onSuccessTask(executor, new SuccessContinuation() {
            @Override
            public AsyncTask then(Object result) throws Exception {
                // The raw-typed continuation receives the previous step's settings info and casts
                // it; it returns null instead of a task.
                process((SettingsRequestInfo) result);
                return null;
            }

            public AsyncTask<Void> process(SettingsRequestInfo settingsRequestInfo) throws Exception {
                try {
                    handleSettings(settingsRequestInfo, identifier, settingsLoader, executor, true);
                    return null;
                } catch(Exception ex) {
                    Logger.getLogger().error("Error performing auto configuration.", ex);
                    throw ex;
                }
            }
        });
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Looked up through CommonUtils again for every request or loader built.
     */
    String getApiEndpoint() {
        return CommonUtils.getStringValue(this.context, "com.crashlytics.ApiEndpoint");
    }

    /**
     * Fills the fields that the request builders read. Returns false only when the package manager
     * cannot find this package; in that case installationId, packageManager and packageName keep
     * the values already assigned.
     */
    public boolean loadAppInfo() {
        try {
            this.installationId = this.idManager.getInstallationId();
            this.packageManager = this.context.getPackageManager();
            this.packageName = this.context.getPackageName();
            PackageInfo packageInfo = this.packageManager.getPackageInfo(this.packageName, 0);
            this.packageInfo = packageInfo;
            this.versionCode = Integer.toString(packageInfo.versionCode);
            String name = this.packageInfo.versionName;
            // The package info can carry a null versionName; "0.0" is used then so request data
            // always has a version name.
            if (name == null) {
                name = "0.0";
            }
            this.versionName = name;
            this.appName = this.packageManager.getApplicationLabel(this.context.getApplicationInfo()).toString();
            this.targetSdkVersion = Integer.toString(this.context.getApplicationInfo().targetSdkVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().error("Failed init", e);
            return false;
        }
    }

    /**
     * Uses the version strings from loadAppInfo, so call that first. Loading starts at once on
     * executor, and the loader is returned without waiting for it; a failed load is only logged,
     * not rethrown.
     */
    public SettingsLoader fetchSettings(Context context, KitInstance kitInstance, Executor executor) {
        SettingsLoader settingsLoader = SettingsLoader.create(context, kitInstance.getOptions().getAppId(), this.idManager, this.settingsCache, this.versionCode, this.versionName, this.getApiEndpoint(), this.settingsProvider);
        settingsLoader.loadSettings(executor).continueWith(executor, new OnCompleteListener<Void, Object>() {
            @Override
            public Object then(AsyncTask<Void> task) throws Exception {
                if (!task.isSuccessful()) {
                    Logger.getLogger().error("Error fetching settings.", task.getException());
                }
                return null;
            }
        });
        return settingsLoader;
    }
}
