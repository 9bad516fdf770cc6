package network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL, reading and writing bodies with Gson. Callbacks of enqueued calls run
 * on the main thread, so callers may touch their views there.
 */
public final class RetrofitFactory {
    private static final Map<String, Retrofit> retrofits = new HashMap<>();
    private static final Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);

    private RetrofitFactory() {
    }

    public static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
