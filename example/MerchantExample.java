/*
 * Builds a one-entry directory server configuration and two listeners that print every security
 * alarm and client event to standard output. It then calls initialize on the SdkClient singleton,
 * using the test application as context and null for the UI customization. A RuntimeException from
 * initialize is caught and printed, so a refusal shows up as output rather than as a failed test.
 */
import android.content.Context;

import app.challenge.SdkClient;

import com.alrovan.ipworks3ds.sdk.ClientEventListener;
import com.alrovan.ipworks3ds.sdk.ConfigParameters;
import com.alrovan.ipworks3ds.sdk.SecurityEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A merchant's app starting the SDK, run under Robolectric as its Android host:
 * mvn -q test -Dtest=MerchantExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

  @Test
  public void run() {
    Context context = RuntimeEnvironment.getApplication();
    // The builder's first argument is a one-element list, and its second is null; the directory
    // server id in that entry is the same literal later passed to initialize.
    ConfigParameters parameters = new ConfigParameters.Builder(
        Collections.singletonList(new ConfigParameters.DirectoryServerInfo("A000000003", "ds-public-key", "ds-ca")),
        null).build();

    SecurityEventListener alarms = (severity, event) -> System.out.println("alarm: " + severity + " " + event);
    ClientEventListener events = new ClientEventListener() {
      public void fireLog(int level, String source, String message) { System.out.println("log " + level + ": " + message); }
      public void fireDataPacketIn(byte[] data) { System.out.println("in: " + data.length + " bytes"); }
      public void fireDataPacketOut(byte[] data) { System.out.println("out: " + data.length + " bytes"); }
      public void fireSSLStatus(String message) { System.out.println("ssl: " + message); }
      // The accept array is left untouched, so whatever value the SDK put in its first element
      // stands.
      public void fireSSLServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        System.out.println("server: " + subject + " " + status);
      }
    };

    try {
      SdkClient.INSTANCE.initialize(context, parameters, "A000000003", null, events, alarms);
      System.out.println("initialized");
    } catch (RuntimeException e) {
      System.out.println("initialize refused: " + e);
    }
  }
}
