/*
 * Shows a star-rating dialog. On Rate, a rating of 1 to 3 is stored and the dialog closes. A
 * rating above 3 is stored and swaps the text to ask for a store review, and a second Rate press
 * opens the store link. The rating bar's visibility is the only state that tells these two steps
 * apart. Outcomes are reported as tracker events, so the tracker must come through the
 * three-argument constructor; a rebuilt dialog has none and closes at once.
 */
package dialogs.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

    public class RateDialog extends DialogFragment  implements View.OnClickListener{
    private EventTracker tracker;
    private FragmentActivity host;
    private TextView titleView;
    private TextView messageView;
    private RatingBar ratingBar;
    boolean showRatingPrompt=true;
    private View rootView;

    AppConfig config;


    /**
     * tracker.init() runs before anything is stored, so a null tracker fails here with a
     * NullPointerException.
     */
    public RateDialog(EventTracker tracker, FragmentActivity host, AppConfig config) {
        tracker.init();
        this.tracker = tracker;
        this.host = host;
        this.config=config;

    }

    /**
     * Android calls this when it builds a shown dialog again, after a rotation or a restart of the
     * process. Such a dialog has no tracker, host or config, and closes in onCreateView.
     */
    public RateDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             android.view.ViewGroup container, Bundle savedInstanceState) {
        if (tracker == null) {
            dismiss();
            return null;
        }
        rootView = inflater.inflate(R.layout.rate_dialog_fragment, container,
                false);
        bindViews();
        getDialog().setTitle(R.string.rateTitel);
            // The icon goes on the left unless the textDirection string resource is "5", which
            // moves it to the right.
            int feature =Window.FEATURE_LEFT_ICON;
            if (host.getString(R.string.textDirection).equals("5"))
                feature=Window.FEATURE_RIGHT_ICON;
            // The feature is requested here, before DialogFragment sets this view as the dialog's
            // content, since Android accepts window features only before content is set.
            getDialog().requestWindowFeature(feature);
            getDialog().setFeatureDrawableResource(feature, R.drawable.ic_warning);
        return rootView;
    }
    private void bindViews() {
        rootView.findViewById(R.id.bRate).setOnClickListener(this);
        rootView.findViewById(R.id.bCancel).setOnClickListener(this);
        ratingBar=(RatingBar) rootView.findViewById(R.id.rbApp);
        messageView=(TextView) rootView.findViewById(R.id.tvRateMessage);

        titleView=(TextView) rootView.findViewById(R.id.tvRateTitel);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or a touch outside lands here. The Cancel button calls dismiss instead, so it
        // sends the same event without this toast.
        Toast.makeText(host, R.string.noRate,  Toast.LENGTH_SHORT).show();
        tracker.trackEvent("JCTRate","Rate","Rated - canceld ");
        super.onCancel(dialog);
    }


    @Override
    public void onClick(View view) {
        if (view.equals(rootView.findViewById(R.id.bCancel)))
        {
            tracker.trackEvent("JCTRate","Rate","Rated - canceld ");
            dismiss();
        }
          else if (view.equals(rootView.findViewById(R.id.bRate)))
        {
            // If the connection check fails, the press is ignored and the dialog stays open.
            if (! tracker.checkConnection(false,true,null,"",null))
            {
                return;
            }
            // The int cast drops the fraction, so 3.5 stars becomes 3 and takes the low-rating
            // branch, while 4 or more asks for a store review.
            float rating = (int) ratingBar.getRating();
            if( rating <1)
                Toast.makeText(host, R.string.noRate,  Toast.LENGTH_SHORT).show();

          else  if (ratingBar.getVisibility() == View.VISIBLE && rating >3)
            {
                // good rating: ask the user to rate on the store as well
                ratingBar.setVisibility(View.GONE);
                titleView.setText(R.string.rateTitelShare);
                messageView.setText(R.string.rateOnGoogle);
                // The rating is saved at this first step, so it stays stored even if the user then
                // closes the dialog.
                tracker.editor.putInt(getString(R.string.spRate), (int) rating).commit();
                tracker.trackEvent("JCTRate","Rate","Rated - Internal - "+rating);
            }


          else   if (ratingBar.getVisibility() == View.GONE) {
                try {
                    // The link comes from the spApplink preference, or config.storeLink when none
                    // is saved. Request code 1 makes onActivityResult run on return.
                    startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(
                                tracker.preferences.getString(getString(R.string.spApplink), config.storeLink))),1);

                } catch (Exception e) {
                    // Any failure to start the store, such as no app for the link, just closes the
                    // dialog with no event.
                    dismiss();
                }

            }
            else  {
                // Reached only with the bar visible and a rating of 1 to 3.
                tracker.trackEvent("JCTRate","Rate","Rated - Internal - "+rating);
                Toast.makeText(host, getString(R.string.rateDone),  Toast.LENGTH_LONG).show();
                tracker.editor.putInt(getString(R.string.spRate), (int) rating).commit();
                dismiss();
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither the request code nor the result code is checked, so any return from the store
        // counts as a store rating.
        tracker.trackEvent("JCTRate","Rate","Rated - Google");
        Toast.makeText(host, getString(R.string.rateDone),  Toast.LENGTH_LONG).show();
        dismiss();
    }
}
