/*
 * Shows a full-screen loading page that switches between a spinner, a no-network error view and a
 * general error view, all inflated into this FrameLayout. showError takes a Retrofit error, stores
 * the screen name, request URL, error text and response body, then shows one of the two error
 * views depending on current connectivity. Tapping either the network error view or the report
 * action calls the LoadingListener's onRetry and returns to the spinner. The report action first
 * sends the stored details through the API client and, if that request fails, opens an email
 * chooser with the same details. The stored error fields are shared state between showError and
 * onClick, so a report only carries useful data after showError has run.
 */
package com.fenroza.app.custom.widgets.animationutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.makefriends.status.video.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;

/**
 * Acts as its own click listener; the constructor registers it on the network error view and the
 * report action, the two IDs handled in onClick.
 */
public class LoadingPage extends FrameLayout implements View.OnClickListener {
    public View loadingLayout ;
    public View loadingView ;
    public View networkErrorView ;
    public View otherErrorView ;
    TextView titleView;
    TextView messageView;
    public TextView reportAction ;
    public TextView otherErrorMsgTitle;
    public TextView otherErrorMsgDescription;
    Random random = new Random();
    static int messageIndex = 0;
    private FenrozaLoaderView loaderView;
    private LoadingListener loadingListener;
    public ErrorListener errorListener;
    private String screenName;
    private String apiName;
    private String errorText;
    private String errorBody;

    /**
     * Static, so it is filled once by the block below when the class loads and is shared by every
     * LoadingPage instance.
     */
    private static ArrayList<String> messages = new ArrayList<String>();
    static {

        messages.add( "Thank you for using Pallo. We appreciate it!");
        messages.add(  "Life is short. Smile while you still have teeth.");
        messages.add(  "True friends multiply the good in life." );
        messages.add(  "Love is beautiful. Friendship is better.");
        messages.add(  "Tell Hi to your lobster!");
        messages.add(  "Finding friends with the same disorder. Priceless.");
        messages.add(  "1 Universe. 9 Planets. 195 countries. And we’ve the privilege of meeting you.");
        messages.add(  "I don’t get drunk. I get awesome!");
        messages.add(  "You’re looking good today. Really!");
        messages.add(  "Use your smile to change the world today.");
        messages.add(  "Good friends don’t let you do stupid things…alone!");
        messages.add(  "Friends buy you lunch. Best friends eat your lunch.");
        messages.add(  "Are you weird? We like you ;)");
        messages.add(  "Thoughts create more noise than the voice.");
        messages.add(  "You look really cute doing that with your head.");
        messages.add(  "Someday I’ll be skinny. Today isn’t that day.");
        messages.add(  "The only difference between a good day and bad day is your attitude. Hope you’re having a good day!");
        messages.add(  "Do you enjoy long, romantic walks to the fridge? You’re just like us.");
        messages.add(  "I’m not lazy. I’m just on energy saving mode.");
        messages.add(  "Won’t be impressed with Technology until I can download food.");
        messages.add(  "You! Yes, you. You’re just beautiful, talented, amazing and simply the best at being you.");
        messages.add(  "The best things in life either make you fat, drunk or pregnant.");
        messages.add(  "When life gives you lemons, throw them at someone.");
        messages.add(  "Follow your heart but take your brain with you.");
        messages.add(  "We’re all born crazy. Some of us remain that way.");
        messages.add(  "Your life is your message to the world. Make sure it’s inspiring.");
        messages.add(  "Life is not a fairy tale. If you lose your shoe at midnight, you’re drunk.");
        messages.add(  "Every accomplishment starts with a decision to try. Start now!");
        messages.add(  "Don’t look back. You’re not going that way.");
        messages.add(  "Slow down and enjoy yourself a little more.");
        messages.add(  "Difficult roads often lead to beautiful destinations.");
        messages.add(  "Do what is right. Not what is easy.");
        messages.add(  "Every day is a new beginning. Take a deep breath and start again.");
        messages.add(  "Dream. Believe. Create. Succeed.");
        messages.add(  "Doubts kill more dreams than failure ever will.");


    }


