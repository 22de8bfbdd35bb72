/*
 * Checks that UiCustomization settings for labels, the text box and the submit button reach the
 * views of the text challenge screen. textScreen stores the customization on SdkClient.INSTANCE
 * and only then builds the ClientTextChallengeListener activity, so the screen sees it as it is
 * set up. A screen built without customization serves as the reference for default values, and
 * tearDown resets BehindCheck and clears the stored customization.
 */
package app.challenge;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovan.ipworks3ds.sdk.R;
import com.alrovan.ipworks3ds.sdk.core.ClientTextChallengeListener;
import com.alrovan.ipworks3ds.sdk.customization.ButtonCustomization;
import com.alrovan.ipworks3ds.sdk.customization.LabelCustomization;
import com.alrovan.ipworks3ds.sdk.customization.TextBoxCustomization;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiCustomizationTest {

    @After
    public void tearDown() {
        BehindCheck.reset();
        SdkClient.INSTANCE.uiCustomization = null;
    }

    static ClientTextChallengeListener textScreen(UiCustomization ui) {
        // Must come before the activity is built, because the screen reads the customization from
        // the singleton during setup.
        SdkClient.INSTANCE.uiCustomization = ui;
        return Robolectric.buildActivity(ClientTextChallengeListener.class).setup().get();
    }

    /**
     * Converts an sp size to pixels with the application's display metrics, the unit in which
     * TextView.getTextSize reports.
     */
    static float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
            RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void customizationIsAppliedToTheTextScreen() {
        // The session's acsUiType is set to "01" before either screen is built.
        BehindCheck.start(RuntimeEnvironment.getApplication(), null).session.impl.acsUiType.set("01");
        // Built with no customization, to serve as the default reference below.
        ClientTextChallengeListener plain = textScreen(null);
        LabelCustomization label = new LabelCustomization();
        label.setTextColor("#FF0000");
        label.setTextFontSize(21);
        label.setHeadingTextColor("#00FF00");
        label.setHeadingTextFontSize(25);
        TextBoxCustomization box = new TextBoxCustomization();
        box.setTextColor("#0000FF");
        box.setTextFontSize(19);
        ButtonCustomization submit = new ButtonCustomization();
        submit.setTextColor("#FFFF00");
        submit.setBackgroundColor("#FF00FF");
        UiCustomization ui = new UiCustomization();
        ui.setLabelCustomization(label);
        ui.setTextBoxCustomization(box);
        // The button customization is registered for the SUBMIT type only.
        ui.setButtonCustomization(submit, UiCustomization.ButtonType.SUBMIT);
        ClientTextChallengeListener screen = textScreen(ui);

        TextView header = screen.findViewById(R.id.infoHeader);
        TextView infoLabel = screen.findViewById(R.id.infoLabel);
        // The entry field is the first child of challengeDataLayout.
        TextView field = (TextView) ((LinearLayout) screen.findViewById(R.id.challengeDataLayout)).getChildAt(0);
        Button button = screen.findViewById(R.id.submit);
        // Heading colour and size reach infoHeader, and plain label colour and size reach
        // infoLabel.
        assertEquals(Color.GREEN, header.getCurrentTextColor());
        assertEquals(sp(25), header.getTextSize(), 0.01);
        assertEquals(Color.RED, infoLabel.getCurrentTextColor());
        assertEquals(sp(21), infoLabel.getTextSize(), 0.01);
        assertEquals(Color.BLUE, field.getCurrentTextColor());
        assertEquals(sp(19), field.getTextSize(), 0.01);
        assertEquals(Color.YELLOW, button.getCurrentTextColor());
        // The background is a ColorDrawable, so its colour can be read back directly.
        assertEquals(Color.MAGENTA, ((ColorDrawable) button.getBackground()).getColor());
        // the unset button size leaves the default
        Button plainButton = plain.findViewById(R.id.submit);
        assertEquals(plainButton.getTextSize(), button.getTextSize(), 0.01);
        // The default button is not yellow, so the yellow above comes from the customization.
        assertNotEquals(Color.YELLOW, plainButton.getCurrentTextColor());
    }
}
