/*
 * Full-screen album for one event that shows the same list of photos in two stacked views inside
 * one FrameLayout. pagerAdapter is an AlbumGridView of thumbnails, and gridAdapter is an
 * AlbumSlideView that pages through single photos. The launching intent chooses the setup: from a
 * notification it starts from one parcelled photo and fetches the event and page 1 of its album;
 * otherwise it receives the event, photo list, total and start position as extras. Both views
 * share the photos list, the selected position and pageNumber, and each asks for the next page
 * when scrolled to its end once event is known. The toggle button swaps which view is in front,
 * and the dots button opens a menu to remove or report the current photo.
 */
package com.fenroza.app.features.events.details;

import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenroza.app.AlbumGridView;
import com.fenroza.app.AlbumSlideView;

public class AlbumViewActivity extends com.fenroza.app.MainActivity implements android.view.View.OnClickListener {

    /**
     * Thumbnail grid, in front while toggleView is selected. Its overrides in addAlbumViews jump
     * to a tapped photo or load the next page.
     */
    AlbumGridView pagerAdapter;
    /**
     * Single-photo pager, in front while toggleView is not selected. It is added to the container
     * last, so it starts on top.
     */
    AlbumSlideView gridAdapter;
    android.widget.FrameLayout container;
    android.view.View dotsView;
    /**
     * On the notification path this stays null until getSingleEvent succeeds, and while it is null
     * the page loaders in addAlbumViews send no requests.
     */
    com.fenroza.app.datamodel.Event event;

