/*
 * Click listener that switches one text view between VISIBLE and GONE and swaps the trailing
 * drawable on its label to match; the activity argument is not stored.
 */
package app.challenge;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class ExpandableSectionToggle implements View.OnClickListener {

    public final Drawable collapseIcon;
    public final Drawable expandIcon;
    public final TextView infoView;
    public final TextView toggleView;

    public ExpandableSectionToggle(ChallengeActivity activity, TextView infoView, TextView toggleView, Drawable collapseIcon, Drawable expandIcon) {

        this.infoView = infoView;
        this.toggleView = toggleView;
        this.collapseIcon = collapseIcon;
        this.expandIcon = expandIcon;
    }

    @Override
    public void onClick(View v) {
        // A view that is INVISIBLE matches neither branch, so clicks leave it unchanged.
        if (this.infoView.getVisibility() == View.VISIBLE) {
            this.toggleView.setCompoundDrawables(null, null, this.collapseIcon, null);
            this.infoView.setVisibility(View.GONE);
        } else if (this.infoView.getVisibility() == View.GONE) {
            this.toggleView.setCompoundDrawables(null, null, this.expandIcon, null);
            this.infoView.setVisibility(View.VISIBLE);
        }
    }
}
