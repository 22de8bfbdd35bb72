/*
 * Checks the argument checks and licence refusal of SdkClient.initialize, and what getWarnings and
 * getSDKVersion return once BehindCheck has started an engine. All tests share SdkClient.INSTANCE.
 * tearDown therefore resets BehindCheck and clears the security listener and UI customization so
 * they do not carry over to later tests.
 */
package app.challenge;

import static org.junit.Assert.*;

import android.content.Context;

import app.model.SessionWrapper;
import codec.Codec;

import com.alrovan.ipworks3ds.sdk.BuildConfig;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;
import com.alrovan.ipworks3ds.sdk.Warning;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKAlreadyInitializedException;
import com.alrovan.ipworks3ds.sdk.exception.SDKNotInitializedException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkClientTest {

    final SdkClient sdk = SdkClient.INSTANCE;
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BehindCheck.reset();
        sdk.securityListener = null;
        sdk.uiCustomization = null;
    }

    @Test
    public void initializeRaisesAlarmsThenLicenceCheckRefuses() {
        List<String> alarms = new ArrayList<>();
        // Records each alarm as "severity event".
        SecurityEventListener listener = (severity, event) -> alarms.add(severity + " " + event);
        // A null context or null config parameters is rejected with InvalidInputException before
        // any alarm is raised, as the empty check below shows.
        assertThrows(InvalidInputException.class,
            () -> sdk.initialize(null, BehindCheck.parameters(), BehindCheck.DS, null, null, listener));
        assertThrows(InvalidInputException.class,
            () -> sdk.initialize(context, null, BehindCheck.DS, null, null, listener));
        assertTrue(alarms.isEmpty());
        // With valid arguments, initialize fails with a plain RuntimeException whose message is
        // SessionWrapper's class name, "G" and Codec.hostId(), the same message LicenceCheckTest
        // expects.
        RuntimeException refused = assertThrows(RuntimeException.class,
            () -> sdk.initialize(context, BehindCheck.parameters(), BehindCheck.DS, null, null, listener));
        assertEquals(SessionWrapper.class.getName() + "G" + Codec.hostId(), refused.getMessage());
        // Alarms raised before the refusal include a HIGH TAMPERED event, and the failure message
        // shows the full alarm list.
        assertTrue(alarms.toString(), alarms.contains("HIGH TAMPERED"));
        // There is one alarm for each stored warning.
        assertEquals(sdk.warnings.size(), alarms.size());
        assertFalse(sdk.initialized);
    }

    @Test
    public void behindTheCheck() {
        // Before any start, both getters throw SDKNotInitializedException.
        assertThrows(SDKNotInitializedException.class, sdk::getWarnings);
        assertThrows(SDKNotInitializedException.class, sdk::getSDKVersion);
        TransactionEngine engine = BehindCheck.start(context, null);
        // Initializing again after BehindCheck.start is refused, and the engine already in place
        // is kept.
        assertThrows(SDKAlreadyInitializedException.class,
            () -> sdk.initialize(context, BehindCheck.parameters(), BehindCheck.DS, null, null, null));
        assertSame(engine, sdk.engine);
        List<Warning> warnings = sdk.getWarnings();
        // getWarnings returns a list equal to the stored one but separate from it, so clearing the
        // result leaves the SDK's warnings intact.
        assertEquals(sdk.warnings, warnings);
        assertFalse(warnings.isEmpty());
        warnings.clear();
        assertFalse(sdk.getWarnings().isEmpty());
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), sdk.getSDKVersion());
    }
}
