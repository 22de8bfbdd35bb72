/*
 * Exercises the SessionEngine held by a SessionWrapper in two ways. First it uses process() as a
 * small key/value store. Then it runs three challenge exchanges against a local AcsServer. The
 * first exchange fills the engine's text, image, option and HTML fields from the CRes. The second
 * sends the answer and flags and ends the challenge. The third shows that those entries are not
 * sent again.
 */
package engine;

import static org.junit.Assert.*;

import acs.AcsServer;
import app.challenge.BehindCheck;
import app.model.SessionWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionEngineTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own engine.
     */
    final SessionEngine engine = new SessionWrapper().impl;
    AcsServer acs;

    @After
    public void tearDown() {
        // Only the exchange test starts a server; settingsStore leaves acs null.
        if (acs != null) acs.close();
    }

    @Test
    public void settingsStore() {
        // "a=x=1" splits at the first '=', so "a" holds "x=1"; setting returns "", and so does
        // reading an unknown key.
        assertEquals("", engine.process("a=x=1"));
        assertEquals("x=1", engine.process("a"));
        assertEquals("", engine.process("unknown"));
        engine.process("a=");
        assertEquals("", engine.process("a"));
    }

    @Test
    public void connectReadsTheCResAndSendsEntriesOnce() throws Exception {
        acs = new AcsServer().start();
        // Pairs of a CRes field name and the engine field it should fill; several engine names
        // differ from the CRes names, such as challengeAddInfo going to oobText.
        Object[] texts = {"challengeInfoHeader", engine.challengeInfoHeader, "challengeInfoText", engine.challengeInfoText,
            "challengeInfoTextIndicator", engine.challengeInfoTextIndicator, "challengeInfoLabel", engine.challengeInfoLabel,
            "challengeAddInfo", engine.oobText, "oobContinueLabel", engine.oobContinueLabel,
            "submitAuthenticationLabel", engine.submitAuthenticationLabel, "resendInformationLabel", engine.resendInformationLabel,
            "whitelistingInfoText", engine.whitelistLabel, "whyInfoLabel", engine.whyInfoLabel, "whyInfoText", engine.whyInfoText,
            "expandInfoLabel", engine.expandableInfoLabel, "expandInfoText", engine.expandInfoText};
        // Each text is its own key plus "!", so a wrong mapping shows up as a mismatched value.
        for (int i = 0; i < texts.length; i += 2) acs.screen.put((String) texts[i], texts[i] + "!");
        Map<String, String> image = new LinkedHashMap<>();
        image.put("medium", "m");
        image.put("high", "h");
        image.put("extraHigh", "x");
        // The same three-resolution image serves both logos, so the six values joined below give
        // "mhxmhx".
        acs.screen.put("psImage", image);
        acs.screen.put("issuerImage", image);
        // k2 goes in before k1; the server keeps insertion order in challengeSelectInfo, so
        // "k2Twok1One" proves the engine keeps that order rather than sorting.
        acs.options.put("k2", "Two");
        acs.options.put("k1", "One");
        // The server sends this as base64url of UTF-8 bytes; the non-ASCII character checks that
        // the engine decodes both layers.
        acs.html = "<form>\u00e9?</form>";
        engine.setAnswer("0000");
        engine.whitelisting = engine.oobContinue = true;
        engine.newTransaction();
        // The ARes gives the engine the server URL and acsTransID "acs-1"; without an acsTransID
        // the server answers with an error message instead of a CRes.
        engine.authResponse.set(BehindCheck.ares(acs.url(), "acs-1"));
        engine.exchange();

        // texts[i + 1] is the engine field paired with texts[i].
        for (int i = 0; i < texts.length; i += 2) assertEquals(texts[i] + "!", ((StringValue) texts[i + 1]).getValue());
        // "01" is the server's default uiType.
        assertEquals("01", engine.acsUiType.getValue());
        assertEquals("mhxmhx", engine.psImageMedium.getValue() + engine.psImageHigh.getValue() + engine.psImageExtraHigh.getValue()
            + engine.issuerImageMedium.getValue() + engine.issuerImageHigh.getValue() + engine.issuerImageExtraHigh.getValue());
        StringBuilder options = new StringBuilder();
        // Each output item holds an option key in first and its label in second.
        for (Object o : engine.outputItems) options.append(((RecordData) o).first.getValue()).append(((RecordData) o).second.getValue());
        assertEquals("k2Twok1One", options.toString());
        assertEquals(acs.html, engine.acsHTML.getValue());
        // A challenge screen carries challengeCompletionInd "N".
        assertFalse(engine.challengeCompleted);

        engine.setAnswer("0000");
        engine.whitelisting = engine.oobContinue = true;
        engine.exchange();
        JSONObject creq = acs.requests.get(1);
        // The server ends the challenge with "Y" because oobContinue is true; "0000" is not its
        // default answer "1234", so the answer check plays no part here.
        assertEquals("0000 true Y", creq.get("challengeDataEntry") + " " + creq.get("oobContinue") + " " + creq.get("whitelistingDataEntry"));
        assertTrue(engine.challengeCompleted);
        assertEquals("Y", engine.transStatus.getValue());

        engine.exchange();
        // i takes 0 and 2, so this checks the first and third CReq, neither of which may carry the
        // entry fields.
        for (int i = 0; i < 3; i += 2) {
            creq = acs.requests.get(i);
            assertFalse(creq.has("challengeDataEntry") || creq.has("oobContinue") || creq.has("whitelistingDataEntry"));
        }
    }
}
