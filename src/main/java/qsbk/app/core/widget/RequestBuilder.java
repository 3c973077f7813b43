/*
 * Collects the pieces of a list request through chained setters that each return the same builder:
 * URL, response parser, adapter factory, and optionally a parameter supplier, failure and finish
 * handlers and a tag. build then turns them into a RefreshRecyclerView.RequestCallback that
 * delegates every method to the stored pieces, so the refreshing list drives parsing, adapter
 * creation and error reporting through it. build must come after at least the URL, parser and
 * adapter factory are set.
 */
package qsbk.app.core.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.MapProvider;

/**
 * A fluent builder that assembles a RefreshRecyclerView.RequestCallback from separate handlers;
 * T is the item type, VH the view holder of the adapter it makes.
 */
public class RequestBuilder<T, VH extends RecyclerView.ViewHolder> {
    private String requestUrl;
    private SuccessParser<T> onSuccessProvider;
    private AdapterFactory<T, VH> adapterProvider;
    private qsbk.app.core.net.RequestBuilder.ErrorConsumer onFailed;
    private qsbk.app.core.net.RequestBuilder.FinishConsumer onFinished;
    private MapProvider paramsMapProvider;
    private String tag;

    public RequestBuilder() {
    }

    public RequestBuilder<T, VH> requestUrl(String url) {
        this.requestUrl = url;
        return this;
    }

    public RequestBuilder<T, VH> onSuccess(SuccessParser<T> successParser) {
        this.onSuccessProvider = successParser;
        return this;
    }

    public RequestBuilder<T, VH> adapter(AdapterFactory<T, VH> adapterFactory) {
        this.adapterProvider = adapterFactory;
        return this;
    }

    public RequestBuilder<T, VH> oFailed(qsbk.app.core.net.RequestBuilder.ErrorConsumer errorConsumer) {
        this.onFailed = errorConsumer;
        return this;
    }

    public RequestBuilder<T, VH> onFinished(qsbk.app.core.net.RequestBuilder.FinishConsumer finshConsumer) {
        this.onFinished = finshConsumer;
        return this;
    }

    public RequestBuilder<T, VH> params(MapProvider mapProvider) {
        this.paramsMapProvider = mapProvider;
        return this;
    }

    public RequestBuilder<T, VH> tag(String tag) {
        this.tag = tag;
        return this;
    }


    public RefreshRecyclerView.RequestCallback<T> build() {
        // URL, parser and adapter factory are required and checked here, so a missing one fails at
        // build time rather than at the first request; the handlers, params and tag may stay null.
        ObjectUtils.requireNonNull(requestUrl);
        ObjectUtils.requireNonNull(onSuccessProvider);
        ObjectUtils.requireNonNull(adapterProvider);
        // The anonymous callback reads this builder's fields each time it is called rather than
        // copying them, so setters called after build still change its behaviour.
        return new RefreshRecyclerView.RequestCallback<T>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<T> data) {
                return adapterProvider.getAdapter(data);
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Params are fetched from the supplier on every call, so each request can carry
                // fresh values; with no supplier the callback returns null.
                return paramsMapProvider != null ? paramsMapProvider.get() : null;
            }

            @Override
            public String getRequestUrl() {
                return requestUrl;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public void onFailed(int statusCode, String resp) {
                // Optional handlers are simply skipped when not set.
                if (onFailed != null) onFailed.call(statusCode, resp);
            }

            @Override
            public void onFinished() {
                if (onFinished != null) onFinished.call();
            }

            @Override
            public List<T> onSuccess(BaseResponse response) {
                return onSuccessProvider.onSuccess(response);
            }
        };
    }

    public interface SuccessParser<T> {
        List<T> onSuccess(BaseResponse response);
    }

    public interface AdapterFactory<T, VH extends RecyclerView.ViewHolder> {
        RecyclerView.Adapter<VH> getAdapter(List<T> data);
    }
}
