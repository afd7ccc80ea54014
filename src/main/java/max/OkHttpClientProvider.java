/*
 * Builds the OkHttpClient that callers get by invoking this zero-argument function. It creates an
 * "image_cache" directory under the app cache directory and attaches a disk cache there, sized
 * from the total capacity of the volume holding it.
 */
package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public final class OkHttpClientProvider extends Lambda implements Function0 {
    public final NetworkModule.Dependencies deps;

    public OkHttpClientProvider(NetworkModule.Dependencies deps) {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
        this.deps = deps;
    }

    @Override
    public Object invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Context applicationContext = deps.applicationContext;
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(applicationContext, "context");
        Intrinsics.checkNotNullParameter(applicationContext, "context");
        File cacheDir = new File(applicationContext.getCacheDir(), "image_cache");
        // StatFs needs an existing path, so the directory is created first; an already existing
        // directory is fine.
        cacheDir.mkdirs();
        long maxSize = 10485760L;
        Intrinsics.checkNotNullParameter(cacheDir, "cacheDirectory");
        // Cache size is 2% of the disk, kept between 10 MB and 250 MB
        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // Total volume bytes times 0.02, e.g. a 1 GiB volume (1073741824 bytes) gives
            // 21474836, which lies within both bounds and is used as is.
            long available = (long) (statFs.getBlockCountLong() * 0.02d * statFs.getBlockSizeLong());
            // Smaller results keep the 10485760 default, so a small volume still gets the minimum
            // cache.
            if (available >= 10485760) {
                maxSize = available;
            }
            if (maxSize > 262144000) {
                maxSize = 262144000;
            }
        } catch (Exception ignored) {
        }
        builder.cache(new Cache(cacheDir, maxSize));
        OkHttpClient okHttpClient = builder.build();
        Intrinsics.checkNotNullExpressionValue(okHttpClient, "OkHttpClient.Builder()\n \u2026\n                .build()");
        return okHttpClient;
    }
}
