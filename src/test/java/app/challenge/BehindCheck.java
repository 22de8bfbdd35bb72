package app.challenge;

import android.content.Context;

import app.model.SessionWrapper;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Test harness: puts SdkClient.INSTANCE where initialize leaves it once a licence is granted,
 * without passing the licence check. The engine is allocated without its constructor (which runs
 * the check) and gets a SessionWrapper whose licenseChecked is already true.
 */
public final class BehindCheck {

    public static final String DS = "A000000003";

    private BehindCheck() {
    }

    /** Parameters with one directory server whose key and CA list are given. */
    public static ConfigParameters parameters() {
        return new ConfigParameters.Builder(Collections.singletonList(
            new ConfigParameters.DirectoryServerInfo(DS, "ds-key", new String[] {"ca1", "ca2"})), null).build();
    }

    public static TransactionEngine start(Context context, ClientEventListener listener) {
        Reporter reporter = new Reporter(parameters());
        TransactionEngine engine = engine(context, reporter, listener);
        SdkClient client = SdkClient.INSTANCE;
        client.context = context;
        client.params = reporter;
        client.engine = engine;
        client.securityListener = null;
        client.uiCustomization = null;
        client.errorReporter = null;
        client.warnings = new WarningCollector(context, reporter).warnings;
        engine.records = new java.util.ArrayList<>();
        engine.installId = DeviceInfoCollector.createInstallId(context);
        client.initialized = true;
        ThreeDsTransaction.statusPending = "01";
        ThreeDsTransaction.statusInProgress = "02";
        ThreeDsTransaction.statusCompleted = "03";
        ThreeDsTransaction.statusFailed = "04";
        ThreeDsTransaction.statusCancelled = "05";
        return engine;
    }

    static TransactionEngine engine(Context context, Reporter reporter, ClientEventListener listener) {
        try {
            Class<?> unsafe = Class.forName("sun.misc.Unsafe");
            Field field = unsafe.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            TransactionEngine engine = (TransactionEngine) unsafe.getMethod("allocateInstance", Class.class)
                .invoke(field.get(null), TransactionEngine.class);
            engine.context = context;
            engine.listener = listener;
            engine.config = reporter;
            engine.directoryServerLookup = new LookupTable(reporter);
            engine.session = licensed(context, reporter.portNumber);
            engine.session.setListener(engine);
            return engine;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static SessionWrapper licensed(Context context, String licence) {
        SessionWrapper wrapper = new SessionWrapper(context, licence);
        wrapper.licenseChecked = true;
        return wrapper;
    }

    /** Leaves SdkClient.INSTANCE as a fresh process has it. */
    public static void reset() {
        SdkClient.INSTANCE.initialized = false;
        SdkClient.INSTANCE.engine = null;
        SdkClient.INSTANCE.errorReporter = null;
    }

    /** An ARes naming the ACS at the given URL. */
    public static String ares(String acsUrl, String acsTransId) {
        return "{\"messageType\":\"ARes\",\"messageVersion\":\"2.1.0\",\"acsURL\":\"" + acsUrl
            + "\",\"acsTransID\":\"" + acsTransId + "\",\"threeDSServerTransID\":\"srv-1\"}";
    }

}
