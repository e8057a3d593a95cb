/*
 * Language picker with two modes, chosen by the KEY_IS_FOR_CHANGE_LANGUAGE extra. In onboarding,
 * Done with a picked language starts phone login. A good login result registers the user, saves
 * the session and language, and opens home. In change-language mode, Done sends the new language
 * code, and the screen waits on EventBus for a BooleanStatusHolder before going home or showing an
 * error. In both modes loadLanguages fetches the list, and a tap leaves only the tapped card
 * selected and sets selectedLanguage. The install referrer is read in the background into static
 * fields that are sent at sign-up.
 */
package com.fenroza.app.features.login;

import com.fenroza.app.ApiResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BooleanStatusHolder;
import com.fenroza.app.ChangeLanguageCallback;
import com.fenroza.app.FirebaseTokenRegistrar;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.GridSpacingDecoration;
import com.fenroza.app.LanguageModel;
import com.fenroza.app.MainActivity;
import com.fenroza.app.RecyclerItemClickListener;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.makefriends.status.video.R;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PickYourLanguageActivity extends MainActivity {

    @BindView(R.id.linearlayout_Done)
    LinearLayout layoutDone;
    @BindView(R.id.linearlayout_loader)
    LinearLayout layoutLoader;
    @BindView(R.id.textView_Next)
    TextView textViewNext;

    @BindView(R.id.frameLayout_NavBar)
    View navBar;
    @BindView(R.id.ll_back_button)
    View backButton;
    @BindView(R.id.textView_NavBarTitle)
    TextView navBarTitle;
    @BindView(R.id.imgVw_arrow_in_done_btn)
    ImageView imgVwArrowInDone;

    @BindView(R.id.recyclerView_Language_List)
    RecyclerView languageListRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LanguageSelectionAdapter languageAdapter;

    @BindView(R.id.fenroza_loader_view)
    FenrozaLoaderView fenrozaLoaderView;
    @BindView(R.id.loading_page)
    LoadingPage loadingView;
    @BindView(R.id.bannerAdView)
    NativeBannerAdView nativeBannerAdView;

    /**
     * Static and defaulting to "(not set)", so registration sends this text whenever the referrer
     * was not read, failed to parse or had not arrived yet. The referrer callback overwrites both
     * fields.
     */
    static String referrerSource = "(not set)";
    static String referrerCampaign = "(not set)";
    boolean isForChangeLanguage = false;
    /**
     * Overwritten in onCreate by getStringExtra, which gives null when KEY_SOURCE is absent, so
     * this default does not survive onCreate.
     */
    String sourceScreen = "Onboarding";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_your_language);
        ButterKnife.bind(this);

        isForChangeLanguage = getIntent().getBooleanExtra("KEY_IS_FOR_CHANGE_LANGUAGE", false);
        sourceScreen = getIntent().getStringExtra("KEY_SOURCE");
        if (isForChangeLanguage) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();
                    finish();
                }
            });
            imgVwArrowInDone.setVisibility(View.GONE);
            textViewNext.setText("Done");
            // Only this mode registers, since only it waits for onLanguageUpate. onDestroy checks
            // registration before unregistering.
            EventBus.getDefault().register(this);
        }
        // Sets Done's selected look from selectedLanguage before any tap.
        updateDoneButton();

        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Status bar set-up by API level. Levels 19 to 20 get a translucent bar, and 19 and up lay
        // out under the bar. Level 21 and up drop translucency and make the bar transparent, and
        // the LOLLIPOP check below then replaces that colour. On API 23 the end state is a
        // full-screen layout with a #7800c2 bar.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setTranslucentStatusBar(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setTranslucentStatusBar(false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Top padding of one status bar height keeps the content below the bar, because the layout
        // is drawn under it.
        findViewById(R.id.root_view).setPadding(
                0,
                TextFormatter.getStatusBarHeight(this), 0, 0
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#7800c2"));
        }
        InstallReferrerClient.Builder referrerClientBuilder = InstallReferrerClient.newBuilder(this);
        final InstallReferrerClient installReferrerClient = referrerClientBuilder.build();
        // Runs asynchronously, so the static referrer fields may still hold their defaults when
        // login finishes.
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // 0 is the library's OK response code. Any other code leaves the defaults and only
                // closes the connection.
                switch (responseCode) {
                    case 0:
                        // Read source and campaign from the "key=value&key=value" install referrer
                        try {
                            final String rawReferrer = installReferrerClient.getInstallReferrer().getInstallReferrer();
                            // Pairs are read by position, not by key: for "a=src&b=camp", source
                            // becomes "src" and campaign "camp". A pair without "=" throws, and
                            // the catch swallows it, possibly after source was already set.
                            final String referrerResults[] = rawReferrer.split("&");
                            if (referrerResults.length > 0)
                                PickYourLanguageActivity.referrerSource = referrerResults[0].split("=")[1];
                            if (referrerResults.length >= 2)
                                PickYourLanguageActivity.referrerCampaign = referrerResults[1].split("=")[1];
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        break;
                    default:
                        break;
                }
                // Closed after every response code, including failures.
                installReferrerClient.endConnection();
            }
        });


        int spacing = getResources().getDimensionPixelSize(R.dimen.ef_spacing);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spacing, spacing, spacing);

        // Two-column grid. The decoration gets the ef_spacing dimension for all three of its
        // spacing arguments.
        layoutManager = new GridLayoutManager(this, 2);
        languageListRecyclerView.setLayoutManager(layoutManager);
        languageListRecyclerView.addItemDecoration(itemDecoration);

        languageAdapter = new LanguageSelectionAdapter(this, isForChangeLanguage);
        languageListRecyclerView.setAdapter(languageAdapter);
        Typeface tfBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf");
        navBarTitle.setTypeface(tfBold);
        textViewNext.setTypeface(tfBold);

        // The loading page stays up until the list arrives, and its retry runs loadLanguages
        // again.
        loadingView.show();
        loadingView.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                loadLanguages();
            }
        });
        loadLanguages();

        layoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In change-language mode the loader is shown and the language change is sent
                // only if a language was tapped.
                if (isForChangeLanguage) {
                    if (selectedLanguage != null) {
                        showLoader(true);
                        // Nothing here leaves the screen; onLanguageUpate does that when a
                        // BooleanStatusHolder event arrives.
                        FenrozaApiClient.getApi().updateUserLanguage(selectedLanguage.getLanguageCode(), new ChangeLanguageCallback(PickYourLanguageActivity.this));
                    }
                    // Logged on every Done tap in this mode, even when no language was tapped and
                    // nothing was sent.
                    HashMap<String, String> eventParam = new HashMap<>();
                    eventParam.put("Source", sourceScreen);
                    FenrozaApp.logEvent("Switched Language", eventParam);
                } else {
                    // In onboarding, startPhoneLogin does nothing until a language is
                    // selected, so Done is inert before a pick.
                    applyLanguageChange();
                    startPhoneLogin();

                    if (selectedLanguage != null) {
                        HashMap<String, String> eventParam = new HashMap<>();
                        // Logged only when a selection exists, using its English name rather than
                        // the native text.
                        eventParam.put("Language", selectedLanguage.getEnglishText());
                        FenrozaApp.logEvent("Picked Language", eventParam);
                    }
                }
            }
        });

        languageListRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, languageListRecyclerView, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clears every other selected card and notifies only those rows, then marks the
                // tapped card. After a tap only that card is selected, and only the changed cards
                // rebind.
                for (int i = 0; i < languageAdapter.languages.length; i++) {
                    if (languageAdapter.languages[i].getSelected() && i != position) {
                        languageAdapter.languages[i].setSelected(false);
                        languageAdapter.notifyItemChanged(i);
                    }
                }
                languageAdapter.languages[position].setSelected(true);
                languageAdapter.notifyItemChanged(position);
                // The tapped model becomes selectedLanguage, which both Done paths and
                // registration read.
                selectedLanguage = languageAdapter.languages[position];
                updateDoneButton();
            }
        }));

        nativeBannerAdView.load(getResources().getString(R.string.native_banner_ad_unit_language), null, "Pick Your Language Screen");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result for request 9875 retries startPhoneLogin, whatever grantResults contain.
        if (requestCode == 9875) {
            startPhoneLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phone login returns under SplashActivity.launchTimeout. A null data intent is ignored
        // with no feedback.
        if (requestCode == SplashActivity.launchTimeout && data != null) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

            // Registers only when there is no error, no cancel and a token. Otherwise nothing
            // happens and the screen stays as it was.
            if (loginResult.getError() == null && !loginResult.wasCancelled() && loginResult.getAccessToken() != null) {
                showLoader(true);
                // Captures the referrer values at this moment. If the referrer callback has not
                // finished, "(not set)" is sent.
                final String source = referrerSource;
                final String campaign = referrerCampaign;
                if (selectedLanguage != null) {
                    FenrozaApiClient.getApi().registerByAccountKit(loginResult.getAccessToken().getToken().toString(), selectedLanguage.getLanguageCode(), source, campaign, new Callback<ApiResponse>() {

                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // The steps below run in this order: login state, token, session
                            // restore and cookies are saved before the follow-up app version and
                            // reference calls go out.
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.onLogin(PickYourLanguageActivity.this);
                                FirebaseTokenRegistrar.register(apiResponse);
                                AppPrefs.restoreSession();
                                FenrozaApiClient.storeCookies(response);

                                registerFcmToken();
                                AppPrefs.saveUser(apiResponse);

                                if (!AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false)) {
                                    // The disconnect handler is set before Online is written, so
                                    // the database switches the status to Offline if the
                                    // connection drops later. The whole block is skipped when
                                    // KEY_GO_OFFLINE is true.
                                    DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/users/" + AppPrefs.getUserId() + "/status");
                                    mRootRef.onDisconnect().setValue("Offline");
                                    mRootRef.setValue((Object) "Online");
                                }
                                HashMap<String, String> eventParam = new HashMap<>();
                                eventParam.put("channel", "Phone");
                                eventParam.put("status", "true");
                                FenrozaApp.logEvent("Signup", eventParam);
                                // Fire-and-forget: both callbacks are empty, so a failure here
                                // does not affect sign-up.
                                FenrozaApiClient.getApi().setAndroidAppVersion(324, new Callback() {
                                    @Override
                                    public void success(Object o, Response response) {
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });


                                // The chosen language is saved only after registration has
                                // succeeded.
                                AppPrefs.saveLanguage(selectedLanguage);
                                applyLanguageChange();

                                String fromPost = (String) AppPrefs.getUserInfoMap().get("referred_from_post");
                                String fromUser = (String) AppPrefs.getUserInfoMap().get("referred_from_user");
                                // Sent when either referral field exists; the missing one is
                                // passed as null.
                                if (fromPost != null || fromUser != null) {
                                    FenrozaApiClient.getApi().setReferences(fromPost, fromUser, new Callback() {

                                        @Override
                                        public void success(Object o, Response response) {
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                        }
                                    });
                                }

                                // openHomeScreen also finishes this activity, so it is no longer
                                // in the back stack.
                                openHomeScreen();
                            } else {
                                // Hides the loader so the user can try again from this screen, and
                                // offers the login problem report over it.
                                showLoader(false);
                                startActivity(new Intent(PickYourLanguageActivity.this, ReportIssueActivity.class));
                                HashMap<String, String> eventParam = new HashMap<>();
                                eventParam.put("channel", "Facebook");
                                eventParam.put("status", "false");
                                FenrozaApp.logEvent("Signup", eventParam);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A transport failure only hides the loader and shows no message.
                            showLoader(false);
                        }
                    });
                } else {
                    FenrozaApp.showToast(PickYourLanguageActivity.this, "Language not selected!");
                }
            }
        }
    }

    /**
     * Loads the language list. It is also used as the loading page's retry.
     */
    private void loadLanguages() {
        FenrozaApiClient.getApi().getLanguages(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    loadingView.dismissLoading();
                    loadingView.setVisibility(View.GONE);
                    // Expects a "languages" array in the response object. Gson maps each element
                    // to a LanguageModel, and the resulting array replaces the adapter's data
                    // outright.
                    JsonArray array = apiResponse.getAsJsonObject().getAsJsonArray("languages");
                    Gson mapper = new Gson();
                    LanguageModel[] languages = mapper.fromJson(array, LanguageModel[].class);
                    languageAdapter.languages = languages;
                    for (LanguageModel lan : languageAdapter.languages) {
                        // In change-language mode, the card whose code equals the saved one is
                        // preselected. selectedLanguage stays unset, though, so Done sends nothing
                        // until the user taps a card.
                        if (isForChangeLanguage && lan.getLanguageCode().equals(AppPrefs.getLanguageCode())) {
                            lan.setSelected(true);
                        }
                    }
                    languageAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                } else {
                    // A rejected response is wrapped as an unexpected RetrofitError, so the
                    // loading page shows it in the same way as a network failure.
                    loadingView.showError(PickYourLanguageActivity.this.getClass().getSimpleName(),
                            RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException("Language list request was not accepted")));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingView.showError(PickYourLanguageActivity.this.getClass().getSimpleName(), error);
            }
        });
    }

    private void updateDoneButton() {
        // Done looks active only while a language is chosen, but it receives clicks either way.
        layoutDone.setSelected(selectedLanguage != null);
    }

    /**
     * Does nothing until a language is chosen. Otherwise it applies that language and starts phone
     * login. The result comes back in onActivityResult under SplashActivity.launchTimeout.
     */
    private void startPhoneLogin() {
        if (selectedLanguage == null) {
            return;
        }
        applyLanguageChange();
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN);
        // Phone login that returns a token, with phone-state reading and SMS receipt enabled and
        // India's country code as the default.
        configurationBuilder.setReadPhoneStateEnabled(true);
        configurationBuilder.setReceiveSMS(true);
        configurationBuilder.setDefaultCountryCode("IN");
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, SplashActivity.launchTimeout);
    }

    final void showLoader(boolean shouldShow) {
        // Does nothing if layoutLoader is null. The loader view is shown and hidden together with
        // its container.
        if (layoutLoader != null) {
            if (shouldShow) {
                layoutLoader.setVisibility(View.VISIBLE);
                fenrozaLoaderView.setVisibility(View.VISIBLE);
            } else {
                layoutLoader.setVisibility(View.GONE);
                fenrozaLoaderView.setVisibility(View.GONE);
            }
        }
    }

    final void openHomeScreen() {
        Intent intent = com.fenroza.app.ActivityNavigator.createHomeIntent(this);
        // Tells home whether it was reached through a language change.
        intent.putExtra("KEY_IS_AFTER_LANGUAGE_CHANGE", isForChangeLanguage);
        startActivity(intent);
        finish();
        // Called after startActivity and finish, so the custom enter and exit animations replace
        // the default transition.
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Runs on the main thread and is registered only in change-language mode. A true status opens
     * home; false hides the loader and shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageUpate(BooleanStatusHolder holder) {
        if (holder.getStatus()) {
            openHomeScreen();
        } else {
            showLoader(false);
            FenrozaApp.showToast(PickYourLanguageActivity.this, "Sorry, something went wrong :("
            );
        }
    }

    @Override
    public void onDestroy() {
        // Checked because onboarding instances never register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
