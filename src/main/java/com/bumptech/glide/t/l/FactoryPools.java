/*
 * Pools objects so they are reused instead of allocated each time. Each pool wraps an androidx
 * SynchronizedPool of a given capacity and pairs it with a factory for misses and a resetter that
 * runs on release. acquire takes a stored instance or creates one. release resets the instance and
 * offers it back. For Poolable objects, both calls also pass a flag to b on the object's pool
 * state: false on acquire and true on release.
 */
package com.bumptech.glide.t.l;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    public interface Poolable {
         c getPoolState();
    }
    public interface Factory<T> {

         T create();
    }
    public interface Resetter<T> {

         void reset(T object);
    }
    /**
     * size caps how many released instances are kept; any release beyond that is not stored and
     * returns false.
     */
    public static <T extends Poolable> Pool<T> createPool(int size, final Factory<T> factory) {
        Pool<T> pool = FactoryPools.<T>threadSafe(new SynchronizedPool<T>(size),
                factory);

        return  pool;
    }


    private static <T> Pool<T> build(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    private static <T extends Poolable> Pool<T> threadSafe(Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, FactoryPools.<T>defaultResetter());
    }




    public static <T> Pool<List<T>> createListPool() {
        return createListPool(20);
    }

    /**
     * With the default of 20, a release while 20 lists are already held returns false, and that
     * list, already cleared, is dropped.
     */
    public static <T> Pool<List<T>> createListPool(int size) {
        Pool<List<T>> pool = build(new SynchronizedPool<List<T>>(size),new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                });
        return pool;
    }

    /**
     * The unchecked cast holds for any T because EMPTY_RESETTER never reads its argument.
     */
    private static <T> Resetter<T> defaultResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    private static final class FactoryPool<T>  implements  Pool<T> {

        private final Factory<T> factory;
        private final Pool<T> pool;
        private final Resetter<T> resetter;

        FactoryPool( Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }




        @Override
        public boolean release(T element) {
            if (element instanceof Poolable) {
                ((Poolable) element).getPoolState().b(true);
            }
            // Resetting before storing means the next acquire gets a cleared object; the reset
            // runs even when the backing pool is full and rejects the element.
            resetter.reset(element);
            return pool.release(element);
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null from the backing pool means it holds nothing, so the factory supplies a fresh
            // instance and the pool never returns null itself unless the factory does.
            if (result == null) {
                result = factory.create();

                if ( Log.isLoggable(TAG, Log.VERBOSE) ) {
                     String str = "Created new " + String.valueOf(result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().b(false);
            }

            return result;
        }
    }
    private static final String TAG = "FactoryPools";
}
