/*
 * Reads the advertising id and the limit-tracking flag by binding to the advertising-id service
 * and calling it through raw Binder transactions. getAdvertisingIdInfo checks the thread and the
 * store package, binds, waits up to ten seconds for the binder, and makes the two calls in order.
 * After a successful bind it unbinds whether or not the calls succeed. Any failure comes out as an
 * exception, and no result is cached.
 */
package com.jaltano.sdk.union.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 通过 Google Play 服务的广告 id 服务读取广告 id; 服务不存在时抛出异常. 不能在主线程调用.
 */
public class AdvertisingIdClient {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // onServiceConnected is delivered on the main thread, so a caller blocking there could
        // never receive the binder before the poll timed out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // 没有 Google Play 时抛出 NameNotFoundException
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        // Capacity 1 holds the single binder handed from the main thread to this waiting thread;
        // offer drops any extra one instead of blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play service not connected");
            }
            String id = call(binder, 1, false).readString();
            // Any non-zero int counts as limited.
            boolean limited = call(binder, 2, true).readInt() != 0;
            return new AdInfo(id, limited);
        } finally {
            context.unbindService(connection);
        }
    }

    // 按 IAdvertisingIdService 接口调用: 1 取 id, 2 取是否限制广告跟踪
    private static Parcel call(IBinder binder, int code, boolean withArg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (withArg) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        data.recycle();
        // readException rethrows an exception the service wrote into the reply, before the caller
        // reads any value from it.
        reply.readException();
        return reply;
    }
}
