/*
 * Produces one device identifier by trying sources in a fixed order: a MediaDrm device unique ID,
 * Settings ANDROID_ID, the advertising ID, then a random UUID kept in SharedPreferences. Each
 * source gives a raw value and a normalized id, a base-32 string of at least 32 digits built from
 * its bytes. For the UUID and ANDROID_ID sources, a 4-byte type tag is appended before encoding.
 * The first success is stored in Identifier's static cache, which both getIdentifier overloads
 * check first. The lookup refuses the main thread, so the callback overload runs it on the RxJava
 * io scheduler, or on a new thread if that fails.
 */
package com.ixtafen.android.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.UUID;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
        throw new AssertionError("Don't instance this!");
    }

    public interface Function<T> {
        void apply(T id);
    }

    /**
     * Returns the cached identifier if one exists; otherwise it computes one on the calling
     * thread, which throws IllegalStateException when that is the main thread.
     */
    public static Identifier getIdentifier(Context context) {
        if (Identifier.sCache != null) return Identifier.sCache;
        return getIdentifierInternal(context);
    }

    /**
     * A cached value is delivered synchronously on the caller's thread; otherwise block runs later
     * on a background thread. Only the application context is passed to that work.
     */
    public static void getIdentifier(Context context, Function<Identifier> block) {
        if (Identifier.sCache != null) {
            block.apply(Identifier.sCache);
            return;
        }
        final Context appCtx = context.getApplicationContext();
        try {
            Objects.requireNonNull(Observable.fromCallable(() -> getIdentifierInternal(appCtx))
                    .subscribeOn(Schedulers.io()).subscribe(block::apply));
        } catch (Throwable t) {
            new Thread(() -> {
                block.apply(getIdentifierInternal(appCtx));
            }).start();
        }
    }

    private static Identifier getIdentifierInternal(Context context) {
        // The ID sources include blocking calls such as the advertising ID lookup, so the main
        // thread is rejected outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Don't run main thread!");
        }
        // The first non-null source is cached, so later calls keep returning that same source
        // type.
        Identifier id = getWidevineId();
        if (id != null) {
            return id.cache();
        }
        id = getAndroidId(context);
        if (id != null) {
            return id.cache();
        }
        id = getAdsId(context);
        if (id != null) {
            return id.cache();
        }
        return getGuid(context).cache();
    }

    static Identifier getWidevineId() {
        MediaDrm mediaDrm = null;
        try {
            UUID wvUUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
            // If the device does not support this scheme UUID, the constructor throws and null is
            // returned.
            mediaDrm = new MediaDrm(wvUUID);
            byte[] wvId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (wvId == null || wvId.length == 0) {
                return null;
            }
            // The id is the 20-byte (160-bit) SHA-1 digest in base 32, which fits in exactly 32
            // digits; raw is the unhashed bytes as lowercase hex.
            return new Identifier(
                    Type.DRM_ID,
                    bytesTo32BaseString(sha1(wvId)),
                    bytes2HexString(wvId)
            );
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            closeMediaDrm(mediaDrm);
        }
    }

    static Identifier getAdsId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String adsId = info.getId();
            // A null or non-UUID advertising ID yields null, so the next source is tried.
            UUID uuid = toUUID(adsId);
            if (uuid == null) {
                return null;
            }
            return new Identifier(
                    Type.AAID,
                    uuidTo32BaseString(uuid, Type.AAID),
                    adsId
            );
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    static Identifier getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Accepts only 16-character values and rejects one fixed value; a non-hex string makes
            // BigInteger throw, and null is returned.
            if (androidId == null || androidId.length() != 16 || "9774d56d682e549c".equals(androidId)) {
                return null;
            }
            // parse as base 16
            BigInteger bigInt = new BigInteger(androidId, 16);
            // 16 hex digits are 64 bits, so longValue keeps every bit; values above Long.MAX_VALUE
            // just become negative with the same bits.
            long most = bigInt.longValue();
            // The layout is 8 ID bytes, 8 zero bytes and the 4-byte type tag, the same 20-byte
            // shape as a UUID-based id.
            byte[] bytes = ByteBuffer.allocate(Long.BYTES * 2 + Integer.BYTES)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putLong(most)
                    .putLong(0)
                    .putInt(Type.ANDROID_ID)
                    .array();
            return new Identifier(
                    Type.ANDROID_ID,
                    bytesTo32BaseString(bytes),
                    androidId
            );
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    static Identifier getGuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ew.general.parameters", 0);
        String guidStr = pref.getString("device.identifier", null);
        UUID guid = toUUID(guidStr);
        // A missing or unparsable stored value is replaced by a fresh random UUID, written
        // asynchronously with apply.
        if (guid == null) {
            guid = UUID.randomUUID();
            guidStr = guid.toString();
            pref.edit().putString("device.identifier", guidStr).apply();
        }
        return new Identifier(
                Type.GUID,
                uuidTo32BaseString(guid, Type.GUID),
                guidStr
        );
    }

    private static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (Byte b : bytes) {
            // Formatting a Byte with %02x adds 256 to negative values, so -1 prints as ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @SuppressLint("ObsoleteSdkInt")
    private static void closeMediaDrm(MediaDrm mediaDrm) {
        if (mediaDrm == null) return;
        doNotCare(mediaDrm1 -> {
            // MediaDrm.close is used from API 28; older versions use release. Any failure is
            // swallowed by doNotCare.
            if (Build.VERSION.SDK_INT >= 28) {
                mediaDrm.close();
            } else {
                mediaDrm.release();
            }
        }, mediaDrm);
    }

    private static <T> void doNotCare(Function<T> block, T t) {
        try {
            block.apply(t);
        } catch (Throwable t1) {
            // nothing
        }
    }

    /**
     * Hex-encodes the bytes, parses them as a non-negative BigInteger and prints base 32 (digits
     * 0-9 and a-v), left-padding with '0' to 32 characters. Leading zero bytes vanish in parsing
     * and are restored by the padding. Inputs longer than 20 bytes can exceed 32 digits and are
     * returned unpadded.
     */
    private static String bytesTo32BaseString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        // convert to base 32
        String tmp = new BigInteger(sb.toString(), 16).toString(32);
        if (tmp.length() >= 32) {
            return tmp;
        }
        sb.setLength(0);
        sb.append(tmp);
        while (sb.length() < 32) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    private static UUID toUUID(String str) {
        // Returns null for null or for any string UUID.fromString rejects.
        if (str == null) return null;
        try {
            return UUID.fromString(str);
        } catch (Throwable t) {
            // nothing
        }
        return null;
    }

    private static String uuidTo32BaseString(UUID uuid, @Type int padding) {
        // Bytes are written big-endian: the most significant bits, then the least significant
        // bits, then the type tag as the last 4 bytes.
        byte[] bytes = ByteBuffer.allocate(Long.BYTES * 2 + Integer.BYTES)
                .order(ByteOrder.BIG_ENDIAN)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .putInt(padding)
                .array();
        return bytesTo32BaseString(bytes);
    }

    public static byte[] sha1(byte[] input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // The failure is rethrown unchecked, carrying only the original message.
            throw new RuntimeException(e.getMessage());
        }
        return md.digest(input);
    }

    public final static class Identifier implements Parcelable {
        public final String id;
        public final String raw;
        public final @Type int type;

        public Identifier(@Type int type, String id, String raw) {
            this.id = id;
            this.raw = raw;
            this.type = type;
        }

        public String typeToName() {
            switch (type) {
                case Type.ANDROID_ID:
                    return "Android Id";
                case Type.DRM_ID:
                    return "Drm Id";
                case Type.AAID:
                    return "Android Ads Id";
                case Type.GUID:
                    return "GUID";
                default:
                    // Any value outside Type, for example one read from a Parcel, is reported as
                    // Unknown.
                    return "Unknown";
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "Identifier{" +
                    "type=" + typeToName() +
                    ", id='" + id + '\'' +
                    ", raw='" + raw + '\'' +
                    '}';
        }

        @SuppressLint("DefaultLocale")
        String debugString() {
            return id + "(" + raw + ")";
        }

        /**
         * Process-wide cache checked by both getIdentifier overloads; it is set only through
         * cache(), so an Identifier read from a Parcel is never cached.
         */
        private static Identifier sCache = null;
        private Identifier cache() {
            sCache = this;
            return this;
        }

        /**
         * Reads in the same order writeToParcel writes: type, id, raw. Both methods must change
         * together.
         */
        Identifier(Parcel in) {
            type = in.readInt();
            id = in.readString();
            raw = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(id);
            dest.writeString(raw);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel in) {
                return new Identifier(in);
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };
    }

    /**
     * CLASS retention makes this a compile-time lint check only. The values are also written as
     * tags into UUID- and ANDROID_ID-based ids, so renumbering them changes those ids.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef({Type.ANDROID_ID, Type.DRM_ID, Type.AAID, Type.GUID})
    public @interface Type {
        int ANDROID_ID = 0;
        int DRM_ID = 1;
        int AAID = 2;
        int GUID = 3;
    }
}
