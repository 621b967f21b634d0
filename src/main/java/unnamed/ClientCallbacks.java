/*
 * Routes many unrelated callback interfaces through one class: the int kind picks which branch a
 * shared method such as zzb, zza, zza_6 or zzb_2 takes, and the untyped payload holds whatever
 * object that branch needs. Every method casts payload to the type it expects, so an instance must
 * only receive the calls that match the constructor and kind it was built with, or a
 * ClassCastException follows. The kind-only constructor builds a default payload for a few kinds
 * (a composite factory, a counter, a main-thread handler, a list, a linked set). Other
 * constructors wrap a byte-buffer slice, a provider graph, or a given object. getInstance lazily
 * keeps one shared kind-0 instance.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.ads.internal.client.zzbd;
import com.google.android.gms.ads.internal.client.zzed;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzfjr;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import j$.util.Objects;

import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import net.ixsabex.gs2d.GS2DJNI;

import org.json.JSONObject;

public final class ClientCallbacks implements ProductDetailsResponseListener, ak2, vj7, tj7, n24, zh, lu4, cu5, q75, ie6, z25, lm5, qr5 {
    public static final Settings defaultSettings = new Settings(0, 0, 0, false, false);
    /**
     * Used only when the descriptor-based factory cannot be loaded by reflection in the kind-1
     * constructor.
     */
    public static final FactoryDefault fallbackFactory = new FactoryDefault(1);
    /**
     * Set lazily by getInstance; kind 0 has no case in the constructor switch, so its payload
     * stays null.
     */
    public static ClientCallbacks instance;
    /**
     * Selects the branch in methods shared by several kinds; it is fixed at construction.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind and constructor, and each method casts it without checking.
     */
    public Object payload;

    public ClientCallbacks(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    /**
     * The first argument is ignored; only kind and payload are kept.
     */
    public ClientCallbacks(Object obj, int i, Object obj2) {
        this(i, obj2);
    }

    public ClientCallbacks(int i) {
        this.kind = i;
        switch (i) {
            case 1: {
                hg2 registry = hg2.c_2;
                g72 descriptorFactory;
                // Use the descriptor-based factory when it is on the classpath.
                try {
                    // Any failure (class absent, method absent, invocation error) is caught and
                    // replaced by the fallback factory, so construction does not fail here.
                    descriptorFactory = (g72) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", null).invoke(null, null);
                } catch (Exception e) {
                    descriptorFactory = fallbackFactory;
                }
                // FactoryDefault.b is placed before the descriptor factory in the array handed to
                // the composite.
                g72[] factories = {FactoryDefault.b, descriptorFactory};
                j52 composite = new j52();
                composite.a = factories;
                Charset charset = mw1.a;
                this.payload = composite;
                break;
            }
            case 3:
                this.payload = new AtomicInteger(0);
                break;
            case 5: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // On API 28 and above creation is delegated to i7.c; older platforms reach the
                // three-argument Handler constructor by reflection and pass true as its boolean
                // flag.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = i7.c(mainLooper);
                } else {
                    try {
                        handler = (Handler) Handler.class
                                .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // Lookup or access failures degrade to a plain Handler on the main looper
                        // instead of failing construction.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the constructor is unwrapped so that runtime
                        // exceptions and errors surface unchanged rather than as
                        // InvocationTargetException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        ck1.i(cause);
                        throw null;
                    }
                }
                this.payload = handler;
                break;
            }
            case 7:
                // Initial capacity 20; removeKey and toArray2 treat the contents as alternating
                // key and value strings.
                this.payload = new ArrayList(20);
                break;
            case 10:
                this.payload = new LinkedHashSet();
                break;
        }
    }

    public ClientCallbacks(ByteBuffer byteBuffer) {
        this.kind = 15;
        // slice gives the payload position 0 at the caller's current position, with capacity equal
        // to the bytes remaining then, so offsets in updateDigests and the size from zza_5 are
        // relative to that point.
        this.payload = byteBuffer.slice();
    }

    public ClientCallbacks(wy4 wy4, Context context, String str, zzr zzr) {
        this.kind = 19;
        u07 a = u07.a(context);
        u07 a2 = u07.a(zzr);
        u07 a3 = u07.a(str);
        s07 j = wy4.j;
        // first and second are each built once and shared by both the combined provider and the
        // final provider.
        s07 first = s07.a(new uz4(j, 23));
        s07 second = s07.a(new ro5(wy4.I0, 7));
        s07 combined = s07.a(new r25(a, wy4.c, wy4.F, first, second));
        this.payload = s07.a(new nc5(a, a2, a3, combined, first, second, wy4.h, wy4.G, j));
    }

    public ClientCallbacks(ql4 ql4, pl4 pl4) {
        this.kind = 17;
        this.payload = pl4;
        // ql4 is only checked for null and is not stored.
        Objects.requireNonNull(ql4);
    }

    public static synchronized ClientCallbacks getInstance() {
        ClientCallbacks myMainInstance;
        synchronized (ClientCallbacks.class) {
            if (instance == null) {
                // Runs at most once, since both the method and the block lock the class.
                instance = new ClientCallbacks(0);
            }
            myMainInstance = instance;
        }
        return myMainInstance;
    }

    private void ignoreError(Throwable e) {
    }

    @Override
    public final void updateDigests(MessageDigest[] messageDigestArr, long j, int i) {
        ByteBuffer duplicate;
        ByteBuffer byteBuffer = (ByteBuffer) this.payload;
        synchronized (byteBuffer) {
            int i2 = (int) j;
            ((Buffer) byteBuffer).limit(i2 + i);
            ((Buffer) byteBuffer).position(i2);
            duplicate = byteBuffer.slice();
        }
        for (MessageDigest digest : messageDigestArr) {
            ((Buffer) duplicate).position(0);
            digest.update(duplicate);
        }
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            TaskCompletionSource source = (TaskCompletionSource) obj2;
            di3 service = (hj3) ((ii3) obj).getService();
            hi3 request = (hi3) this.payload;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.d);
            int marker = si3.a;
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
            try {
                service.c.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            source.setResult(null);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void zzb(Object obj) {
        switch (this.kind) {
            // Only the first list element is used; a null element is ignored, and an empty list or
            // a wrong element type is caught and logged only when the r6 flag is on.
            case 22:
                List list = (List) obj;
                try {
                    ww4 ww4 = (ww4) list.get(0);
                    if (ww4 != null) {
                        db5 db5 = (db5) this.payload;
                        db5.d.execute(new fx4(ww4, 5));
                        return;
                    }
                    return;
                } catch (IndexOutOfBoundsException | ClassCastException e2) {
                    if (((Boolean) zzbd.zzc().a(ge4.r6)).booleanValue()) {
                        zzt.zzh().f("omid native display exp", e2);
                        return;
                    }
                    return;
                }
            case 24:
                ts5 ts5 = (ts5) obj;
                // The result is forwarded only when the P2 flag is on, otherwise it is dropped.
                if (((Boolean) zzbd.zzc().a(ge4.P2)).booleanValue()) {
                    ((ch5) this.payload).k.c0(ts5);
                    return;
                }
                return;
            default:
                // Any exception from the payload's function is logged with its message and
                // swallowed, so the caller sees a normal return.
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                try {
                    ((cu5) this.payload).zza_3(sQLiteDatabase);
                    return;
                } catch (Exception e) {
                    zzo.zzf("Error executing function on offline signal database: ".concat(String.valueOf(e.getMessage())));
                    return;
                }
        }
    }

    public final sr1 toArray2() {
        // Copies the list into a new String array; any non-String element makes toArray throw
        // ArrayStoreException.
        return new sr1((String[]) ((ArrayList) this.payload).toArray(new String[0]));
    }

    public final synchronized void unregister(dm2 dm2) {
        // A null argument throws before the set is touched; removing an absent element leaves the
        // set unchanged.
        Objects.requireNonNull(dm2);
        ((LinkedHashSet) this.payload).remove(dm2);
    }

    @Override
    public final Object zzb_2() {
        int i = this.kind;
        if (i == 13) {
            return new fa3(12, (tt3) ((tt3) this.payload).a);
        }
        if (i != 14) {
            return new aq4((Application) ((vj7) this.payload).zzb_2());
        }
        return new cz3((Application) ((o16) this.payload).c);
    }

    /**
     * Holds the crash handler's lock for the whole call, so crashes on several threads are handled
     * one at a time. The time is read before the task is submitted, so the task carries the moment
     * of the crash rather than the moment it runs. j63.a blocks on the task; a TimeoutException is
     * logged as a settings timeout, any other failure is logged generally, and neither is
     * rethrown.
     */
    public final void handleUncaughtException(tt3 tt3, Thread thread, Throwable th) {
        iv crashHandler = (iv) this.payload;
        synchronized (crashHandler) {
            String str = "Handling uncaught exception \"" + th + "\" from thread " + thread.getName();
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", str, null);
            }
            v2.x();
            long currentTimeMillis = System.currentTimeMillis();
            Task task = ((yw) crashHandler.e.c_2).b(new gv(crashHandler, currentTimeMillis, th, thread, tt3));
            try {
                j63.a(task);
            } catch (TimeoutException timeout) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    @Override
    public final yy4 resolve(pr5 pr5) {
        return ((fs5) this.payload).b(pr5);
    }

    /**
     * Keys sit at even indices with each value right after; matching ignores case and removes
     * every matching pair. The two removes at the same index drop the key and then its value, and
     * stepping back 2 re-checks that index. Example: [A,1,B,2,a,3] with "a" gives [B,2,a,3] at
     * i=0, then i=2 matches and leaves [B,2]. The list must have even length.
     */
    public final void removeKey(String str) {
        ArrayList arrayList = (ArrayList) this.payload;
        for (int i = 0; i < arrayList.size(); i += 2) {
            if (str.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                i -= 2;
            }
        }
    }

    @Override
    public final void h(js jsVar) {
        RuntimeException runtimeException = new RuntimeException("Connection failed.");
        ((iu4) this.payload).zzd(runtimeException);
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        String str;
        ConnectionTask connectionTask = (ConnectionTask) this.payload;
        if (billingResult.getResponseCode() == 0) {
            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                if (productDetails != null) {
                    String str2 = PurchaseManager.purchaseApiUrl;
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        str = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    } else {
                        str = "";
                        if (productDetails.getSubscriptionOfferDetails() != null) {
                            Iterator<ProductDetails.SubscriptionOfferDetails> it = productDetails.getSubscriptionOfferDetails().iterator();
                            loop1:
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                // The inner break leaves both loops at the first phase found; an
                                // offer with no phases moves on to the next offer.
                                Iterator<ProductDetails.PricingPhase> it2 = it.next().getPricingPhases().getPricingPhaseList().iterator();
                                while (it2.hasNext()) {
                                    str = it2.next().getPriceCurrencyCode();
                                    break loop1;
                                }
                            }
                        }
                    }
                    // True when the currency is not in the list held under connectionTask.c.d.c;
                    // with no currency found, the empty string is looked up.
                    boolean z = !((ArrayList) connectionTask.c.d.c).contains(str);
                    String str3 = "";
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        str3 = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    } else if (productDetails.getSubscriptionOfferDetails() != null) {
                        Iterator<ProductDetails.SubscriptionOfferDetails> it3 = productDetails.getSubscriptionOfferDetails().iterator();
                        loop4:
                        while (true) {
                            if (!it3.hasNext()) {
                                break;
                            }
                            Iterator<ProductDetails.PricingPhase> it4 = it3.next().getPricingPhases().getPricingPhaseList().iterator();
                            while (it4.hasNext()) {
                                str3 = it4.next().getFormattedPrice();
                                break loop4;
                            }
                        }
                    }
                    String productId = productDetails.getProductId();
                    FirebaseCrashlytics.getInstance().log("Formatted price: " + productId + " " + str3);
                    GS2DJNI.setSecuredSharedData_safe("com.magicrampage.formattedPrice." + productId, str3);
                    GS2DJNI.setSecuredSharedData_safe("com.magicrampage.formattedPriceShouldUseSpecialFont." + productId, Boolean.toString(z));
                    Long priceMicros = PurchaseManager.getPriceMicros(productDetails);
                    if (!PurchaseManager.purchasesEnabled) {
                        PurchaseManager.purchasesEnabled = true;
                        new Thread(new tp1(this, priceMicros, 8, false)).start();
                    }
                }
            }
            PurchaseManager.connectedTasks = queryProductDetailsResult.getProductDetailsList();
            new Thread(connectionTask.b).start();
        }
    }

    @Override
    public final void p(b35 b35) {
        gm5 gm5 = (gm5) this.payload;
        t85 t85 = (t85) b35;
        // The stored value is set and t85.a runs under the same lock that zza_7 uses to clear it,
        // so neither step can interleave with the other.
        synchronized (gm5) {
            gm5.k = t85;
            t85.a();
        }
    }

    @Override
    public final zzed zza_4() throws zzfjr {
        try {
            return ((wn4) ((gj5) this.payload).b).zzh();
        } catch (RemoteException e) {
            // A binder failure is rethrown as zzfjr, the exception the method declares.
            throw new zzfjr(e);
        }
    }

    @Override
    public final long zza_5() {
        // This is the capacity of the slice taken at construction, which equals the bytes
        // remaining then, not the full capacity of the caller's buffer.
        return (long) ((ByteBuffer) this.payload).capacity();
    }

    @Override
    public final void zza_6(Object obj) {
        switch (this.kind) {
            case 17:
                fl4 fl4 = (fl4) obj;
                zze.zza("Getting a new session for JS Engine.");
                // getClass on a null argument throws NullPointerException before anything is
                // forwarded.
                fl4.getClass();
                ((iu4) ((pl4) this.payload).a).zzc(new sl4(fl4));
                return;
            case 21:
                ((l75) obj).R((zc4) this.payload);
                return;
            default:
                ou5 ou5 = (ou5) obj;
                ju5 ju5 = (ju5) this.payload;
                ku5 ku5 = (ku5) ju5.b;
                ou5.b(ju5.c);
                return;
        }
    }

    @Override
    public final void zza_7() {
        gm5 gm5 = (gm5) this.payload;
        synchronized (gm5) {
            gm5.k = null;
        }
    }

    @Override
    public final void zza(Throwable th) {
        // This is the failure counterpart to zzb for the same kinds: kind 22 logs only when the r6
        // flag is on, kind 24 ignores the failure, and the rest log the message.
        switch (this.kind) {
            case 22:
                if (((Boolean) zzbd.zzc().a(ge4.r6)).booleanValue()) {
                    zzt.zzh().f("omid native display exp", th);
                    return;
                }
                return;
            case 24:
                return;
            default:
                zzo.zzf("Failed to get offline signal database: ".concat(String.valueOf(th.getMessage())));
                return;
        }
    }

    @Override
    public final Object zza_3(Object obj) {
        o35 o35 = (o35) this.payload;
        ts5 ts5 = (ts5) obj;
        xz4 xz4 = o35.d;
        for (Object element : (ArrayList) ts5.b.d) {
            ss5 ss5 = (ss5) element;
            if (xz4.a.containsKey(ss5.a) && ss5.b != null) {
                e05 e05 = (e05) xz4.a.get(ss5.a);
                switch (e05.a) {
                    case 0:
                        // The JSON body is stored only when the Ga flag is on; otherwise the
                        // signal is dropped.
                        if (((Boolean) zzbd.zzc().a(ge4.Ga)).booleanValue()) {
                            cg5 cg5 = (cg5) e05.b;
                            synchronized (cg5) {
                                cg5.p = ss5.b;
                            }
                            continue;
                        } else {
                            continue;
                        }
                    default:
                        cn3 cn3 = (cn3) e05.b;
                        JSONObject jSONObject = ss5.b;
                        long timestamp = jSONObject.optLong("timestamp");
                        ((zs4) cn3.d).a(jSONObject.optBoolean("npa_reset") ? -1 : jSONObject.optBoolean("npa") ? 1 : 0, timestamp);
                        continue;
                }
            }
            if (xz4.b.containsKey(ss5.a) && ss5.b != null) {
                yz4 yz4 = (yz4) xz4.b.get(ss5.a);
                HashMap hashMap = new HashMap();
                JSONObject jSONObject2 = ss5.b;
                Iterator<String> keys = jSONObject2.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    String optString = jSONObject2.optString(next);
                    if (optString != null) {
                        hashMap.put(next, optString);
                    }
                }
                yz4.a(hashMap);
            }
        }
        return ts5;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so any throwable, checked or not, leaves here
        // unchanged. The declared return type lets callers write throw sneakyThrow(t) so the
        // compiler treats the path as ending.
        throw (T) thrown;
    }
}