    android.widget.TextView photoCountView;
    /**
     * Photo from the notification. It is shown first and is matched by uri against fetched images,
     * so a page that contains it does not list it twice.
     */
    com.fenroza.app.datamodel.EventAlbumPhoto singlePhoto;
    /**
     * Index in photos of the photo shown in the slide view. Page changes and grid taps set it, and
     * the dots menu reads it.
     */
    int position;
    int totalPhotos;
    /**
     * Last album page requested. It starts at 1 and is raised by one before each later request.
     */
    int pageNumber = 1;
    /**
     * Handed to both views at construction. On the extras path the parcelled list replaces it
     * before addAlbumViews runs, so the views see that list.
     */
    java.util.List<com.fenroza.app.datamodel.EventAlbumPhoto> photos = new java.util.ArrayList<>();
    android.widget.ImageView toggleView;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.makefriends.status.video.R.layout.activity_album_view);
        android.os.Bundle extras = getIntent().getExtras();
        // Both launch paths read their data from extras, so without any extras there is nothing to
        // show.
        if (extras == null) {
            finish();
            return;
        }

        android.view.Window window = getWindow();
        // With the window background removed, only the layout draws behind the photos.
        window.setBackgroundDrawable(null);
        // The fullscreen flag is applied only below API level 16.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        photoCountView = findViewById(com.makefriends.status.video.R.id.photo_count);
        // Either notification flag selects the fetch path; otherwise the whole album is expected
        // in the extras.
        if (extras.getBoolean("launched_from_notification", false)
                || extras.getBoolean("launched_from_notification_card", false)) {

            final String eventId = extras.getString("eventId");
            singlePhoto = extras.getParcelable("singlePhotoObject");
            // The single photo is shown at once, at position 0, while the event and album load.
            photos.add(singlePhoto);
            position = 0;
            addAlbumViews();
            // Visible while loading. It is hidden by either callback of the album request or by a
            // failed event request.
            findViewById(com.facebook.R.id.progress_bar).setVisibility(View.VISIBLE);
            com.fenroza.app.FenrozaApiClient.getApi().getSingleEvent(eventId,
                    new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                        @Override
                        public void success(com.fenroza.app.ApiResponse apiResponse,
                                            retrofit.client.Response response) {
                            // bindHeader reads event fields, so it can only run after the event
                            // is parsed. An empty "events" array throws at get(0).
                            if (com.fenroza.app.FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                com.google.gson.JsonArray events = apiResponse.getAsJsonObject().get("events").getAsJsonArray();
                                // Only the first event in the array is used.
                                event = new com.fenroza.app.datamodel.Event(events.get(0).getAsJsonObject());
                                bindHeader();
                                // The first request here asks for page 1. Later requests advance
                                // the counter before asking for the next page.
                                pageNumber = 1;
                                com.fenroza.app.FenrozaApiClient.getApi().getEventAlbum(eventId, pageNumber,
                                        new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                                            @Override
                                            public void success(com.fenroza.app.ApiResponse apiResponse, retrofit.client.Response response) {
                                                com.google.gson.JsonArray images = apiResponse.getAsJsonObject().get("images").getAsJsonArray();
                                                int end;
                                                com.fenroza.app.datamodel.EventAlbumPhoto photoObject;
                                                // selected starts at the current position and
                                                // changes only when the parcelled photo turns up in
                                                // this page.
                                                int selected = position;
                                                if (images.size() > 0) {
                                                    end = images.size();
                                                    for (int i = 0; i < end; i++) {
                                                        photoObject = new com.fenroza.app.datamodel.EventAlbumPhoto
                                                                ((com.google.gson.JsonObject) images.get(i));
                                                        // Merge example: photos starts as [S] and images is
                                                        // [A, S, B]. A is added, giving [S, A]. S then
                                                        // matches at i=1, is removed and put back at index
                                                        // 1, giving [A, S] with selected=1. B is added last,
                                                        // giving [A, S, B]. If S never matches, it stays at
                                                        // index 0 ahead of the page.
                                                        if (singlePhoto != null && singlePhoto.uri.equals(photoObject.uri)) {
                                                            photos.remove(singlePhoto);
                                                            photos.add(i, singlePhoto);
                                                            selected = i;
                                                        } else {
                                                            photos.add(photoObject);
                                                        }
                                                    }
                                                    // Both views are refreshed only when the page had
                                                    // images; an empty page only updates the count.
                                                    gridAdapter.setPhotos(photos, selected);
                                                    pagerAdapter.setAlbum(photos);
                                                }
                                                // total comes from the server, so it can differ from
                                                // photos.size() while pages are still unloaded.
                                                totalPhotos = apiResponse.getAsJsonObject().getAsJsonPrimitive("total").getAsInt();
                                                photoCountView.setText(totalPhotos + " photos");
                                                findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                            }
                                            @Override
                                            public void failure(retrofit.RetrofitError error) {
                                                findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                            }
                                        }
                                );
                            }
                        }
                        @Override
                        public void failure(retrofit.RetrofitError error) {
                            findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                        }
                    }
            );
        } else {
            event = extras.getParcelable("event");
            // Replaces the initial empty list, and addAlbumViews below hands this list to both
            // views.
            photos = extras.getParcelableArrayList("album");
            totalPhotos = extras.getInt("total_photos");
            // Start photo, 0 when the extra is absent.
            position = extras.getInt("position", 0);
            photoCountView.setText(totalPhotos + " photos");
            // On this path bindHeader runs before the views are built. The notification path
            // builds the views first and binds the header once the event arrives.
            bindHeader();
            addAlbumViews();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // The back, toggle and dots buttons wired in bindHeader all report here.
        switch (v.getId()) {
            case com.makefriends.status.video.R.id.footer_back_button:
                finish();
                break;
            case com.makefriends.status.video.R.id.toggle:
                toggleAlbumView();
                break;
            case com.makefriends.status.video.R.id.bottom_dots:
                // no menu while the grid is in front
                if (toggleView.isSelected()) {
                    break;
                }
                // photo is captured now, so the menu acts on the photo that was shown when it
                // opened, even if position changes meanwhile.
                final com.fenroza.app.datamodel.EventAlbumPhoto photo = photos
                        .get(position);
                android.view.ContextThemeWrapper ctw = new android.view.ContextThemeWrapper(
                        this, com.makefriends.status.video.R.style.MenuStyle
                );
                android.widget.PopupMenu popup = new android.widget.PopupMenu(ctw, v);
                popup.inflate(com.makefriends.status.video.R.menu.menu_album);
                final android.widget.ImageView dotsImage = findViewById(com.makefriends.status.video.R.id.bottom_dots);
                // The icon is pink while the popup is open, and the dismiss listener restores the
                // white icon.
                dotsImage.setImageResource(com.makefriends.status.video.R.drawable.dots_pink);
                android.view.Menu menu = popup.getMenu();
                android.view.MenuItem removeItem = menu.findItem(com.makefriends.status.video.R.id.remove);
                android.view.MenuItem report_item = menu.findItem(com.makefriends.status.video.R.id.report);
                // Remove is offered only to the event host or the photo's uploader, while report
                // is always shown.
                removeItem.setVisible(false);
                if (com.fenroza.app.AppPrefs.isCurrentUserId(event.host.id)
                        || com.fenroza.app.AppPrefs.isCurrentUserId(
                        photo.uploadedBy.id)) {
                    removeItem.setVisible(true);
                }
                popup.setOnMenuItemClickListener(
                        new android.widget.PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                switch (item.getItemId()) {
                                    case com.makefriends.status.video.R.id.remove:
                                        // index keeps position as it was at the tap, and the
                                        // delete callback uses it rather than the current
                                        // position.
                                        final int index = position;
                                        // call api here and then on completion do rest of things
                                        com.fenroza.app.FenrozaApiClient.getApi().deleteEventImage(photo.id,
                                                new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                                                    @Override
                                                    public void success(com.fenroza.app.ApiResponse apiResponse,
                                                                        retrofit.client.Response response) {
                                                        Toast.makeText(
                                                                AlbumViewActivity.this, "Photo Removed",
                                                                android.widget.Toast.LENGTH_SHORT
                                                        ).show();
                                                        // On success the photo is dropped locally and the
                                                        // count is lowered by one; if the album becomes
                                                        // empty, the screen closes.
                                                        photos.remove(index);
                                                        totalPhotos--;
                                                        photoCountView.setText(totalPhotos + " photos");
                                                        if (photos.size() == 0) {
                                                            finish();
                                                        } else {
                                                            // Selection moves to the previous photo, or stays at
                                                            // 0 when the first photo was removed: deleting index
                                                            // 3 selects 2, and deleting index 0 selects 0.
                                                            position = index - 1 != -1 ? index - 1 : 0;
                                                            gridAdapter.setPhotos(photos, position);
                                                            pagerAdapter.setAlbum(photos);
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(retrofit.RetrofitError error) {
                                                    }
                                                }
                                        );
                                        break;
                                    case com.makefriends.status.video.R.id.report:
                                        com.fenroza.app.FenrozaApiClient.getApi().reportEventImage(photo.id,
                                                new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                                                    @Override
                                                    public void success(com.fenroza.app.ApiResponse apiResponse, retrofit.client
                                                            .Response response) {
                                                        Toast.makeText(AlbumViewActivity.this, "Reported Photo", Toast
                                                                .LENGTH_SHORT).show();
                                                    }
                                                    @Override
                                                    public void failure(retrofit.RetrofitError error) {}
                                                }
                                        );
                                        break;
                                }
                                // Returning false reports the item as not handled by this
                                // listener.
                                return false;
                            }
                        }
                );
                popup.setOnDismissListener(new android.widget.PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(android.widget.PopupMenu menu) {
                        dotsImage.setImageResource(com.makefriends.status.video.R.drawable.dots_white);
                    }
                });
                popup.show();
                break;
        }
    }

    /**
     * Fills in the title, day and time from event and wires the back, toggle and dots buttons to
     * onClick, so event must be set before it runs.
     */
    final void bindHeader() {
        android.widget.TextView eventTitle = findViewById(com.makefriends.status.video.R.id.event_title);
        android.widget.TextView eventDay = findViewById(com.makefriends.status.video.R.id.event_day);
        android.widget.TextView eventTime = findViewById(com.makefriends.status.video.R.id.event_time);
        eventTitle.setText(event.title);
        eventDay.setText(com.fenroza.app.TimeUtils.getEventDayLabel(event.startTime, event.endTime));
        eventTime.setText(com.fenroza.app.TimeUtils.formatTime(event.startTime));
        toggleView = findViewById(com.makefriends.status.video.R.id.toggle);
        // Starts unselected, which matches the slide view being on top after addAlbumViews.
        toggleView.setSelected(false);
        findViewById(com.makefriends.status.video.R.id.footer_back_button).setOnClickListener(this);
        toggleView.setOnClickListener(this);
        dotsView = findViewById(com.makefriends.status.video.R.id.bottom_dots);
        dotsView.setOnClickListener(this);
    }

    /**
     * Builds both views over the shared photos list and stacks them in fragment_container. The
     * overrides keep position in sync and fetch further pages into the same list.
     */
    private void addAlbumViews() {
        container = findViewById(com.makefriends.status.video.R.id.fragment_container);
        pagerAdapter = new AlbumGridView(this, photos) {
            @Override
            public final void onPhotoClicked(int position) {
                // A tap in the grid selects that photo and moves the slide view to it. The toggle
                // is then flipped, which brings the slide view forward again.
                AlbumViewActivity.this.position = position;
                AlbumViewActivity.this.container.bringChildToFront(AlbumViewActivity.this.gridAdapter);
                AlbumSlideView slideView = AlbumViewActivity.this.gridAdapter;
                int current = AlbumViewActivity.this.position;
                // setCurrentItem runs only when the pager is not already on that index.
                if (slideView.position != current) {
                    slideView.position = current;
                    slideView.photoPager.setCurrentItem(slideView.position);
                }
                toggleAlbumView();
            }

            @Override
            public final void onGridScrolled() {
                if (event != null) {
                    // The counter is raised before the request, so the first call here asks for
                    // page 2.
                    pageNumber++;
                    com.fenroza.app.FenrozaApiClient.getApi().getEventAlbum(event.id, pageNumber,
                            new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                                @Override
                                public void success(com.fenroza.app.ApiResponse response, retrofit.client.Response response2) {
                                    com.google.gson.JsonArray images = response.getAsJsonObject().get("images").getAsJsonArray();
                                    int end = images.size();
                                    // Same merge as for the first page: the parcelled photo is
                                    // moved to its index in the page if it reappears, and the
                                    // other images are appended.
                                    int selected = position;
                                    if (end > 0) {
                                        com.fenroza.app.datamodel.EventAlbumPhoto photoObject;
                                        for (int i = 0; i < end; i++) {
                                            photoObject = new com.fenroza.app.datamodel.EventAlbumPhoto(
                                                    (com.google.gson.JsonObject) images.get(i)
                                            );
                                            if (singlePhoto != null
                                                    && singlePhoto.uri.equals(photoObject.uri)) {
                                                photos.remove(singlePhoto);
                                                photos.add(i, singlePhoto);
                                                selected = i;
                                            } else {
                                                photos.add(photoObject);
                                            }
                                        }
                                        gridAdapter.setPhotos(photos, selected);
                                        pagerAdapter.setAlbum(photos);
                                    }
                                    totalPhotos = response.getAsJsonObject().getAsJsonPrimitive("total").getAsInt();
                                    photoCountView.setText(totalPhotos + " photos");
                                    AlbumViewActivity.this.findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                }

                                @Override
                                public void failure(retrofit.RetrofitError error) {
                                    AlbumViewActivity.this.findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                }
                            });
                }
            }
        };
        // Starts on the photo at position, which is 0 on the notification path.
        gridAdapter = new AlbumSlideView(this, photos, position) {
            @Override
            public final void onPhotoChanged(int position) {
                // Keeps position on the photo now in the pager, which the dots menu reads.
                AlbumViewActivity.this.position = position;
            }

            @Override
            public final void onLastPhotoReached() {
                if (event != null) {
                    pageNumber++;
                    com.fenroza.app.FenrozaApiClient.getApi().getEventAlbum(event.id, pageNumber,
                            new retrofit.Callback<com.fenroza.app.ApiResponse>() {
                                @Override
                                public void success(com.fenroza.app.ApiResponse response, retrofit.client.Response response2) {
                                    com.google.gson.JsonArray images = response.getAsJsonObject().get("images").getAsJsonArray();
                                    int end = images.size();
                                    int selected = position;
                                    if (end > 0) {
                                        com.fenroza.app.datamodel.EventAlbumPhoto photoObject;
                                        for (int i = 0; i < end; i++) {
                                            photoObject = new com.fenroza.app.datamodel.EventAlbumPhoto(
                                                    (com.google.gson.JsonObject) images.get(i)
                                            );
                                            if (singlePhoto != null
                                                    && singlePhoto.uri.equals(photoObject.uri)) {
                                                photos.remove(singlePhoto);
                                                photos.add(i, singlePhoto);
                                                selected = i;
                                            } else {
                                                photos.add(photoObject);
                                            }
                                        }
                                        gridAdapter.setPhotos(photos, selected);
                                        pagerAdapter.setAlbum(photos);
                                    }
                                    totalPhotos = response.getAsJsonObject().getAsJsonPrimitive("total").getAsInt();
                                    photoCountView.setText(totalPhotos + " photos");
                                    AlbumViewActivity.this.findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                }

                                @Override
                                public void failure(retrofit.RetrofitError error) {
                                    AlbumViewActivity.this.findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                                }
                            });
                }
            }
        };
        // FrameLayout draws later children on top, so gridAdapter, added second, is in front at
        // first.
        container.addView(pagerAdapter);
        container.addView(gridAdapter);
    }

    /**
     * Flips toggleView's selected state. When selected, the icon is pink and pagerAdapter comes
     * forward; when unselected, the icon is white and gridAdapter comes forward. For example, from
     * the start state one tap makes tog true and raises the thumbnail grid.
     */
    private void toggleAlbumView() {
        boolean tog = !toggleView.isSelected();
        toggleView.setImageResource(tog ? com.makefriends.status.video.R.drawable.grid_icon_pink
                : com.makefriends.status.video.R.drawable.grid_icon_white);
        toggleView.setSelected(tog);
        android.widget.FrameLayout frameLayout = container;
        android.view.View view = tog ? pagerAdapter : gridAdapter;
        frameLayout.bringChildToFront(view);
    }
}