    /**
     * The layout must contain every ID looked up here; a missing one leaves a null field and the
     * later setVisibility or setOnClickListener calls throw.
     */
    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout to this FrameLayout and returns this
        // view itself, so hiding loadingLayout hides the whole page until show or showError makes
        // it visible again.
        loadingLayout = LayoutInflater.from(getContext()).inflate(R.layout.loading_page_layout,this);
        loadingLayout.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_view);
        titleView = (TextView) findViewById(R.id.msg_title);
        titleView.setVisibility(View.INVISIBLE);
        reportAction = (TextView) findViewById(R.id.report_action);
        messageView = (TextView) findViewById(R.id.msg_description);
        loaderView = (FenrozaLoaderView) findViewById(R.id.fenroza_loader_view);

        networkErrorView = findViewById(R.id.network_error_view);
        otherErrorView = findViewById(R.id.other_error_view);
        otherErrorMsgDescription = (TextView) findViewById(R.id.other_error_msg_description);
        otherErrorMsgTitle = (TextView) findViewById(R.id.other_error_msg_title);

        networkErrorView.setOnClickListener(this);
        reportAction.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.network_error_view:

                if(loadingListener != null){
                    loadingListener.onRetry();
                }

                showLoadingView();

                break;
            case R.id.report_action:
                // Built from the fields set by showError; before any error they are null and
                // string concatenation prints them as null.
                String errorReport =  " Screen Name : "+screenName+"\n"+
                        " API Name : "+apiName+"\n"+
                        " API Error : "+ errorText+"\n"+
                        "NetworkType :" +
                        "" + TextFormatter.getNetworkType(getContext());
                // The request is asynchronous, so the onRetry call and the switch back to the
                // spinner below run at once, without waiting for this callback.
                FenrozaApiClient.getApi().reportError(errorReport, LocationUtils.getCountryCode(), "ERROR_REPORT",errorBody, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        FenrozaApiClient.isPassResponse(apiResponse,response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Intent email;

                        // With a stored body, the body is written to a log file and attached
                        // through a FileProvider content URI; otherwise a plain mailto
                        // ACTION_SENDTO intent is used, which only email apps answer.
                        if (!errorBody.equals("")) {
                            email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});

                            // The authority string must match a FileProvider declared in the
                            // manifest, or getUriForFile throws.
                            Uri fileUri = FileProvider.getUriForFile(getContext(),getContext().getString(R.string.error_log_file_provider_authority),TextFormatter.writeErrorLog(getContext(),errorBody));
                            email.putExtra(Intent.EXTRA_STREAM, fileUri);
                            email.setType("text/html");
                            // Grants the app chosen by the user read access to the attached
                            // content URI, which it could not open otherwise.
                            email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        } else {
                            email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:reports@mail.example"));
                        }

                        email.putExtra(Intent.EXTRA_SUBJECT, "Error Report from " + AppPrefs.getFirstName() +
                                " NetworkType :" +
                                "" + TextFormatter.getNetworkType(getContext()));

                        String errorReport = "Error on screen : " + screenName + "\n" +
                                "Error : " + errorText + "\n" + "API Name : " + apiName + "\n" + "App Version : " + LocationUtils.getAppVersionName(getContext()) + "(" + LocationUtils.getAppVersionCode(getContext()) + ")" + "\n" + "Device Name : " + LocationUtils.getDeviceName() + "\n" + "Android Version : " + LocationUtils.getAndroidVersion() + "\n\n";

                        // Appended after the device details so the user's identifier sits at the
                        // end of the email body.
                        errorReport = errorReport + "Unique Id : " + AppPrefs.getUserUuid() + "\n\n";

                        email.putExtra(android.content.Intent.EXTRA_TEXT, "User Feedback : " + "\n\n\n\n\n" +
                                errorReport);

                        // The chooser lets the user pick the email app instead of the system
                        // default.
                        getContext().startActivity(Intent.createChooser(email, "Report Error .."));
                    }
                });
                if(loadingListener != null){
                    loadingListener.onRetry();
                }
                showLoadingView();
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Changes only the child views; the page's own visibility is left as it is, which is why show
     * also calls setVisibility.
     */
    private void showLoadingView(){
        loadingView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.INVISIBLE);
        otherErrorView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
    }

    public  final void show() {
        showLoadingView();
        setVisibility(VISIBLE);
    }

    /**
     * Set by dismissLoading; while true, showError still records the error details but displays
     * nothing.
     */
    private boolean loadingCancelled = false;
    private boolean showErrorView = true;
    public final void showError(String screen , RetrofitError error){
        String errorBody = "";
        // A RetrofitError with no HTTP response, such as a network failure, leaves the body empty.
        if ((error.getResponse() != null)
                && (error.getResponse().getBody() != null)) {
            try {
                // The charset comes from the body's MIME type, falling back to UTF-8; for a body
                // typed as text/plain with charset ISO-8859-1 that charset is used, and for plain
                // application/json UTF-8 is used.
                errorBody =
                        new String(
                                ((TypedByteArray) error.getResponse().getBody()).getBytes(),
                                MimeUtil.parseCharset(
                                        error.getResponse().getBody().mimeType(),
                                        "UTF-8"));

            } catch (UnsupportedEncodingException e1) {
                // An unknown charset is logged and the body dropped rather than failing the whole
                // error display.
                CrashlyticsCore.getInstance().logException(e1);
                errorBody = "";
            }
        }
        screenName = screen;
        // Joins the error's own text with its cause so the report carries both, for example the
        // message followed by null when there is no cause.
        errorText = error.toString()+" "+error.getCause();
        apiName = error.getUrl();
        this.errorBody = errorBody;

        // Details are stored before this early return, so a later report still has them even when
        // no error view is shown.
        if(loadingCancelled || !showErrorView){
            return;
        }

        loadingLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);

        // Without connectivity the tappable network error view appears, whose tap retries;
        // otherwise the general error view with the report action is shown.
        if(!FenrozaApiClient.isNetworkAvailable(getContext().getApplicationContext())){
            otherErrorView.setVisibility(View.INVISIBLE);
            networkErrorView.setVisibility(View.VISIBLE);
        }else {
            networkErrorView.setVisibility(View.INVISIBLE);
            otherErrorView.setVisibility(View.VISIBLE);
        }

        // Called only after the error view is on screen, so the listener sees the final visible
        // state.
        if(errorListener != null){
            errorListener.onError();
        }
    }

    /**
     * Unlike hideLoading, this also sets loadingCancelled, which stops later showError calls from
     * showing an error view.
     */
    public  final void dismissLoading() {
        loadingCancelled = true;
        loaderView.stopAnimation();
        setVisibility(GONE);
    }
    public  final void hideLoading() {
        loaderView.stopAnimation();
        setVisibility(GONE);
    }


    public void setLoadingListener(LoadingListener loadingListener){
        this.loadingListener = loadingListener;
    }
    public void setErrorListener(ErrorListener errorListener){
        this.errorListener = errorListener;
    }
    /**
     * The int overloads take string resource IDs that TextView resolves.
     */
    public void setTitle(int msgTitle){
        titleView.setText(msgTitle);
    }

    public void setTitle(String msgTitle){
        titleView.setText(msgTitle);
    }

    public void setMessage(int description){
        messageView.setText(description);
    }
    public void setMessage(String description){
        messageView.setText(description);
    }

    /**
     * Passing false makes showError only record the error details without showing any error view.
     */
    public void setShowErrorView(boolean showErrorView) {
        this.showErrorView = showErrorView;
    }
    private boolean showMessageFlag = true;
    public void setShowMessageFlag(boolean showMessageFlag) {
        this.showMessageFlag = showMessageFlag;
    }

    /**
     * Notified by showError once an error view has been shown.
     */
    public interface ErrorListener{
        void onError();
    }

    /**
     * Notified on a tap of either the network error view or the report action so the caller can
     * restart its request.
     */
    public interface LoadingListener{
        void onRetry();
    }
}
