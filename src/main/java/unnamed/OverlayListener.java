/*
 * Forwards overlay callbacks from the ads library's zzr interface to an AdOverlayController as
 * OverlayEvent values. zzdS and zzdT both report CLOSE_EVENT and share closeReported, so the
 * controller sees at most one close per listener instance on a single thread; zzdT also sets
 * overlayClosed. zzh reports NOTIFY_EVENT on every call, and the remaining callbacks do nothing.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzr;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OverlayListener implements zzr {
    public final AdOverlayController controller;
    /**
     * Set only by zzdT and never read in this class, so it is exposed for callers outside it.
     */
    public final AtomicBoolean overlayClosed = new AtomicBoolean(false);
    // Makes sure the close event is reported to the controller only once.
    public final AtomicBoolean closeReported = new AtomicBoolean(false);

    public OverlayListener(AdOverlayController adOverlayController) {
        this.controller = adOverlayController;
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdS() {
        // Once either close path has reported, later calls to zzdS or zzdT return without
        // notifying the controller.
        if (this.closeReported.get()) {
            return;
        }
        this.closeReported.set(true);
        this.controller.onOverlayEvent(OverlayEvent.CLOSE_EVENT);
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdT(int i) {
        // Set before the duplicate check, so it becomes true even when zzdS already reported the
        // close.
        this.overlayClosed.set(true);
        if (this.closeReported.get()) {
            return;
        }
        this.closeReported.set(true);
        this.controller.onOverlayEvent(OverlayEvent.CLOSE_EVENT);
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdo() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzh() {
        // Unlike the close callbacks, this event is not deduplicated.
        this.controller.onOverlayEvent(OverlayEvent.NOTIFY_EVENT);
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdp() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdq() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdv() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdw() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdx() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdy() {
    }

    @Override // com.google.android.gms.ads.internal.overlay.zzr
    public final void zzdz() {
    }
}
