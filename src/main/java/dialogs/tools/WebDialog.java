/*
 * Shows a web page in a dialog, with language and app id query parameters appended. A progress bar
 * stays up until a load finishes without error. A failed load is retried a bounded number of
 * times, then the dialog closes. A good load reveals the page, sets the title and shows the
 * buttons chosen by buttonMode. Own-domain links stay in the web view and other links open in
 * outside apps. OK either loads its link in place or opens it outside and closes. With closeMode
 * 3, Cancel, back and closing OK presses finish the host activity. host comes from
 * tracker.activity in onCreate, so it is null until then.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Locale;

    public class WebDialog extends DialogFragment implements View.OnClickListener {

    private EventTracker tracker;
    private String trackingLabel;
    private String url;
    private FragmentActivity host;
    private WebView webView;
    /**
     * Set by onReceivedError, then read and cleared in onPageFinished, which Android also calls
     * for failed loads.
     */
    private boolean loadFailed=false;
    private Button okButton;
    private Button cancelButton;
    private ProgressBar loadingBar;
    /**
     * 1 selects the info icon, and any other value the warning icon.
     */
    private int dialogType;

    private View rootView;

    /**
     * 1 shows OK only, 2 Cancel only, 3 both and 4 neither. Any other value keeps the layout's own
     * visibility.
     */
    private int buttonMode;
    private String dialogTitle;
    private int retryCount=0;
    /**
     * 3 makes Cancel, back and the closing OK paths finish the host activity; other values only
     * dismiss the dialog.
     */
    private int closeMode;
    /**
     * null or "no" makes OK just close the dialog. An own-site link loads in place, and any other
     * link opens outside.
     */
    private String okLink;



    /**
     * onOkAction becomes okLink, onClose becomes closeMode and buttons becomes buttonMode. host is
     * not set here but in onCreate.
     */
    public WebDialog(EventTracker tracker, String url, String title, String onOkAction,String tracking, int onClose, int buttons, int dialogType){
        this.url = url;
        this.okLink =onOkAction;
        this.buttonMode =buttons;
        this.tracker = tracker;
        dialogTitle = title;
        closeMode = onClose;
        trackingLabel =tracking;
        this.dialogType = dialogType;

    }

    /**
     * Android calls this when it builds a shown dialog again, after a rotation or a restart of the
     * process. Such a dialog has no tracker, and closes in onCreateView.
     */
    public WebDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt instance has no tracker, so host stays null and onCreateView closes the
        // dialog.
        if (tracker != null)
            host = tracker.activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             android.view.ViewGroup container, Bundle savedInstanceState) {
        if (tracker == null) {
            dismiss();
            return null;
        }

        rootView = inflater.inflate(R.layout.web_dialog_fragment, container, false);
        bindViews();
        // The load starts before the icon is set. The page stays hidden behind the progress bar
        // until onPageFinished.
        loadPage(url);
        // The icon sits on the right unless the textDirection resource is "3", which moves it
        // left.
        int feature =Window.FEATURE_RIGHT_ICON;
        if (host.getString(R.string.textDirection).equals("3"))
            feature=Window.FEATURE_LEFT_ICON;
        getDialog().requestWindowFeature(feature);
        if (dialogType==1)
            getDialog().setFeatureDrawableResource(feature, R.drawable.ic_info);
        else
            getDialog().setFeatureDrawableResource(feature, R.drawable.ic_warning);

        return rootView;

    }

    private void bindViews() {
        okButton=(Button) rootView.findViewById(R.id.bMessageOk);
        okButton.setOnClickListener(this);
        cancelButton=(Button) rootView.findViewById(R.id.bMessageCancel);
        cancelButton.setOnClickListener(this);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbWedMessageLoading);
        webView = (WebView) rootView.findViewById(R.id.wvWebMessage);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // after a loading error retry up to six times, then give up
                if(loadFailed)
                {
                    // loadFailed is cleared for each retry and set again by its error. retryCount
                    // is never reset, so after six retries in the dialog's life the next failed
                    // load closes it.
                    if(retryCount<6){
                    retryCount++;
                    loadFailed=false;
                    // This retries the URL that just finished, which may be a followed link rather
                    // than the one first given, without the query that loadPage appends again.
                    loadPage(url.split("\\?")[0]);
                    return;}
                    else{
                      dismiss();
                    return;}
                }
                // Once the activity is finishing, the view and buttons are left untouched.
                if (host == null || host.isFinishing())
                    return;
                super.onPageFinished(view, WebDialog.this.url);

                // Only a load without error gets here, so the page replaces the progress bar.
                loadingBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                switch (buttonMode)
                {
                    case 1:
                        okButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        okButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        okButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        okButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        break;
                }
                // The title is set only after a good load, and skipped if the dialog is already
                // gone.
                if (dialogTitle !=null )
                    if (getDialog()!=null)
                        getDialog().setTitle(dialogTitle);
                // Each good finish is counted, including pages reached through links inside the
                // view.
                tracker.trackEvent("JCTWebDialog","Web Dialog Shown",trackingLabel);

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed =true;
                // The label carries the retries so far, so the first failure reads "Loading Error
                // - 0".
                tracker.trackEvent("JCTWebDialog","Web Dialog Error","Loading Error - "+retryCount);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load own-site links itself. Returning true
                // means the link was handled here and the view stays on its page.
                if (isOwnSite(url))
                {
                    super.shouldOverrideUrlLoading(view,url);
                    tracker.trackEvent("JCTWebDialog","Web Dialog Link","Internal -"+url);
                    // the web view loads the own site's links itself
                    return false;
                }else {
                    // getPackageInfo throws when the Facebook app is missing, so the catch falls
                    // through to the browser intent below.
                    if (url.contains("facebook.com/devstudio")) {

                        try {
                            //Check if the facebook app is installed
                            host.getPackageManager()
                                    .getPackageInfo("com.facebook.katana", 0);

                            //Open the page in facebook app
                            host.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://page/123456789012345")));
                            tracker.trackEvent("JCTWebDialog","Web Dialog Link","facebook app");
                            return true;

                        } catch (Exception e) {
                            //If the facebook app is not installed open the page in the browser
                        }
                    }
                    tracker.trackEvent("JCTWebDialog","Web Dialog Link","External -"+url);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    // The dialog stays open on its current page while the outside app starts.
                    startActivity(browserIntent);

                }
                return true;
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Other close modes need nothing here, since the cancel itself closes the dialog.
        if( closeMode ==3)
            host.finish();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void onClick(View view) {
        // The buttons are told apart by id.
        if(view.getId() ==R.id.bMessageCancel)
        {
            if( closeMode ==3)
                host.finish();
            else
                dismiss();
        } else   if(view.getId() == R.id.bMessageOk)
        {
            // The text "no" is treated like a missing link.
            if(okLink !=null && !okLink.equals("no"))
            {
                if (isOwnSite(okLink))
                {
                    // loadPage adds the query parameters again and brings back the progress bar
                    // until the new page finishes.
                    loadPage(okLink);
                    tracker.trackEvent("JCTWebDialog","Web Dialog Link","Load on OK - Internal -"+okLink);
                    // the dialog stays to show the page
                    return;
                }
                else if (okLink.contains("facebook.com/devstudio")) {

                    // If the Facebook app is not installed, the catch opens okLink in the browser
                    // instead.
                    try {
                        //Check if the facebook app is installed
                        host.getPackageManager()
                                .getPackageInfo("com.facebook.katana", 0);

                        //Open the page in facebook app
                        host.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://page/123456789012345")));
                        tracker.trackEvent("JCTWebDialog","Web Dialog Link","Load on OK - facebook app");

                    } catch (Exception e) {
                        //If the facebook app is not installed open the page in the browser
                        tracker.trackEvent("JCTWebDialog","Web Dialog Link","Load on OK -External -"+okLink);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(okLink));
                        startActivity(browserIntent);
                    }

                } else {
                    tracker.trackEvent("JCTWebDialog","Web Dialog Link","Load on OK -External -"+okLink);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(okLink));
                    startActivity(browserIntent);
                }
                // Every branch that opens a link outside the dialog ends by dismissing it or
                // finishing the activity.
                if( closeMode ==3)
                {
                    host.finish();
                }
                else
                    dismiss();
            }
            else  {
                if( closeMode ==3)
                    host.finish();
                else
                    dismiss();
            }

        }
    }

    private static boolean isOwnSite(String link) {
        if (link == null)
            return false;
        String linkHost = Uri.parse(link).getHost();
        if (linkHost == null)
            return false;
        linkHost = linkHost.toLowerCase(Locale.ROOT);
        return linkHost.equals("devstudio.example") || linkHost.endsWith(".devstudio.example");
    }

    private void loadPage( String linkToLoad){
            // Without a connection the dialog closes instead of loading.
            if (tracker.checkConnection(true,false,null,null,null)==false)
            {
                dismiss();
                return;
            }

            // The url field is tested here, not linkToLoad, so a dialog built with a null url
            // loads nothing, OK links included.
            if(url!=null){
                loadingBar.setVisibility(View.VISIBLE);
               webView.setVisibility(View.GONE);
            String lang;
            // Gives a three-letter code such as "eng". If the locale has none this throws, and the
            // two-letter code such as "en" is sent instead.
            try {
                lang =  getResources().getConfiguration().locale.getISO3Language();
            } catch (Exception e){
                lang = Locale.getDefault().getLanguage();
            }
                // The query always starts with "?" after the given link. A retry in onPageFinished
                // cuts at the first "?" to get the bare link back, and this call then adds the
                // parameters again.
                webView.loadUrl(linkToLoad+ "?database_password=DATABASE_PASSWORD&language="+lang+"&app_id="+ tracker.config.appId);
            }

    }


}
