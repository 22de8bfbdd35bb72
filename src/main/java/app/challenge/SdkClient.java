/*
 * Acts as the single process-wide entry point of a 3DS SDK. initialize checks its inputs, builds
 * the parameter, warning and transaction-engine objects, and loads device records plus one record
 * per warning into the engine; it then loads or creates an install ID and can install a crash
 * handler. createTransaction, getSDKVersion, getWarnings and getEngine require the initialized
 * flag through ensureInitialized. cleanup releases the engine, clears its records and resets the
 * flag so initialize can run again, while security alarms and log calls are forwarded to the
 * listener and engine held in shared fields.
 */
package app.challenge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;
import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKAlreadyInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKNotInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import app.util.StringDecoder;
import app.model.RecordCleaner;
import app.model.RecordList;
import app.model.SessionException;
import app.model.SessionRecord;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 3DS SDK client.
 */
public class SdkClient implements SdkFacade {

  /**
   * Set true only as the last step of initialize and back to false by cleanup; guarded methods
   * check it through ensureInitialized, and a second initialize while it is true throws.
   */
  public boolean initialized = false;

  public Context context;
  /**
   * Created in initialize; holds the device records, install ID, session and config that the other
   * methods read and that cleanup clears.
   */
  public TransactionEngine engine;

  /**
   * Client parameters
   */
  public Reporter params;

  /**
   * Client security event listener. May be null.
   */
  public SecurityEventListener securityListener;

  /**
   * Various warnings collected during initialization.
   */
  public List<Warning> warnings;

  public UiCustomization uiCustomization;

  /**
   * Created lazily by getErrorReporter, so read it through that method rather than directly.
   */
  public ErrorDispatcher errorReporter;

