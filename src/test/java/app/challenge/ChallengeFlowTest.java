package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import acs.AcsServer;

import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.core.ClientTextChallengeListener;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChallengeFlowTest {

    final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    final ChallengeStatusReceiver receiver = new ChallengeStatusReceiver() {
        public void completed(CompletionEvent e) { outcomes.add("completed " + e.getTransactionStatus()); }
        public void cancelled() { outcomes.add("cancelled"); }
        public void timedout() { outcomes.add("timedout"); }
        public void protocolError(ProtocolErrorEvent e) { outcomes.add("protocolError " + e.getErrorMessage().getErrorCode()); }
        public void runtimeError(RuntimeErrorEvent e) { outcomes.add("runtimeError " + e.getErrorCode() + " " + e.getErrorMessage()); }
    };
    AcsServer acs;

    @After
    public void tearDown() {
        if (acs != null) acs.close();
        BehindCheck.reset();
    }

    String next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
            if (outcome != null) return outcome;
        }
        return null;
    }

    @Test
    public void textChallengeRightAnswerCompletes() throws Exception {
        acs = new AcsServer().start();
        acs.screen.put("challengeInfoHeader", "Enter the code");
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        BehindCheck.start(merchant, null);
        ThreeDsTransaction transaction = SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0");
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.setThreeDSServerAuthResponse(BehindCheck.ares(acs.url(), "acs-1"));
        transaction.doChallenge(merchant, parameters, receiver, 5);

        Intent started = shadowOf(merchant).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ClientTextChallengeListener.class.getName(), started.getComponent().getClassName());
        ClientTextChallengeListener screen = Robolectric.buildActivity(ClientTextChallengeListener.class, started).setup().get();
        ((EditText) ((LinearLayout) screen.findViewById(R.id.challengeDataLayout)).getChildAt(0)).setText("1234");
        ((Button) screen.findViewById(R.id.submit)).performClick();
        assertEquals("completed Y", next());
        assertEquals("1234", acs.requests.get(1).getString("challengeDataEntry"));
    }
}
