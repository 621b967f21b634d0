/*
 * Turns an input into a ListenableFuture from the owning LoadPipeline, chosen by kind: kind 1
 * fetches through the fetcher provider and every other kind loads through the loader provider,
 * which is read from its provider on each call.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public final class FutureSupplier implements FutureTransform {
    public final int kind;
    public final LoadPipeline owner;

    public FutureSupplier(LoadPipeline owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast still runs although its result is not used, so a non-Boolean input
                // throws ClassCastException for any kind other than 1.
                Boolean flag = (Boolean) obj;
                return ((Loader) this.owner.loaderProvider.get()).load();
            case 1:
                // Kind 1 ignores the input entirely.
                return ((Fetcher) this.owner.fetcherProvider.get()).fetch();
            default:
                Boolean defaultFlag = (Boolean) obj;
                return ((Loader) this.owner.loaderProvider.get()).load();
        }
    }
}