  @Override
  public void initialize(Context context, ConfigParameters configParameters,
                         final String directoryServerId, UiCustomization uiCustomization,
                         ClientEventListener clientEventListener,
                         SecurityEventListener securityListener)
      throws InvalidInputException, SDKAlreadyInitializedException, SDKRuntimeException {

    if (initialized) {
      throw new SDKAlreadyInitializedException();
    }

    if (configParameters == null) {
      throw new InvalidInputException(StringDecoder.decode("", 6));
    }

    if (context == null) {
      throw new InvalidInputException(StringDecoder.decode("", 60));
    }

    this.context = context;
    this.securityListener = securityListener;
    this.params = new Reporter(configParameters);
    this.uiCustomization = uiCustomization;

    // Warnings here come from the application context rather than the passed context; they are
    // collected again below against the collector's settings to become session records.
    this.warnings = new WarningCollector(context.getApplicationContext(), params).warnings;
    this.engine =
        new TransactionEngine(context, clientEventListener, params);

    DeviceInfoCollector collector = new DeviceInfoCollector(context, engine.config);
    List<SessionRecord> records = new ArrayList<>();
    // A throw here happens before the flag is set, though the fields assigned above stay assigned.
    if (collector.context == null) {
      throw new InvalidInputException(StringDecoder.decode("", 31));
    }
    // build the lower-cased parameter names once
    if (collector.normalizedNames == null && collector.settings != null) {
      // Runs only the first time and only when settings exist; for example, a blacklist entry
      // "Model" is stored as "model" in normalizedNames.
      List<String> names = collector.settings.deviceParameterBlacklist;
      collector.normalizedNames = new ArrayList<>();
      for (String name : names) {
        collector.normalizedNames.add(name.toLowerCase());
      }
    }
    collector.addRecords(records);
    for (Warning warning : new WarningCollector(collector.context.getApplicationContext(),
        collector.settings).warnings) {
      // Each warning becomes one session record keyed by its ID with no value, appended after the
      // device records.
      records.add(new SessionRecord(warning.getID(), null, 2, 3));
    }
    // Kept on the engine so createTransaction can copy them into each new session.
    engine.records = records;

    // Reuse the stored value, or create a new install ID when none is stored.
    {
      final String prefKey = StringDecoder.decodeKey(39, "");
      final String PREF_NAME = StringDecoder.decode("", 5);
      SharedPreferences sharedPreferences = context
          .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      // The empty default means a missing key and an empty stored value take the same branch
      // below.
      String storedInstallId = sharedPreferences.getString(prefKey, "");
      String installId;
      if (storedInstallId == null || storedInstallId.length() == 0) {
        installId = DeviceInfoCollector.createInstallId(context);
      }
      else {
        installId = storedInstallId;
      }

      this.engine.installId = installId;
    }

    if (params.crashReporting) {
      // Captured before replacement so the new handler can chain to it.
      final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
          final StringBuilder builder = new StringBuilder();
          builder.append(StringDecoder.decode("", 72));
          String s = builder.append(ex.getLocalizedMessage())
              .append(StringDecoder.decode("", 573 / 126)).toString();

          StackTraceElement[] stack = ex.getStackTrace();
          // Each stack frame is appended on its own line after the message.
          for (int i = 0; i < stack.length; i++) {
            s = new StringBuilder().append(s).append(stack[i].toString()).append("\n").toString();
          }

          // Logged before chaining, so the trace reaches the engine even if the previous handler
          // ends the process.
          logCrash(s);

          if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
          }

          // Exits with status 2 only when the crash is handled on the main thread; on other
          // threads the handler returns after chaining.
          if (Looper.myLooper() == Looper.getMainLooper()) {
            System.exit(2);
          }
        }
      });
    }

    // Set last so a throw anywhere above leaves the client uninitialized.
    initialized = true;
  }

  @Override
  public ThreeDsTransaction createTransaction(String directoryServerID, String messageVersion)
      throws InvalidInputException, SDKNotInitializedException, SDKRuntimeException {

    ensureInitialized();

    // The engine must be connected before its session is touched.
    engine.ensureConnected();
    try {
      engine.session.reset();
      List<SessionRecord> records = engine.records;
      // With no records the session keeps whatever list it had after reset; otherwise that list is
      // replaced with the engine's records.
      if (records != null && records.size() > 0) {
        RecordList recordList = engine.session.getRecords();
        recordList.clear();
        recordList.addAll(engine.records);
      }
      engine.session.setInstallId(engine.installId);
    } catch (SessionException e) {
      // Session failures surface as the SDK's wrapped exception type.
      throw new WrappedSdkException(e);
    }

    return new ThreeDsTransaction(directoryServerID, messageVersion);
  }

  @Override
  public void cleanup(Context context) throws SDKNotInitializedException {

    ensureInitialized();

    // The bitmap cache is static, so it is emptied on every cleanup regardless of which context is
    // passed.
    ChallengeActivity.bitmapCache.clear();

    uiCustomization = null;
    warnings = null;
    engine.release();

    List<SessionRecord> records = engine.records;
    if (null != records) {
      // Each record is cleared with RecordCleaner before the list is emptied and dropped.
      final int recordsSize = records.size();
      for (int i = 0; i < recordsSize; i++) {
        RecordCleaner.clear(engine.records.get(i));
      }
      engine.records.clear();
      engine.records = null;
    }

    engine.directoryServerLookup = null;
    engine.config = null;
    // Cleared last, so a throw earlier in cleanup leaves the client still marked initialized.
    initialized = false;
  }

  @Override
  public String getSDKVersion()
      throws SDKNotInitializedException, SDKRuntimeException {
    ensureInitialized();

    engine.ensureConnected();

    return engine.session.getVersion();
  }

  @Override
  public List<Warning> getWarnings() {
    ensureInitialized();

    // Null only when no list was collected; an empty new list is returned instead, so this method
    // never returns null.
    if (warnings == null) {
      return new ArrayList<>();
    }

    // always return a copy of the warnings list
    return new ArrayList<>(warnings);
  }

  public TransactionEngine getEngine() {
    ensureInitialized();

    return engine;
  }

  /**
   * Builds the dispatcher with a null argument on first use and reuses it afterwards.
   */
  public ErrorDispatcher getErrorReporter() {
    if (null == errorReporter) {
      errorReporter = new ErrorDispatcher(null);
    }
    return errorReporter;
  }

  public void reportException(SessionException e) {
    final StringBuilder sb = new StringBuilder();
    String code;
    {
      sb.append("");
      // Appending to an empty builder yields the string form of e.code; for example, a code of 42
      // gives "42".
      code = sb.append(e.code).toString();
    }
    final String message = e.getMessage();
    getErrorReporter().runtimeError(new RuntimeErrorData(code, message));
  }

  public void logInfo(String message) {
    // Dropped silently before initialize creates the engine; both log methods use level 1 and
    // differ only in the decoded tag they pass.
    if (null != engine) {
      engine.log(1, message, StringDecoder.decode("", 79));
    }
  }

  public void logCrash(String message) {
    if (null != engine) {
      engine.log(1, message, StringDecoder.decode("", 118));
    }
  }

  public void raiseSecurityAlarm(int severity, int alarmtype) {

    // Nothing happens without a registered listener.
    if (securityListener != null) {
      // Severity 1 maps to LOW and 2 to MEDIUM; any other value, for example 0 or 3, stays HIGH.
      SecurityEventListener.Severity sev = SecurityEventListener.Severity.HIGH;

      switch (severity) {
        case 1:
          sev = SecurityEventListener.Severity.LOW;
          break;
        case 2:
          sev = SecurityEventListener.Severity.MEDIUM;
          break;
        default:
          break;
      }

      SecurityEventListener.SecurityEvent event;

      // Types 1 to 7 each map to one event; any other value, for example 9, reports DEBUG_ENABLED,
      // the same as 7.
      switch (alarmtype) {
        case 7:
          event = SecurityEventListener.SecurityEvent.DEBUG_ENABLED;
          break;
        case 6:
          event = SecurityEventListener.SecurityEvent.DEBUGGING;
          break;
        case 5:
          event = SecurityEventListener.SecurityEvent.EMULATOR;
          break;
        case 4:
          event = SecurityEventListener.SecurityEvent.HOOK;
          break;
        case 3:
          event = SecurityEventListener.SecurityEvent.INSTALLED_FROM_UNTRUSTED_STORE;
          break;
        case 2:
          event = SecurityEventListener.SecurityEvent.TAMPERED;
          break;
        case 1:
          event = SecurityEventListener.SecurityEvent.ROOT;
          break;
        default:
          event = SecurityEventListener.SecurityEvent.DEBUG_ENABLED;
          break;
      }

      securityListener.alarm(sev, event);
    }
  }

  public final void ensureInitialized() {
    if(initialized)
      return;

    // Guarded public methods call this first, so they fail before touching a released or missing
    // engine.
    throw new SDKNotInitializedException(StringDecoder.decode("", 37));
  }

  public static final Charset charset;
  public static final SdkClient INSTANCE;

  static {
    {
      // Created when the class loads, before the charset is resolved.
      INSTANCE = new SdkClient();
      String charsetName = StringDecoder.decode("", 63);
      // Falls back to the platform default when the decoded name is empty; a non-empty name that
      // Charset.forName cannot resolve throws during class loading.
      charset = charsetName.length() == 0 ? Charset.defaultCharset() : Charset.forName(charsetName);
    }
  }
}
