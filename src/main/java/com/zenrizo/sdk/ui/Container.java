/*
 * A keyboard-style panel that shows a horizontal strip of categories above a horizontal list of
 * GIFs or stickers fetched from the Zenrizo API in one of eight languages. Choosing a content type
 * or language goes through changeContentUtil, which rebuilds the category list from a per-language
 * SharedPreferences cache if it is under six hours old, or else requests it from the API. Either
 * path ends in categoryRecyclerViewImpl, which settles the keyword and calls
 * contentRecyclerViewImpl to reset paging and fetch the first page. Items reach the adapter in
 * batches: first up to four, then, each time contentLoaded reports a whole batch loaded,
 * everything fetched but not yet shown, with the next page requested once all fetched items are
 * shown. Request ids are bumped on each reset so that callbacks from superseded requests are
 * dropped.
 */
package com.zenrizo.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrizo.sdk.core.models.Category;
import com.zenrizo.sdk.core.models.Media;
import com.zenrizo.sdk.network.models.Image;
import com.makefriends.status.video.R;
import com.fenroza.app.ZenrizoApi;
import com.fenroza.app.ZenrizoApiClient;
import com.fenroza.app.CategoryListResponse;
import com.fenroza.app.MediaListResponse;
import com.fenroza.app.CompletionHandler;
import com.fenroza.app.Language;
import com.fenroza.app.CategoryAdapter;
import com.fenroza.app.GifAdapter;
import com.fenroza.app.LanguageAdapter;
import com.fenroza.app.KeyboardCategory;
import com.fenroza.app.GifItem;
import com.fenroza.app.MediaImageSelector;
import com.fenroza.app.FadeInAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Add this class to your layout through your xml files.
 * This shows a horizontal list of GIFs/STICKERS with a horizontal list of categories.
 * <p>
 * Calling {@link #initData} will fetch the categories from Zenrizo and show the GIFs/STICKERS.
 * <p>
 * The hosting context must implement {@link ContentListener}.
 * <p>
 * More content is fetched automatically once the already added content has been loaded.
 */
public class Container extends LinearLayout {

    private Context mContext;
    /**
     * Holds the cached category strings and their fetch times, keyed by content type plus language
     * name.
     */
    private SharedPreferences prefs;
    private LinearLayout mParentLinearLayout;
    private RelativeLayout mBackProgressRelativeLayout;
    private TextView mSelectedCategoryTextView;
    private RecyclerView mLanguageRecyclerView;
    private RecyclerView mCategoryVerticalRecyclerView;
    private EditText mSearchBarEditText;
    private ProgressBar mProgressBar;
    private RelativeLayout mSelectRelativeLayout;
    private GifAdapter mContentAdapter;
    /**
     * Colour strings from a resource array; getBackgroundColor picks one at random for each new
     * item.
     */
    private ArrayList<String> backgroundColors = new ArrayList<>();
    /**
     * Every item fetched for the current keyword, in fetch order; GIFSAdded marks how many have
     * been handed to the adapter.
     */
    private ArrayList<GifItem> mContentList = new ArrayList<>();
    private CategoryAdapter mCategoryVerticalAdapter;
    private CategoryAdapter mCategoryHorizontalAdapter;
    private RecyclerView mContentRecycleView;
    private RecyclerView mCategoryHorizontalRecyclerView;
    private RelativeLayout mHorizontalProgressBarRelativeLayout;
    private ZenrizoApi client;
    private List<Language> mLanguageList = new ArrayList<>();
    private ArrayList<KeyboardCategory> mCategoryList = new ArrayList<>();
    /**
     * The batch last handed to the adapter whose images have not all reported loaded;
     * contentLoaded removes from it, and its emptiness gates the next batch.
     */
    private List<GifItem> mNewlyAddedContentList = new ArrayList<>();
    /**
     * Offset of the next page to request: the sum of the pagination counts received since the last
     * reset.
     */
    private int offset = 0;
    /**
     * Default height in pixels, applied to the inner parent layout by onFinishInflate.
     */
    private int keyboard_height = 750;
    /**
     * Hindi is the default, and the cache keys and every API call use this value.
     */
    private Language langType = Language.hindi;
    private ImageButton mEMOJIImageButton;
    private ImageButton mGIFsImageButton;
    private ImageButton mStickersImageButton;
    /**
     * Position of the selected category in the horizontal strip.
     */
    private int categoryPosition = 0;
    /**
     * Number of items from mContentList already passed to the adapter, and the insert position of
     * the next batch.
     */
    private int GIFSAdded = 0;
    /**
     * Set when a content response carries no data list; loadMoreContent then does nothing until
     * the next reset.
     */
    private boolean fullyLoaded = false;
    /**
     * Holds one of the three button ids; it picks the GIF or sticker branch in changeContentUtil
     * and getContent.
     */
    private int selectedContent = R.id.GIFS_IMAGE_BUTTON;
    /**
     * True until the first batch for a keyword has fully loaded; while true, responses go through
     * initialLoadContent (four items) instead of loadMoreContent.
     */
    private boolean initialLoad = true;
    /**
     * Bumped by changeContentUtil; a category callback whose captured id no longer matches returns
     * without touching the list.
     */
    private int categoryRequestId = 0;
    /**
     * Bumped by contentRecyclerViewImpl; content callbacks from an earlier keyword or type compare
     * their captured id and are dropped.
     */
    private int contentRequestId = 0;
    /**
     * The offset last requested by loadMoreContent, so the same page is not requested twice.
     */
    private int requestedOffset = 0;

    //false selects the first category, true selects a random one
    private boolean randomCategory = false;
    /**
     * Shared generator for the random background colours.
     */
    private Random random = new Random();

    /**
     * Query for the next content request; a case-insensitive "trending" selects the trending
     * endpoints instead of search.
     */
    private String keyword = "TRENDING";

    /**
     * Only ever written, and only to false in setVisibilityVertical.
     */
    private boolean verticalCategoryVisible = true;
    /**
     * When non-empty, categoryRecyclerViewImpl uses it instead of the category keyword and clears
     * the category selection.
     */
    private String searchKeyword = "";


    /**
     * The hosting Context itself, cast in inflateLayouts; it receives the settings-button event.
     */
    public ContentListener clickedContentListener;

    /**
     * Each constructor stores the Context before inflating, because inflateLayouts reads mContext
     * for the layout, the preferences and the listener cast.
     */
    public Container(Context context) {
        super(context);
        mContext = context;
        inflateLayouts();

    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayouts();

    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflateLayouts();

    }

    /**
     * Runs after the view is inflated from XML and applies the default height to the inner parent
     * layout, which the constructor has already located.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setKeyboardHeight(keyboard_height);

    }

    /**
     * Inflates the layout and initializes the views and the client.
     */
    private void inflateLayouts() {

        // Inflates the panel's own layout with this view as parent, so the findViewById calls
        // below search inside it.
        inflate(mContext, R.layout.zenrizo_horizontal_view, this);
        prefs = mContext.getSharedPreferences(getContext().getString(R.string.zenrizo_shared_preference), Context.MODE_PRIVATE);
        backgroundColors.addAll(Arrays.asList(getResources().getStringArray(R.array.zenrizo_background_colors)));

        // Construction fails with a ClassCastException naming the Context if it does not implement
        // ContentListener.
        try {
            clickedContentListener = (ContentListener) mContext;

        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement onClickedContentListener");
        }

        // Looked up before initViews so that setKeyboardHeight, called later, has a target.
        mParentLinearLayout = (LinearLayout) findViewById(R.id.PARENT_LINEAR_LAYOUT);
        initViews();
        initZenrizoClient();
    }

    /**
     * This method initializes all the layouts and listeners
     */
    private void initViews() {


        mSearchBarEditText = (EditText) findViewById(R.id.SEARCH_BAR_EDIT_TEXT);
        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search action is consumed (returns true) even with empty text, which starts
                // no search; any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (v.getText().toString().length() > 0) {
                        String search = v.getText().toString();
                        // The typed text is both the query and the label; setKeyword restarts
                        // content loading from offset zero.
                        setKeyword(search, search);

                        // Hides the soft keyboard and drops focus once a search has been
                        // submitted.
                        InputMethodManager imm = (InputMethodManager) mSearchBarEditText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchBarEditText.getWindowToken(), 0);

                        mSearchBarEditText.clearFocus();
                    }

                    return true;
                }
                return false;
            }
        });

        mLanguageRecyclerView = (RecyclerView) findViewById(R.id.LANGUAGE_RECYCLER_VIEW);
        // Fixed order of the language strip; Hindi first matches the default langType.
        mLanguageList.addAll(Arrays.asList(Language.hindi, Language.marathi, Language.bengali, Language.gujarati, Language.telugu, Language.tamil, Language.malayalam, Language.kannada));
        LanguageAdapter mLanguageAdapter = new LanguageAdapter(mLanguageList, mContext, this);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mLanguageRecyclerView.setLayoutManager(mLayoutManager1);
        mLanguageRecyclerView.setAdapter(mLanguageAdapter);


        mSelectRelativeLayout = (RelativeLayout) findViewById(R.id.SELECT_RELATIVE_LAYOUT);

        mEMOJIImageButton = (ImageButton) findViewById(R.id.EMOJI_IMAGE_BUTTON);
        mGIFsImageButton = (ImageButton) findViewById(R.id.GIFS_IMAGE_BUTTON);
        mStickersImageButton = (ImageButton) findViewById(R.id.STICKERS_IMAGE_BUTTON);

        findViewById(R.id.SETTINGS_IMAGE_BUTTON).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedContentListener.toggleSearchView(true);
            }
        });

        // Marks GIFs as chosen at start, matching the default of selectedContent.
        mGIFsImageButton.setSelected(true);
        OnClickListener buttonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons are cleared first so that only the tapped one stays selected
                // before the content is switched.
                mEMOJIImageButton.setBackgroundColor(Color.TRANSPARENT);
                mGIFsImageButton.setBackgroundColor(Color.TRANSPARENT);
                mStickersImageButton.setBackgroundColor(Color.TRANSPARENT);

                mEMOJIImageButton.setSelected(false);
                mGIFsImageButton.setSelected(false);
                mStickersImageButton.setSelected(false);

                v.setSelected(true);

                int viewID = v.getId();

                changeContentUtil(viewID);
            }
        };

        mEMOJIImageButton.setOnClickListener(buttonOnClickListener);
        mGIFsImageButton.setOnClickListener(buttonOnClickListener);
        mStickersImageButton.setOnClickListener(buttonOnClickListener);

        mContentRecycleView = (RecyclerView) findViewById(R.id.CONTENT_RECYCLER_VIEW);
        mHorizontalProgressBarRelativeLayout = (RelativeLayout) findViewById(R.id.HORIZONTAL_PROGRESS_BAR_RELATIVE_LAYOUT);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.HORIZONTAL_PROGRESS_BAR);
        // Tints the indeterminate spinner with the app colour resource.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gifkseyColor), PorterDuff.Mode.SRC_IN);
        mCategoryHorizontalRecyclerView = (RecyclerView) findViewById(R.id.CATEGORY_HORIZONTAL_RECYCLER_VIEW);
    }

    /**
     * When set to true, a random category is selected when cached GIF categories are shown.
     * Otherwise the first category is selected.
     *
     * @param random Select a random category if true
     */
    public void setRandomCategory(boolean random) {
        // Only the GIF branch of changeContentUtil reads this flag, and only when it builds
        // categories from the cache.
        this.randomCategory = random;
    }

    /**
     * Clears the selected category in the horizontal category list.
     */
    public void clearCategorySelection() {

        // Needs the horizontal adapter, which exists only after categoryRecyclerViewImpl has run
        // once.
        mCategoryHorizontalAdapter.clearSelection();

    }

    /**
     * Sets the zenrizo view height instantly
     *
     * @param keyboardHeight Instantly sets the keyboard height
     */
    public void setKeyboardHeight(int keyboardHeight) {

        // Stores the height for getKeyboardHeight and sizes the inner parent layout to it, at full
        // width.
        this.keyboard_height = keyboardHeight;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        mParentLinearLayout.setLayoutParams(params);

    }

    public void setSearchKeyword(String keyword) {
        // Read in categoryRecyclerViewImpl, so it takes effect on the next category rebuild, not
        // at once.
        this.searchKeyword = keyword;
    }

    private String getBackgroundColor() {
        // Picks uniformly from the colour array; an empty array would make nextInt(0) throw.
        return backgroundColors.get(random.nextInt(backgroundColors.size()));
    }

    /**
     * Gets the set keyboard height
     *
     * @return gets keyboard set height previously
     */
    public int getKeyboardHeight() {
        return keyboard_height;
    }

    /**
     * Builds the API client only once; later calls keep the existing client.
     */
    private void initZenrizoClient() {
        //Setup client
        if (client == null) {
            client = new ZenrizoApiClient("YOUR_ZENRIZO_API_KEY"); //Pass in your Zenrizo API key here
        }
    }

    /**
     * Fetches and shows the categories and content of the selected content type
     */
    public void initData() {

        // Reloads whichever content type is selected, so after a button tap it refreshes that
        // type.
        changeContentUtil(selectedContent);
    }

    /**
     * Updates the gifs or stickers content simultaneously
     *
     * @param viewID Pass either
     *               {@link R.id#GIFS_IMAGE_BUTTON},
     *               {@link R.id#STICKERS_IMAGE_BUTTON}
     *               or {@link R.id#EMOJI_IMAGE_BUTTON}
     */
    private void changeContentUtil(int viewID) {

        // Clearing the list and bumping categoryRequestId first means any category request still
        // in flight is ignored when it returns.
        selectedContent = viewID;

        mCategoryList.clear();
        categoryRequestId++;

        Date currentDate = new Date();
        long currentTime = currentDate.getTime();

        if (viewID == R.id.GIFS_IMAGE_BUTTON) {

            keyword = "TRENDING";

            // Using the current time as the default makes a missing timestamp equal to now, which
            // is how the absent-cache case is detected.
            long getCategoryTime = prefs.getLong("getGifCategoryTime" + langType.toString(), currentTime);
            //If preference has no value set because an error
            if (getCategoryTime == currentTime) {
                changeContentUtilLatest(viewID);
                return;
            }

            // Integer division truncates: a cache written 5 h 59 min ago gives 5 and is reused,
            // one written 6 h ago gives 6 and is refetched.
            long hours = (currentTime - getCategoryTime) / (60 * 60 * 1000);

            //If preference has not been updated for the last 6 hours -> fetch latest data
            if (hours >= 6) {

                changeContentUtilLatest(viewID);
                return;
            }

            //Cached categories are stored as name,searchQuery,coverImage triples
            ArrayList<String> mCategoryCopyList = new ArrayList<>(Arrays.asList(prefs.getString("getGifCategory" + langType.toString(), "").split(",", -1)));

            // The stored string splits into triples; for example
            // "TRENDING,TRENDING,,Love,Love,img" (the extra comma comes from the leading comma of
            // each appended triple) gives (TRENDING,TRENDING,"") and (Love,Love,img). The -1 limit
            // keeps the trailing empty cover when TRENDING is the only entry.
            for (int i = 0; i < mCategoryCopyList.size(); i = i + 3) {
                mCategoryList.add(new KeyboardCategory(mCategoryCopyList.get(i), mCategoryCopyList.get(i + 1), mCategoryCopyList.get(i + 2)));
            }

            // The random branch sets keyword to the chosen category's query; the first-category
            // branch keeps TRENDING, which is what position 0 holds in the cache.
            if (randomCategory) {
                int mPosition = getRandomNumber();
                keyword = mCategoryList.get(mPosition).getSearchQuery();
                categoryRecyclerViewImpl(mPosition);
            } else {
                categoryRecyclerViewImpl(0);
            }
        } else if (viewID == R.id.STICKERS_IMAGE_BUTTON) {

            keyword = "TRENDING";

            long getCategoryTime = prefs.getLong("getStickerCategoryTime" + langType.toString(), currentTime);

            //If preference has no value set because an error
            if (getCategoryTime == currentTime) {
                changeContentUtilLatest(viewID);
                return;
            }

            long hours = (currentTime - getCategoryTime) / (60 * 60 * 1000);

            //If preference has not been updated for the last 6 hours -> fetch latest data
            if (hours >= 6) {

                changeContentUtilLatest(viewID);
                return;
            }

            // Same cache format and six-hour rule as the GIF branch, but stickers always start at
            // the first category.
            ArrayList<String> mCategoryCopyList = new ArrayList<>(Arrays.asList(prefs.getString("getStickerCategory" + langType.toString(), "").split(",", -1)));

            for (int i = 0; i < mCategoryCopyList.size(); i = i + 3) {
                mCategoryList.add(new KeyboardCategory(mCategoryCopyList.get(i), mCategoryCopyList.get(i + 1), mCategoryCopyList.get(i + 2)));
            }
            categoryRecyclerViewImpl(0);

        } else if (viewID == R.id.EMOJI_IMAGE_BUTTON) {
            // Emoji only shows a toast; the category list has already been cleared and no content
            // is requested.
            Toast.makeText(mContext, "Show emojis", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Goes to the API for categories; the emoji id matches neither branch and does nothing.
     */
    private void changeContentUtilLatest(int viewID) {

        if (viewID == R.id.GIFS_IMAGE_BUTTON) {

            getGifCategory();

        } else if (viewID == R.id.STICKERS_IMAGE_BUTTON) {

            getStickerCategory();
        }
    }

    /**
     * If the visibility set to true then the vertical category will be visible and content will
     * be hidden.
     * <p>
     * If the visibility set to false then the vertical category will be hidden and content will
     * be shown.
     *
     * @param visibility This will toggle the view of vertical category layout
     */
    public void setVisibilityVertical(boolean visibility) {

        // true shows the vertical category list, search bar, language strip and type selector and
        // hides the content; false reverses every one. Each view is null-checked, so a view that
        // has not been assigned is skipped.
        if (visibility) {

            // Toggling the visibility of the Vertical Category
            if (mCategoryVerticalRecyclerView != null)
                mCategoryVerticalRecyclerView.setVisibility(View.VISIBLE);

            if (mBackProgressRelativeLayout != null)
                mBackProgressRelativeLayout.setVisibility(View.GONE);
            if (mContentRecycleView != null)
                mContentRecycleView.setVisibility(View.GONE);

            if (mSearchBarEditText != null)
                mSearchBarEditText.setVisibility(View.VISIBLE);
            if (mLanguageRecyclerView != null)
                mLanguageRecyclerView.setVisibility(View.VISIBLE);
            if (mSelectRelativeLayout != null)
                mSelectRelativeLayout.setVisibility(View.VISIBLE);

        } else {
            verticalCategoryVisible = false;

            // Toggling the visibility of the Vertical Category
            if (mCategoryVerticalRecyclerView != null)
                mCategoryVerticalRecyclerView.setVisibility(View.GONE);

            if (mBackProgressRelativeLayout != null)
                mBackProgressRelativeLayout.setVisibility(View.VISIBLE);
            if (mContentRecycleView != null)
                mContentRecycleView.setVisibility(View.VISIBLE);

            if (mSearchBarEditText != null)
                mSearchBarEditText.setVisibility(View.GONE);
            if (mLanguageRecyclerView != null)
                mLanguageRecyclerView.setVisibility(View.GONE);
            if (mSelectRelativeLayout != null)
                mSelectRelativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Custom search request have a catchy name which gets displayed on the selected category text view
     * and the query string gets used to fetch content
     *
     * @param query    Pass the query string which you want to search
     * @param textName Will be displayed as the selected category name
     */
    public void setKeyword(String query, String textName) {

        // Unlike the category path, this does not touch the category strip or its selection; it
        // only resets and refetches content.
        keyword = query;

        if (mSelectedCategoryTextView != null)
            mSelectedCategoryTextView.setText(textName);

        contentRecyclerViewImpl();
    }


    /**
     * Set the Language Context using Enum
     * I.e. Hindi,Marathi
     *
     * @param type Use the enum to set the language
     */
    public void setLanguage(Language type) {

        // The new language changes the cache keys, so changeContentUtil reads that language's
        // cache or fetches its categories.
        langType = type;

        changeContentUtil(selectedContent);
    }


    /**
     * Gets the Category List from the API for the Gifs which contains a LIST of data.
     * This data includes Category Names and CoverImages
     */
    private void getGifCategory() {

        // TRENDING is added before the request so the strip keeps a first entry even if the
        // request fails or returns no list.
        mCategoryList.add(new KeyboardCategory("TRENDING", "TRENDING", ""));
        keyword = "TRENDING";

        final int requestId = categoryRequestId;
        client.categoriesForGifs(langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {
                CategoryListResponse response = (CategoryListResponse) result;
                // The id check comes before anything else, so a stale response does not show an
                // error or write the cache.
                if (requestId != categoryRequestId)
                    return;
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                List<Category> list = response.getData();
                if (list != null) {
                    final StringBuilder categoryListBuilder = new StringBuilder();
                    // Stores TRENDING with an empty cover; its trailing comma plus the leading
                    // comma of each appended triple produce that empty field.
                    categoryListBuilder.append("TRENDING").append(",").append("TRENDING").append(",");

                    for (Category categoryElement : list) {
                        // Any category named trending, in any case, is skipped so TRENDING is not
                        // listed twice.
                        if (!categoryElement.getCategoryName().toLowerCase().equals("trending")) {
                            categoryListBuilder.append(",").append(categoryElement.getCategoryName()).append(",").append(categoryElement.getCategoryName()).append(",").append(categoryElement.getCoverImage());
                            mCategoryList.add(new KeyboardCategory(categoryElement.getCategoryName(), categoryElement.getCategoryName(), categoryElement.getCoverImage()));
                        }
                    }

                    // The list and its timestamp are written together; changeContentUtil treats
                    // the pair as a cache entry valid for six hours.
                    prefs.edit().putString("getGifCategory" + langType.toString(), categoryListBuilder.toString()).apply();
                    prefs.edit().putLong("getGifCategoryTime" + langType.toString(), new Date().getTime()).apply();

                    categoryRecyclerViewImpl(0);


                } else {
                    // With no data the strip is not rebuilt and no content is requested.
                    Log.e("zenrizo error", "No results found");
                }
            }
        });

    }

    /**
     * Gets the Category List from the API for the Stickers which contains a LIST of data.
     * This data includes Category Names and CoverImages
     */
    private void getStickerCategory() {

        // Same flow as getGifCategory, using the sticker endpoint and the sticker cache keys.
        mCategoryList.add(new KeyboardCategory("TRENDING", "TRENDING", ""));
        keyword = "TRENDING";

        final int requestId = categoryRequestId;
        client.categoriesForStickers(langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {
                CategoryListResponse response = (CategoryListResponse) result;
                if (requestId != categoryRequestId)
                    return;
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                List<Category> list = response.getData();
                if (list != null) {
                    final StringBuilder categoryListBuilder = new StringBuilder();
                    categoryListBuilder.append("TRENDING").append(",").append("TRENDING").append(",");

                    for (Category categoryElement : list) {
                        if (!categoryElement.getCategoryName().toLowerCase().equals("trending")) {
                            categoryListBuilder.append(",").append(categoryElement.getCategoryName()).append(",").append(categoryElement.getCategoryName()).append(",").append(categoryElement.getCoverImage());
                            mCategoryList.add(new KeyboardCategory(categoryElement.getCategoryName(), categoryElement.getCategoryName(),
                                    categoryElement.getCoverImage()));
                        }
                    }

                    prefs.edit().putString("getStickerCategory" + langType.toString(), categoryListBuilder.toString()).apply();
                    prefs.edit().putLong("getStickerCategoryTime" + langType.toString(), new Date().getTime()).apply();

                    categoryRecyclerViewImpl(0);
                } else {
                    Log.e("zenrizo error", "No results found");
                }
            }
        });
    }


    /**
     * Scrolls the horizontal category list to the given category
     *
     * @param position to scroll to
     */
    public void scrollToPosition(int position) {

        // Only scrolls; the adapter's selection and the keyword stay unchanged.
        categoryPosition = position;
        mCategoryHorizontalRecyclerView.scrollToPosition(categoryPosition);
    }

    /**
     * Makes a fetch content call
     */
    private void getContent() {

        // Emoji matches neither branch, so nothing is requested for it.
        if (selectedContent == R.id.GIFS_IMAGE_BUTTON) {

            if (keyword.toLowerCase().equals("trending")) {

                getTrendingGifs();
            } else {

                getGifs();
            }

        } else if (selectedContent == R.id.STICKERS_IMAGE_BUTTON) {

            if (keyword.toLowerCase().equals("trending")) {

                getTrendingStickers();
            } else {

                getStickers();
            }
        }

    }

    private void getTrendingGifs() {

        // The id captured here is compared in the callback; a reset in between makes
        // contentRequestId differ and the response is discarded.
        final int requestId = contentRequestId;
        client.trendingGifs(null, offset, null, langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {

                MediaListResponse response = (MediaListResponse) result;
                if (requestId != contentRequestId)
                    return;

                // A null result hides the progress layout and reports the throwable, and offset,
                // fullyLoaded and the list are left as they were.
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                // Every non-stale response reveals the content list, not only the first one.
                showContent();
                List<Media> list = response.getData();
                if (list != null) {

                    // Advances by the page's pagination count; for example, pages of 25 take
                    // offset from 0 to 25 to 50.
                    offset = offset + response.getPagination().getCount();

                    for (Media mediaElement : list) {
                        Image gif = MediaImageSelector.getGIF(mContext, mediaElement);

                        mContentList.add(new GifItem(gif.getUrl(), mediaElement, getBackgroundColor(), gif.getHeight(), gif.getWidth()));
                    }

                    // The first response goes to initialLoadContent; a later one is pushed
                    // straight on only if the previous batch has finished loading, or else waits
                    // for contentLoaded to pick it up.
                    if (initialLoad) {
                        initialLoadContent();
                    } else if (mNewlyAddedContentList.isEmpty()) {
                        loadMoreContent();
                    }
                } else {
                    Log.e("zenrizo error", "No results found");
                    // A response without a data list stops further paging until the next reset.
                    fullyLoaded = true;
                }

            }
        });


    }

    /**
     * Same flow as getTrendingGifs, using the sticker endpoint and the sticker image picked by
     * MediaImageSelector.
     */
    private void getTrendingStickers() {

        final int requestId = contentRequestId;
        client.trendingStickers(null, offset, null, langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {

                MediaListResponse response = (MediaListResponse) result;
                if (requestId != contentRequestId)
                    return;
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                showContent();
                List<Media> list = response.getData();
                if (list != null) {
                    offset = offset + response.getPagination().getCount();

                    for (Media mediaElement : list) {
                        Image sticker = MediaImageSelector.getSticker(mContext, mediaElement);

                        mContentList.add(new GifItem(sticker.getUrl(), mediaElement, getBackgroundColor(), sticker.getHeight(), sticker.getWidth()));
                    }

                    if (initialLoad) {
                        initialLoadContent();
                    } else if (mNewlyAddedContentList.isEmpty()) {
                        loadMoreContent();
                    }
                } else {
                    Log.e("zenrizo error", "No results found");
                    fullyLoaded = true;
                }
            }
        });
    }

    /**
     * Fetches GIFs from the API using the current keyword
     */
    private void getGifs() {

        // Same paging flow as getTrendingGifs, but searches with the current keyword.
        final int requestId = contentRequestId;
        client.searchGifs(keyword, null, offset, null, langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {
                MediaListResponse response = (MediaListResponse) result;
                if (requestId != contentRequestId)
                    return;
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                showContent();
                List<Media> list = response.getData();
                if (list != null) {
                    offset = offset + response.getPagination().getCount();

                    for (Media mediaElement : list) {
                        Image gif = MediaImageSelector.getGIF(mContext, mediaElement);

                        mContentList.add(new GifItem(gif.getUrl(), mediaElement, getBackgroundColor(), gif.getHeight(), gif.getWidth()));
                    }
                    if (initialLoad) {
                        initialLoadContent();
                    } else if (mNewlyAddedContentList.isEmpty()) {
                        loadMoreContent();
                    }
                } else {
                    Log.e("zenrizo error", "No results found");
                    fullyLoaded = true;
                }
            }
        });
    }

    /**
     * Fetches stickers from the API using the current keyword
     */
    private void getStickers() {

        // Same paging flow as getTrendingStickers, but searches with the current keyword.
        final int requestId = contentRequestId;
        client.searchStickers(keyword, null, offset, null, langType, new CompletionHandler() {
            @Override
            public void onComplete(Object result, Throwable throwable) {
                MediaListResponse response = (MediaListResponse) result;
                if (requestId != contentRequestId)
                    return;
                if (response == null) {
                    showLoadError(throwable);
                    return;
                }
                showContent();
                List<Media> list = response.getData();
                if (list != null) {
                    offset = offset + response.getPagination().getCount();

                    for (Media mediaElement : list) {
                        Image sticker = MediaImageSelector.getSticker(mContext, mediaElement);

                        mContentList.add(new GifItem(sticker.getUrl(), mediaElement, getBackgroundColor(), sticker.getHeight(), sticker.getWidth()));
                    }
                    if (initialLoad) {
                        initialLoadContent();
                    } else if (mNewlyAddedContentList.isEmpty()) {
                        loadMoreContent();
                    }
                } else {
                    Log.e("zenrizo error", "No results found");
                    fullyLoaded = true;
                }
            }
        });
    }

    private void initialLoadContent() {

        // Takes at most four items as the first batch: with 25 fetched it takes 0 to 4; with 3
        // fetched it takes all 3.
        if (GIFSAdded + 4 < mContentList.size()) {
            mNewlyAddedContentList = new ArrayList<>(mContentList.subList(GIFSAdded, GIFSAdded + 4));
        } else {
            mNewlyAddedContentList = new ArrayList<>(mContentList.subList(GIFSAdded, mContentList.size()));
        }

        // The adapter, batch and start index are copied before posting, because GIFSAdded grows
        // just below and a reset can replace mContentAdapter before the runnable runs.
        final GifAdapter adapter = mContentAdapter;
        final List<GifItem> added = mNewlyAddedContentList;
        final int insertStart = GIFSAdded;
        mContentRecycleView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addGifs(added);
                adapter.notifyItemRangeInserted(insertStart, added.size());
            }
        });

        // Counted now, not in the runnable, so the next batch starts after this one even while the
        // insert is still pending.
        GIFSAdded = (GIFSAdded + mNewlyAddedContentList.size());
    }

    /**
     * Removes each loaded item from the pending batch; the size check makes calls after the batch
     * is empty do nothing. When the last item goes, the first batch hides the progress bar and
     * ends the initial phase, and loadMoreContent then pushes the next batch.
     */
    public void contentLoaded(GifItem loadedImage) {

        if (mNewlyAddedContentList.size() > 0) {
            mNewlyAddedContentList.remove(loadedImage);
            if (mNewlyAddedContentList.isEmpty()) {
                if (initialLoad) {

                    if (mProgressBar != null)
                        mProgressBar.setVisibility(View.GONE);
                    initialLoad = false;
                }
                loadMoreContent();
            }
        }
    }

    private void loadMoreContent() {

        if (!fullyLoaded) {

            // Hands over every fetched item not yet shown; after a first batch of 4 out of 25 this
            // is items 4 to 25.
            mNewlyAddedContentList = new ArrayList<>(mContentList.subList(GIFSAdded, mContentList.size()));
            final GifAdapter adapter = mContentAdapter;
            final List<GifItem> added = mNewlyAddedContentList;
            final int insertStart = GIFSAdded;

            mContentRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addGifs(added);
                    adapter.notifyItemRangeInserted(insertStart, added.size());
                }
            });

            GIFSAdded = (GIFSAdded + mNewlyAddedContentList.size());

            // Requests the next page only when nothing fetched is left unshown and that page has
            // not been requested yet. Without this check, each finished batch would start another
            // request.
            if (GIFSAdded >= mContentList.size() && requestedOffset != offset) {
                requestedOffset = offset;
                getContent();
            }
        }
    }

    private void categoryRecyclerViewImpl(int position) {

        // Stores the position before the adapter is told to select and scroll to it.
        categoryPosition = position;


        // The first call creates the adapter on mCategoryList; later calls pass the list in again
        // and move the selection and scroll to the given position.
        if (mCategoryHorizontalAdapter == null) {
            mCategoryHorizontalAdapter = new CategoryAdapter(mCategoryList, mContext, this);
            RecyclerView.LayoutManager mLayoutManager0 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mCategoryHorizontalRecyclerView.setLayoutManager(mLayoutManager0);
            mCategoryHorizontalRecyclerView.setAdapter(mCategoryHorizontalAdapter);
        } else {
            mCategoryHorizontalAdapter.setCategoryList(mCategoryList);
            mCategoryHorizontalAdapter.selectItemAt(categoryPosition);
            mCategoryHorizontalRecyclerView.scrollToPosition(categoryPosition);
        }

        //A set search keyword overrides the selected category
        if (!searchKeyword.equals("")) {
            keyword = searchKeyword;
            clearCategorySelection();
        }

        // Every category rebuild ends by resetting and refetching the content list.
        contentRecyclerViewImpl();
    }


    /**
     * Returns a random category position
     *
     * @return a position between 0 and the last category
     */
    private int getRandomNumber() {

        // Uses the adapter's item count when the adapter exists; with 5 categories max is 4 and
        // nextInt(5) gives 0 to 4. At least one category is needed, since nextInt(0) throws.
        int max = (mCategoryHorizontalAdapter != null ? mCategoryHorizontalAdapter.getItemCount() : mCategoryList.size()) - 1;
        int min = 0;
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Hides the progress layout and shows the content list. It is called on every response to
     * the current request, not only the first.
     */
    private void showContent() {
        if (mHorizontalProgressBarRelativeLayout != null)
            mHorizontalProgressBarRelativeLayout.setVisibility(View.GONE);
        if (mContentRecycleView != null)
            mContentRecycleView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress layout and reports a failed request.
     */
    private void showLoadError(Throwable throwable) {
        showContent();
        Log.e("zenrizo error", "Content request failed", throwable);
        Toast.makeText(mContext, "Could not load content", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the height of the content area.
     *
     * @return Height of the horizontal progress bar layout
     */
    public int getContentLayoutHeight() {
        // View.getHeight returns 0 until the layout has been laid out.
        return mHorizontalProgressBarRelativeLayout.getHeight();
    }

    private void contentRecyclerViewImpl() {

        // Resets all paging state; bumping contentRequestId before getContent lets the new request
        // carry the new id while older callbacks are dropped.
        mNewlyAddedContentList.clear();
        mContentList.clear();

        offset = 0;
        requestedOffset = 0;
        contentRequestId++;
        GIFSAdded = 0;
        fullyLoaded = false;
        initialLoad = true;

        // The spinner shows and the list hides until the first non-stale response calls
        // showContent.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mContentRecycleView != null)
            mContentRecycleView.setVisibility(View.GONE);
        if (mHorizontalProgressBarRelativeLayout != null)
            mHorizontalProgressBarRelativeLayout.setVisibility(View.VISIBLE);

        // A new adapter and layout manager are attached on every reset, so items from the previous
        // keyword are not kept.
        mContentAdapter = new GifAdapter(mNewlyAddedContentList, mContext, this);

        mContentRecycleView.setHorizontalScrollBarEnabled(true);
        mContentRecycleView.setVerticalScrollBarEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mContentRecycleView.setLayoutManager(mLayoutManager);
        mContentRecycleView.setItemAnimator(new FadeInAnimator());
        mContentRecycleView.setAdapter(mContentAdapter);

        getContent();
    }


    /**
     * This Interface is to listen to events from the zenrizo view.
     * <p>
     * The method {@link #getURL(GifItem)} passes a GIF/STICKER item.
     * <p>
     * The method {@link #toggleSearchView(boolean)} gets called with {@code true} when the settings
     * button is clicked.
     */
    public interface ContentListener {

        /**
         * Receives a GIF or sticker item.
         */
        void getURL(GifItem gifItem);

        void toggleSearchView(boolean visibility);
    }

}
