/*
 * Copies each option of a selection challenge out of a LookupSettings list into two parallel
 * arrays, so index i of choices and of descriptions belongs to the same option.
 */
package app.challenge;

import app.model.LookupSettings;
import app.model.ResolvedName;

/**
 * The options of a selection challenge: each option's name and its text.
 */
public class ChallengeData {

    public final String[] choices;
    public final String[] descriptions;

    public ChallengeData(LookupSettings options) {
        choices = new String[options.size()];
        descriptions = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            ResolvedName option = (ResolvedName) options.get(i);
            choices[i] = option.data.first.getValue();
            descriptions[i] = option.data.second.getValue();
        }
    }
}
