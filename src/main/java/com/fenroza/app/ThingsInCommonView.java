/*
 * Fetches, for one user id, that user's hometown, workplace and education and shows each as an
 * HTML-formatted row on a card. The constructor inflates the layout, hides all three rows and
 * starts the request at once. On success the data-load listener is told first, then the first user
 * in the response is parsed. Each line says "you both" when the value matches, ignoring case, the
 * one saved in preferences for the current user. Only rows whose name is present are shown, and
 * the whole card hides when none is. A failed request leaves every row hidden and does not call
 * the listener.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.userprofile.UserProfileInterestFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ThingsInCommonView extends LinearLayout {

    /**
     * Each row is a container plus its text view; rows start GONE and are turned VISIBLE only when
     * their name is present.
     */
    LinearLayout hometownContainer;
    TextView hometownText;

    LinearLayout workplaceContainer;
    TextView workplaceText;

    LinearLayout collegeContainer;
    TextView collegeText;

    /**
     * The whole card; hidden when no hometown, workplace or education name comes back.
     */
    private View rootView;
    /**
     * Read when the response arrives, so a listener set right after construction is still called.
     */
    private UserProfileInterestFragment.DataLoadListener dataLoadListener;

    String userId;

    public final void setDataLoadListener(UserProfileInterestFragment.DataLoadListener listener) {
        this.dataLoadListener = listener;
    }

    public ThingsInCommonView(Context context, String userId) {
        super(context);
        this.userId = userId;

        LayoutInflater.from(context).inflate(R.layout.things_in_common_view, this);

        rootView = findViewById(R.id.root_view);

        TextView title = (TextView) findViewById(R.id.card_header_text);
        // Bold is layered on the header's current typeface rather than replacing it.
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        hometownContainer = (LinearLayout) findViewById(R.id.ll_common_things_hometown);
        hometownText = (TextView) findViewById(R.id.tv_common_things_hometown);

        workplaceContainer = (LinearLayout) findViewById(R.id.ll_common_things_workplace);
        workplaceText = (TextView) findViewById(R.id.tv_common_things_workplace);

        collegeContainer = (LinearLayout) findViewById(R.id.ll_common_things_college);
        collegeText = (TextView) findViewById(R.id.tv_common_things_college);

        // All rows hide up front, so nothing shows before a response or after a failure.
        collegeContainer.setVisibility(View.GONE);
        workplaceContainer.setVisibility(View.GONE);
        hometownContainer.setVisibility(View.GONE);

        // The fetch starts during construction, so userId must be valid when the view is built.
        getCommonThings();
    }

    /**
     * May be called again to refresh; success only ever turns rows VISIBLE, so a row shown earlier
     * stays shown.
     */
    public final void getCommonThings() {

        FenrozaApiClient.getApi().getCommonThings(userId,
                new Callback() {

                    @Override
                    public void failure(RetrofitError error) {
                    }

                    @Override
                    public void success(Object object, Response rawResponse) {
                        // The listener is told before the response is checked, so it also fires
                        // for a response that does not pass.
                        ApiResponse response = (ApiResponse) object;
                        if (dataLoadListener != null)
                            dataLoadListener.onDataLoaded();
                        if (FenrozaApiClient.isPassResponse(response, rawResponse)) {
                            JsonObject bundle = response.getAsJsonObject();
                            // Assumes users is a non-empty array; get(0) throws on an empty one.
                            JsonArray array = bundle.get("users").getAsJsonArray();
                            JsonElement user = array.get(0);
                            JsonObject userJobj = user.getAsJsonObject();
                            String hometown = null;
                            String workplace = null;
                            String college = null;
                            String designation = null;
                            JsonObject hometownJObj = null;
                            JsonObject workplaceJObj = null;
                            JsonObject collegeJObj = null;
                            // An object present without a name keeps its JObj set but its name
                            // null, which matters to the visibility checks below.
                            if (userJobj.has("hometown")) {
                                hometownJObj = userJobj.getAsJsonObject("hometown");
                                if (hometownJObj.has("name"))
                                    hometown = hometownJObj.getAsJsonPrimitive("name").getAsString();
                            }
                            if (userJobj.has("workplace")) {
                                workplaceJObj = userJobj.getAsJsonObject("workplace");
                                if (workplaceJObj.has("name"))
                                    workplace = workplaceJObj.getAsJsonPrimitive("name").getAsString();
                            }
                            if (userJobj.has("education")) {
                                collegeJObj = userJobj.getAsJsonObject("education");
                                if (collegeJObj.has("name"))
                                    college = collegeJObj.getAsJsonPrimitive("name").getAsString();
                            }
                            if (userJobj.has("designation")) {
                                designation = userJobj.getAsJsonPrimitive("designation").getAsString();
                            }

                            // Entered if at least one of the three objects exists; otherwise the
                            // whole card hides.
                            if (hometownJObj != null || workplaceJObj != null || collegeJObj != null) {
                                String ht = "";
                                String wp = "";
                                String cn = "";
                                // Objects present but none named also hide the card; e.g. a
                                // hometown object with no name hides it.
                                if (hometown == null && workplace == null && college == null) {
                                    rootView.setVisibility(View.GONE);
                                } else {
                                    rootView.setVisibility(View.VISIBLE);

                                    if (hometown != null) {
                                        String htown = AppPrefs.getPreferences().getString("HOME_TOWN_NAME", "");
                                        // e.g. a hometown of "Springfield" and a saved
                                        // "springfield" give the bold "you both are from" line.
                                        if (hometown.equalsIgnoreCase(htown))
                                            ht = "you both are from <b><font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(hometown) + "</font></b>";
                                        else
                                            ht = "from <font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(hometown) + "</font>";
                                    }

                                    if (workplace != null) {
                                        String wPlace = AppPrefs.getPreferences().getString("WORK_PLACE_NAME", "");
                                        // Three outcomes: a shared workplace gives "you both work
                                        // at", a known designation gives "work as X at Y",
                                        // anything else gives "works at Y".
                                        if (workplace.equalsIgnoreCase(wPlace))
                                            wp = "you both work at <b><font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(workplace) + "</font></b>";
                                        else if (designation != null && !designation.isEmpty())
                                            wp = "work as <font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(designation) + "</font> at <font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(workplace) + "</font>";
                                        else
                                            wp = "works at <font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(workplace) + "</font></b>";
                                    }

                                    if (college != null) {
                                        String cln = AppPrefs.getPreferences().getString("college_name", "");
                                        // A match with the saved college gives the bold "you both
                                        // studied at" line; otherwise a plain "studied at".
                                        if (college.equalsIgnoreCase(cln))
                                            cn = "you both studied at <b><font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(college) + "</font></b>";
                                        else
                                            cn = "studied at <font color=\"#4a434e\" size=\"14\">" + TextUtils.htmlEncode(college) + "</font></b>";
                                    }
                                }

                                // A row is shown when both its object and its name exist; pairs
                                // are tried before singles, but each branch tests exactly the rows
                                // it shows, e.g. hometown and college named with no workplace
                                // reach the third branch.
                                if (hometownJObj != null && workplaceJObj != null && collegeJObj != null
                                        && hometown != null && workplace != null && college != null) {
                                    collegeContainer.setVisibility(View.VISIBLE);
                                    workplaceContainer.setVisibility(View.VISIBLE);
                                    hometownContainer.setVisibility(View.VISIBLE);
                                } else if (hometownJObj != null && workplaceJObj != null
                                        && hometown != null && workplace != null) {
                                    workplaceContainer.setVisibility(View.VISIBLE);
                                    hometownContainer.setVisibility(View.VISIBLE);
                                } else if (hometownJObj != null && collegeJObj != null
                                        && hometown != null && college != null) {
                                    hometownContainer.setVisibility(View.VISIBLE);
                                    collegeContainer.setVisibility(View.VISIBLE);
                                } else if (workplaceJObj != null && collegeJObj != null
                                        && college != null && workplace != null) {
                                    workplaceContainer.setVisibility(View.VISIBLE);
                                    collegeContainer.setVisibility(View.VISIBLE);
                                } else if (hometownJObj != null && hometown != null) {
                                    hometownContainer.setVisibility(View.VISIBLE);
                                } else if (workplaceJObj != null && workplace != null) {
                                    workplaceContainer.setVisibility(View.VISIBLE);
                                } else if (collegeJObj != null && college != null) {
                                    collegeContainer.setVisibility(View.VISIBLE);
                                }

                                // All three texts are set even for hidden rows; a part with no
                                // name stays an empty string.
                                hometownText.setText(TextFormatter.fromHtml(ht));
                                workplaceText.setText(TextFormatter.fromHtml(wp));
                                collegeText.setText(TextFormatter.fromHtml(cn));
                            } else {
                                rootView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
