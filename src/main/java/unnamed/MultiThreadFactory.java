/*
 * Thread factory whose behaviour is picked by factoryType, with factorySource read differently for
 * each type. Type 0 uses an AtomicLong counter, type 1 a ConsentWorkerState, type 2 a
 * ThreadFactory, and any other type a String used as the thread name. The constructor that takes a
 * ThreadFactoryConfig ignores its argument and always yields type 2 wrapping the default factory.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class MultiThreadFactory implements ThreadFactory {

    public final int factoryType;
    public final Object factorySource;

    public MultiThreadFactory(ThreadFactoryConfig config) {
        this.factoryType = 2;
        this.factorySource = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        int type = this.factoryType;
        Object source = this.factorySource;
        switch (type) {
            case 0: {
                Thread thread = Executors.defaultThreadFactory().newThread(new NamedRunnable(0, runnable));
                thread.setName("awaitEvenIfOnMainThread task continuation executor"
                        + ((AtomicLong) source).getAndIncrement());
                return thread;
            }
            case 1: {
                ConsentWorkerState state = (ConsentWorkerState) source;
                AtomicInteger counter = (AtomicInteger) state.threadCounter;
                Thread thread = new Thread(runnable, StringFormatter.withPrefix(counter.getAndIncrement(), "Google consent worker #"));
                // Only a weak reference to the newest thread is kept, so this state does not keep
                // finished threads reachable.
                state.lastThread = new WeakReference<>(thread);
                return thread;
            }
            case 2: {
                Thread thread = ((ThreadFactory) source).newThread(runnable);
                thread.setName("ScionFrontendApi");
                return thread;
            }
            default: {
                String tag = ThreadNaming.tag;
                // For unlisted types, factorySource must be a String or the cast throws
                // ClassCastException.
                return new Thread(runnable, (String) source);
            }
        }
    }

    public MultiThreadFactory(int factoryType, Object factorySource) {
        this.factoryType = factoryType;
        this.factorySource = factorySource;
    }

}
