package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import acs.AcsServer;

import com.alrovan.ipworks3ds.sdk.ChallengeParameters;
import com.alrovan.ipworks3ds.sdk.ChallengeStatusReceiver;
import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.core.ClientHtmlChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientTextChallengeListener;
import com.alrovan.ipworks3ds.sdk.event.CompletionEvent;
import com.alrovan.ipworks3ds.sdk.event.ProtocolErrorEvent;
import com.alrovan.ipworks3ds.sdk.event.RuntimeErrorEvent;
import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;
import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChallengeFlowTest {

    final LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    final ChallengeStatusReceiver receiver = new ChallengeStatusReceiver() {
        public void completed(CompletionEvent e) { outcomes.add("completed " + e.getTransactionStatus()); }
        public void cancelled() { outcomes.add("cancelled"); }
        public void timedout() { outcomes.add("timedout"); }
        public void protocolError(ProtocolErrorEvent e) { outcomes.add("protocolError " + e.getErrorMessage().getErrorCode() + " " + e.getErrorMessage().getErrorDetails()); }
        public void runtimeError(RuntimeErrorEvent e) { outcomes.add("runtimeError " + e.getErrorCode() + " " + e.getErrorMessage()); }
    };
    AcsServer acs;
    Intent started;

    @Before
    public void setUp() throws Exception {
        acs = new AcsServer().start();
    }

    @After
    public void tearDown() {
        acs.close();
        BehindCheck.reset();
    }

    /** The next outcome at the receiver, or the class name of the next screen started by {@code from}. */
    String next(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
            if (outcome != null) return outcome;
            if (from != null && (started = shadowOf(from).getNextStartedActivity()) != null) return started.getComponent().getClassName();
        }
        return null;
    }

    /** A merchant's doChallenge with an ARes naming the ACS; returns the started screen's intent. */
    Intent challenge(String acsUrl, String acsTransId, int minutes) {
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        BehindCheck.start(merchant, null);
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.setThreeDSServerAuthResponse(BehindCheck.ares(acsUrl, acsTransId));
        SdkClient.INSTANCE.createTransaction(BehindCheck.DS, "2.1.0").doChallenge(merchant, parameters, receiver, minutes);
        return shadowOf(merchant).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<ChallengeActivity> screen(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<ChallengeActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    ChallengeActivity open(String acsTransId) throws Exception {
        return screen(challenge(acs.url(), acsTransId, 5)).get();
    }

    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        return condition.getAsBoolean();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) texts.append(((TextView) group.getChildAt(i)).getText()).append(';');
        return texts.toString();
    }

    static ViewGroup data(Activity screen) {
        return screen.findViewById(R.id.challengeDataLayout);
    }

    String entry(int request) {
        return acs.requests.get(request).optString("challengeDataEntry", null);
    }

    @Test
    public void doChallengeOpensTheScreenOfTheCResTypeOrReportsTheFailure() throws Exception {
        try {
            challenge(acs.url(), "acs-1", 4);
            fail();
        } catch (InvalidInputException expected) {
        }
        assertTrue(acs.requests.isEmpty());
        Class<?>[] screens = {ClientTextChallengeListener.class, ClientSingleSelectorChallengeListener.class,
            ClientMultiSelectChallengeListener.class, ClientOutOfBandChallengeListener.class, ClientHtmlChallengeListener.class};
        for (int i = 0; i < screens.length; i++) {
            acs.uiType = "0" + (i + 1);
            assertEquals(screens[i].getName(), challenge(acs.url(), "acs-" + i, 5).getComponent().getClassName());
        }
        assertEquals(5, acs.requests.size());
        acs.uiType = "09";
        try {
            challenge(acs.url(), "acs-9", 5);
            fail();
        } catch (SDKRuntimeException expected) {
        }

        assertNull(challenge(acs.url(), "", 5));
        assertTrue(next(null).matches("protocolError 1203 .*: acsTransID is missing"));
        AcsServer dead = new AcsServer().start();
        String deadUrl = dead.url();
        dead.close();
        assertNull(challenge(deadUrl, "acs-1", 5));
        assertTrue(next(null).startsWith("runtimeError 302 "));
    }

    @Test
    public void textScreenShowsTheAcsScreenAndSendsAnswersAndResends() throws Exception {
        String[] names = {"challengeInfoHeader", "challengeInfoText", "challengeInfoLabel", "submitAuthenticationLabel", "resendInformationLabel"};
        int[] ids = {R.id.infoHeader, R.id.infoText, R.id.infoLabel, R.id.submit, R.id.resend};
        for (String name : names) acs.screen.put(name, name + "!");
        acs.screen.put("psImage", Collections.singletonMap("medium", acs.url() + "/ps.png"));
        acs.screen.put("issuerImage", Collections.singletonMap("high", acs.url() + "/issuer.png"));
        ChallengeActivity screen = open("acs-1");
        for (int i = 0; i < ids.length; i++) assertEquals(names[i] + "!", text(screen, ids[i]));
        assertNull(screen.findViewById(R.id.warningImage));
        acs.screen.put("challengeInfoTextIndicator", "Y");
        ((EditText) data(screen).getChildAt(0)).setText("0000");
        screen.findViewById(R.id.submit).performClick();
        assertEquals(ClientTextChallengeListener.class.getName(), next(screen));
        assertEquals("0000", entry(1));
        assertNotNull(screen.findViewById(R.id.psImage));
        assertNotNull(screen.findViewById(R.id.issuerImage));

        screen = screen(started).get();
        assertNotNull(screen.findViewById(R.id.warningImage));
        screen.findViewById(R.id.resend).performClick();
        assertEquals(ClientTextChallengeListener.class.getName(), next(screen));
        assertEquals(3, acs.requests.size());
        assertNull(entry(2));

        screen = screen(started).get();
        ((EditText) data(screen).getChildAt(0)).setText("1234");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("completed Y", next(screen));
        assertEquals("1234", entry(3));
    }

    @Test
    public void textScreenReportsAnAcsLostOnResendOrSubmit() throws Exception {
        acs.screen.put("resendInformationLabel", "Resend");
        ChallengeActivity screen = open("acs-1");
        acs.close();
        screen.findViewById(R.id.resend).performClick();
        assertTrue(next(screen).startsWith("runtimeError 302 "));
        assertEquals("runtimeError  ", next(screen));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.submit).performClick();
        assertTrue(next(screen).startsWith("runtimeError 302 "));
        assertTrue(eventually(screen::isFinishing));
    }

    @Test
    public void selectScreensShowTheOptionsAndSendTheChosenKeys() throws Exception {
        acs.options.put("a", "Alpha");
        acs.options.put("b", "Beta");
        acs.options.put("c", "Gamma");
        acs.uiType = "02";
        acs.answer = "c";
        acs.allowedTries = 1;
        ChallengeActivity single = open("acs-1");
        RadioGroup group = (RadioGroup) data(single).getChildAt(0);
        assertEquals("Alpha;Beta;Gamma;", texts(group));
        group.check(group.getChildAt(1).getId());
        single.findViewById(R.id.submit).performClick();
        assertEquals("completed N", next(single));
        assertEquals("b", entry(1));

        acs.uiType = "03";
        acs.answer = "ac";
        ChallengeActivity multi = open("acs-2");
        assertEquals("Alpha;Beta;Gamma;", texts(data(multi)));
        ((CheckBox) data(multi).getChildAt(0)).setChecked(true);
        ((CheckBox) data(multi).getChildAt(2)).setChecked(true);
        multi.findViewById(R.id.submit).performClick();
        assertEquals("completed Y", next(multi));
        assertEquals("ac", entry(3));
    }

    @Test
    public void outOfBandScreenShowsTheAddedInfoOnReturnAndContinues() throws Exception {
        acs.uiType = "04";
        acs.screen.put("challengeInfoText", "Open your bank app");
        acs.screen.put("challengeAddInfo", "Approved in the bank app?");
        acs.screen.put("oobContinueLabel", "Continue");
        ActivityController<ChallengeActivity> controller = screen(challenge(acs.url(), "acs-1", 5));
        ChallengeActivity oob = controller.get();
        assertEquals("Open your bank app", text(oob, R.id.infoText));
        assertEquals("Continue", text(oob, R.id.submit));
        assertNull(oob.findViewById(R.id.infoLabel));
        controller.pause().stop().restart().start().resume();
        assertEquals("Approved in the bank app?", text(oob, R.id.infoText));
        oob.findViewById(R.id.submit).performClick();
        assertEquals("completed Y", next(oob));
        assertTrue(acs.requests.get(1).getBoolean("oobContinue"));
    }

    @Test
    public void htmlScreenShowsTheAcsHtmlAndSendsTheInterceptedFormData() throws Exception {
        acs.uiType = "05";
        acs.html = "<form action=\"https://emv3ds/challenge\"><input name=\"otp\"></form>";
        ClientHtmlChallengeListener html = (ClientHtmlChallengeListener) open("acs-1");
        assertEquals(acs.html, shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        final Uri form = Uri.parse("https://emv3ds/challenge?otp=1234");
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> form);
        shadowOf(html.webView).getWebViewClient().shouldInterceptRequest(html.webView, request);
        assertEquals("completed Y", next(html));
        assertEquals("otp=1234", entry(1));
    }

    @Test
    public void cancelTogglesWhitelistAndBackgroundToast() throws Exception {
        acs.screen.put("whyInfoLabel", "Why?");
        acs.screen.put("whyInfoText", "Because");
        acs.screen.put("expandInfoLabel", "More");
        acs.screen.put("expandInfoText", "Details");
        acs.screen.put("whitelistingInfoText", "Trust this shop");
        ActivityController<ChallengeActivity> controller = screen(challenge(acs.url(), "acs-1", 5));
        ChallengeActivity screen = controller.get();
        int[][] sections = {{R.id.whyInfoLabel, R.id.whyInfoText}, {R.id.expandableInfoLabel, R.id.expandableInfoText}};
        for (int[] section : sections) {
            View info = screen.findViewById(section[1]);
            assertEquals(View.GONE, info.getVisibility());
            screen.findViewById(section[0]).performClick();
            assertEquals(View.VISIBLE, info.getVisibility());
            screen.findViewById(section[0]).performClick();
            assertEquals(View.GONE, info.getVisibility());
        }
        assertEquals("Because", text(screen, R.id.whyInfoText));
        assertEquals("Details", text(screen, R.id.expandableInfoText));

        controller.pause();
        assertEquals(screen.getString(R.string.app_moved_to_background), ShadowToast.getTextOfLatestToast());
        controller.resume();
        assertEquals("Trust this shop", text(screen, R.id.addWhitelist));
        ((CheckBox) screen.findViewById(R.id.addWhitelist)).setChecked(true);
        screen.findViewById(R.id.cancel).performClick();
        assertEquals("cancelled", next(screen));
        assertEquals("Y", acs.requests.get(1).getString("whitelistingDataEntry"));
        assertTrue(eventually(screen::isFinishing));
        controller.pause();
        assertEquals(1, ShadowToast.shownToastCount());

        screen = open("acs-2");
        screen.onBackPressed();
        assertEquals("cancelled", next(screen));
        assertFalse(acs.requests.get(3).has("whitelistingDataEntry"));
    }
}
