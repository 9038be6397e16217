/*
 * Round-trips parcelable records, stores and reads a usage record in UsageStatusDatabase, and
 * checks GeoLocator's cached geo code and IndexUtil's index shift. It also drives a result
 * handler, an identifier observer and ConfigException. The reflection helpers give each public
 * instance field a distinct value, then compare field by field, so a field written or read in the
 * wrong slot fails a test. The identifier test registers IdentifierService as a content provider,
 * so resolver inserts and deletes notify the observer, which updates the client's id map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Parcels, usage records, GeoLocator/IndexUtil, result and id handlers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Gives every public instance field its own value, so a swapped read shows. */
    private static <T> T fill(T object) throws Exception {
        // Strings get their own field name, int and long fields get successive counters from 1,
        // and any other type gets Boolean true, which only a boolean field accepts.
        int n = 1;
        for (Field f : object.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            Class<?> t = f.getType();
            // Example: public fields a of int, b of long and c of String, met in that order, get
            // 1, 2L and "c".
            f.set(object, t == String.class ? f.getName() : t == int.class ? n++ : t == long.class ? (Object) (long) n++ : true);
        }
        return object;
    }

    private static void assertFieldsEqual(Object expected, Object actual) throws Exception {
        for (Field f : expected.getClass().getFields()) {
            // Only public non-static fields are compared, with the field name as the failure
            // message.
            if (!Modifier.isStatic(f.getModifiers())) assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }

    private static <T extends Parcelable> T throughParcel(T value, Class<T> type) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class name with the content, so reading back goes through the
        // type's CREATOR; the position must be rewound before the read.
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        T back = parcel.readParcelable(type.getClassLoader(), type);
        parcel.recycle();
        return back;
    }

    @Test
    public void pluginInfoAndAppDownloadInfoRoundTripThroughParcel() throws Exception {
        PluginInfo plugin = fill(new PluginInfo());
        assertFieldsEqual(plugin, throughParcel(plugin, PluginInfo.class));
        AppDownloadInfo download = fill(new AppDownloadInfo());
        assertFieldsEqual(download, throughParcel(download, AppDownloadInfo.class));
    }

    @Test
    public void usageStatusDatabaseStoresAndReadsRecords() throws Exception {
        UsageStatusDatabase database = new UsageStatusDatabase(context);
        assertTrue(database.queryUsageStatus().isEmpty());
        // A null record is refused with false.
        assertFalse(database.insertUsageStatus(null));

        // A listener is set before inserting; the empty anonymous class keeps the interface's
        // default methods.
        database.listener = new UsageStatusMonitor.TableListener() { };
        AppRecord record = fill(new AppRecord());
        // fill sets every boolean to true, so this confirms the flag holds a non-default value
        // that the database must keep.
        assertTrue(record.system);
        assertTrue(database.insertUsageStatus(record));
        List<AppRecord> records = database.queryUsageStatus();
        assertEquals(1, records.size());
        // fill gave id its own counter value, but the first stored row gets 1, so the expectation
        // is adjusted before the comparison.
        record.id = 1; // assigned by the database
        assertFieldsEqual(record, records.get(0));
    }

    @Test
    public void geoLocatorCachesTheFirstGeoCode() {
        // The cache is static, so it is cleared first to keep values from other tests out.
        GeoLocator.cachedGeoCode = null;
        assertNull(GeoLocator.getGeoCode(context));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("calvatix_geo", "CN-11").commit();
        assertEquals("CN-11", GeoLocator.getGeoCode(context));
        // The second value is ignored: once a non-null code has been read it stays cached.
        preferences.edit().putString("calvatix_geo", "US-CA").commit();
        assertEquals("CN-11", GeoLocator.getGeoCode(context));
    }

    @Test
    public void indexUtilMapsOneBasedToZeroBased() {
        assertEquals(4, IndexUtil.toZeroBased(5));
        // Zero is expected to throw NullPointerException, not to return -1.
        assertThrows(NullPointerException.class, () -> IndexUtil.toZeroBased(0));
    }

    private static ResultWrapper.WrappedResult result(int status, Object value) {
        ResultWrapper.WrappedResult result = new ResultWrapper.WrappedResult();
        result.status = status;
        result.value = value;
        return result;
    }

    @Test
    public void callbackResultHandlerReportsSuccessAndFailures() {
        Handler handler = new Handler(Looper.getMainLooper());
        List<String> calls = new ArrayList<>();
        // The handler passed in is compared by identity in each callback, so every entry also
        // records whether the same handler came through.
        ResultCallback<Object> listener = new CallbackResultHandler(new ResultSink() {
            @Override
            public void onSuccess(Object value, Handler h) {
                calls.add("success " + value + (h == handler));
            }

            @Override
            public void onFailure(int code, Handler h) {
                calls.add("failure " + code + (h == handler));
            }
        }, handler);
        // Traced: a null result becomes failure code 1, status 0 becomes success with its value,
        // and status 404 becomes failure with that status.
        listener.onResult(null);
        listener.onResult(result(0, "list"));
        listener.onResult(result(404, null));
        assertEquals(Arrays.asList("failure 1true", "success listtrue", "failure 404true"), calls);
    }

    @Test
    public void identifierObserverRereadsTheIdWhenTheServiceChanges() {
        // The provider is registered under the authority of ID_URI, so the resolver calls below
        // reach it.
        Robolectric.setupContentProvider(IdentifierService.class, IdentifierClient.ID_URI.getAuthority());
        ContentResolver resolver = context.getContentResolver();
        IdentifierClient client = new IdentifierClient(context);
        // The observer's two arguments match the two path segments of the URI below, and that path
        // is the key checked in the client's id map.
        resolver.registerContentObserver(IdentifierClient.ID_URI, true, new IdentifierObserver(client, 1, "com.tv.ghost"));
        Uri uri = Uri.withAppendedPath(IdentifierClient.ID_URI, "1/com.tv.ghost");
        ContentValues values = new ContentValues();
        values.put("value", "vaid-0001");
        // The insert notifies the observer, whose re-read fills the map; the delete's notification
        // then clears the entry.
        resolver.insert(uri, values);
        assertEquals("vaid-0001", client.ids.get("1/com.tv.ghost"));
        resolver.delete(uri, null, null);
        assertNull(client.ids.get("1/com.tv.ghost"));
        // With no client, onChange must return without throwing.
        new IdentifierObserver(null, 1, "com.tv.ghost").onChange(false); // no client: only logs
    }

    @Test
    public void configExceptionTakesItsMessageFromTheCause() {
        ExceptionCause cause = new ExceptionCause("download directory missing");
        // The exception's message must equal the cause's text exactly, and the cause is kept as
        // the same instance.
        ConfigException exception = new ConfigException(cause);
        assertEquals("download directory missing", exception.getMessage());
        assertSame(cause, exception.getCause());
    }
}
