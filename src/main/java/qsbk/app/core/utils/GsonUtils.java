/*
 * Keeps one shared Gson built from an unconfigured GsonBuilder, and every parse and serialize
 * helper goes through it, so reset swaps the instance all of them use. The separate factories
 * return fresh instances, including a pretty-printing one that also writes null fields. The array
 * and list helpers use TypeToken to turn an element type into the matching generic type before
 * parsing, because a raw Class cannot carry T[] or List<T>.
 */
package qsbk.app.core.utils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson工具类
 */
public final class GsonUtils {

    /**
     * Shared instance returned by create. It is set once when the class loads and replaced only by
     * reset.
     */
    private static Gson sDefaultGson;

    static {
        if (sDefaultGson == null) sDefaultGson = createGson(defaultGsonBuilder());
    }


    @CheckResult
    @NonNull
    public static Gson create() {
        return sDefaultGson;
    }

    @CheckResult
    @NonNull
    public static Gson createGson(@NonNull GsonBuilder builder) {
        return builder.create();
    }

    @CheckResult
    @NonNull
    public static Gson createGsonSkipField() {
        // Same result as the default builder: a Gson with no custom settings, but a new instance
        // rather than the shared one.
        return createGson(new GsonBuilder());
    }

    @CheckResult
    @NonNull
    public static Gson createPrettyGson() {
        return new GsonBuilder().serializeNulls().setPrettyPrinting().create();
    }

    @CheckResult
    @NonNull
    public static GsonBuilder defaultGsonBuilder() {
        return new GsonBuilder();
    }

    @CheckResult
    @Nullable
    public static <T> T[] fromArray(@NonNull String json, @NonNull Type type) {
        // TypeToken.getArray turns, for example, User into User[], so Gson builds a typed array
        // rather than working from the erased T[].
        TypeToken<?> arrayTypeToken = TypeToken.getArray(type);
        return create().fromJson(json, arrayTypeToken.getType());
    }

    @CheckResult
    @Nullable
    public static <T> T fromJson(String json, @NonNull Class<T> type) {
        return create().fromJson(json, type);
    }

    @CheckResult
    @Nullable
    public static <T> List<T> fromJsonList(@NonNull String json, @NonNull Class<T> type) {
        // Builds List<type> at runtime; with only List.class, Gson would fill the list with its
        // own map objects rather than instances of type.
        TypeToken<?> listTypeToken = TypeToken.getParameterized(List.class, type);
        return create().fromJson(json, listTypeToken.getType());
    }

    public static void reset() {
        // Installs a fresh default instance; callers still holding the old instance from create
        // keep using the old one.
        sDefaultGson = createGson(defaultGsonBuilder());
    }

    public static String toJson(Object object) {
        return create().toJson(object);
    }


    @CheckResult
    @Nullable
    public static <T> T fromJson(String json, @NonNull Type type) {
        return create().fromJson(json, type);
    }

    @CheckResult
    @Nullable
    public static <T> T[] fromArray(@NonNull JsonElement json, @NonNull Type classType) {
        TypeToken<?> arrayTypeToken = TypeToken.getArray(classType);
        return create().fromJson(json, arrayTypeToken.getType());
    }

    @CheckResult
    @Nullable
    public static <T> T fromJson(@NonNull JsonElement json, @NonNull Class<T> classType) {
        return create().fromJson(json, classType);
    }

    @CheckResult
    @Nullable
    public static <T> T fromJsonList(@NonNull JsonElement json, @NonNull Class<T> classType) {
        TypeToken<?> listTypeToken = TypeToken.getParameterized(List.class, classType);
        return create().fromJson(json, listTypeToken.getType());
    }

}
