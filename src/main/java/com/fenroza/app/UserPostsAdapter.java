/*
 * RecyclerView adapter showing a JsonArray of feed entries after the header rows of
 * HeaderFooterRecyclerAdapter. Entries typed BANNER_AD use view type 2 and an inflated native ad
 * card; every other entry uses type 0 and a PostCardView. That card receives the post action
 * listener, the comment handler and its entry at bind time. Positions passed to notify calls add
 * getHeaderCount(), because adapter positions include the headers while items does not. The
 * comment handler confirms deletes and reports in dialogs before calling the API, and opens the
 * comment editor for edits.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.features.comments.CreateCommentActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class UserPostsAdapter extends HeaderFooterRecyclerAdapter {

	/**
	 * The caller's array itself, not a copy; addItems, removeItem and the comment delete path all
	 * change it.
	 */
	public JsonArray items;
	Context context;
	public static String BANNER_AD_TYPE = "BANNER_AD";
	private PostActionListener postActionListener;

	public UserPostsAdapter(Context context, JsonArray items,
			PostActionListener postActionListener) {
		this.context = context;
		this.items = items;
		this.postActionListener = postActionListener;
	}

	/**
	 * Read only when a post card is created, so set it before rows are made; later changes reach
	 * only new cards.
	 */
	public String cardType;

	@Override
	public final void onBindContentViewHolder(
			RecyclerView.ViewHolder holder, int position) {
		// position is a content index without headers, which is why it indexes items directly.
		int contentType = getContentItemViewType(position);
		if (contentType == 0) {
			CardViewHolder contentHolder = (CardViewHolder) holder;
			contentHolder.postCard
					.setPostsListAdapterListener(postActionListener);
			// The same handler instance is given to every post card.
			contentHolder.postCard.setCommentActionListener(commentActionListener);
			JsonObject element = (JsonObject) items.get(position);
			contentHolder.postCard.bindPost(element, position);
		} else if (contentType == 2) {
			// Ad rows load their ad on bind only when the context's own class is named
			// AccountActivity or ProfileActivity; a subclass or wrapped context does not match.
			if (context.getClass().getSimpleName().equals("AccountActivity")
					|| context.getClass().getSimpleName()
					.equals("ProfileActivity")) {
				((CardViewHolder) holder).releasePreview();
			}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
			int contentType) {
		// Any type other than 0 gets the ad layout, matching the 0 or 2 split of
		// getContentItemViewType.
		if (contentType == 0) {
			PostCardView cardView = new PostCardView(parent.getContext());
			cardView.setCardType(cardType);
			// Full width with content height, since the card is created without a parent to supply
			// layout params.
			cardView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new CardViewHolder(cardView);
		} else {
			// Inflated with a null root, so layout_ attributes on the XML root are not applied.
			View nativeCardView = LayoutInflater.from(context).inflate(
					R.layout.cardview_native_ad, null);
			return new CardViewHolder(nativeCardView);
		}
	}

	@Override
	public final int getContentCount() {
		// Counts content rows only; headers and footers are counted by the base class.
		return items.size();
	}

	// Banner ad rows use view type 2, all other rows view type 0.
	@Override
	public final int getContentItemViewType(int position) {
		JsonObject object = items.get(position).getAsJsonObject();
		if (object.has("type")) {
			String type = object.get("type").getAsString();
			if (type.equals(BANNER_AD_TYPE)) {
				return 2;
			}
			return 0;
		}
		return 0;
	}

	public final void addItems(JsonArray items) {
		// Read before items.addAll(items) runs, so the notified range starts at the content count from
		// before the call.
		int position = this.items.size();
		this.items.addAll(items);
		// items here is the argument, so the range length is the number added; e.g. 10 existing
		// rows, 1 header and 5 added notify 5 rows from 11.
		notifyItemRangeInserted(getHeaderCount() + position, items.size());
	}

	public final void removeItem(int position) {
		// Positions at or past the end are ignored without notifying.
		if (position < items.size()) {
			items.remove(position);
			notifyItemRemoved(getHeaderCount() + position);
		}
	}

	/**
	 * Holds either a post card or an ad view depending on the constructor used; the other field
	 * stays null.
	 */
	public final class CardViewHolder extends RecyclerView.ViewHolder {

		FacebookAdView linkPreviewHelper;
		PostCardView postCard;

		public CardViewHolder(View itemView) {
			super(itemView);
			// Built when the holder is created; the ad itself loads only when releasePreview is
			// called.
			linkPreviewHelper = new FacebookAdView(itemView.getContext(),
					itemView);
		}

		public CardViewHolder(PostCardView card) {
			super(card);
			this.postCard = card;
		}

		/**
		 * Calls loadAd on the helper; post-card holders have no helper, so nothing happens for
		 * them.
		 */
		public final void releasePreview() {
			if (linkPreviewHelper != null) {
				linkPreviewHelper.loadAd();
			}
		}

	}

    /**
     * Comment handler given to each post card: onItemSelectedAt confirms a delete, onItemSelected
     * confirms a spam report, onItemsChosen opens the editor.
     */
    private StringCallback commentActionListener = new StringCallback() {
        @Override
        public void onItemSelectedAt(String comment, final int position) {
            // Final copies let the nested callbacks use these values; items and postActionListener
            // are read now, so later reassignment of those fields does not reach a pending delete.
            final String commentId = comment;
            final Context dialogContext = context;
            final JsonArray commentItems = items;
            final PostActionListener actionListener = postActionListener;
            final Dialog dialog = new Dialog(dialogContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_comment_delete);
            TextView message = (TextView) dialog.findViewById(R.id.p_comment_delete_popup_message);
            TextView title = (TextView) dialog.findViewById(R.id.p_comment_delete_popup_title);
            message.setText(dialogContext.getString(R.string.p_comment_delete_popup_delete_comment));
            title.setText(dialogContext.getString(R.string.p_comment_delete_popup_delete_comment_title));
            Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list entry is removed, the listener notified and the toast shown
                    // only once the server confirms the delete.
                    FenrozaApiClient.getApi().deletePostComment(commentId, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                                // Removes by the position given when the dialog opened, from the
                                // adapter's items array, then relies on onDataChanged to refresh;
                                // no notify call is made here.
                                commentItems.remove(position);
                                actionListener.onDataChanged();
                                Toast.makeText(dialogContext, "Comment deleted", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(dialogContext, "Could not delete comment", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(dialogContext, "Could not delete comment", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The dialog closes at once, before the server answers; the outcome shows only
                    // as a toast.
                    dialog.dismiss();
                }
            });
            Button noButton = (Button) dialog.findViewById(R.id.btnNo);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public void onItemSelected(final String commentId) {
            // Same yes/no dialog pattern as the delete path, with the report layout.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_comment_report);
            Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FenrozaApiClient.getApi().reportSpamPostComment(commentId, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            // Only a passing response shows a toast; failures and non-passing
                            // responses are silent.
                            if (FenrozaApiClient.isPassResponse((ApiResponse) o, response))
                                Toast.makeText(context, "Comment reported for moderation", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                    // Closes before the report request answers.
                    dialog.dismiss();
                }
            });
            Button noButton = (Button) dialog.findViewById(R.id.btnNo);
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public void onItemsChosen(String referenceId, String commentId, String text) {
            // Passes the reference id, comment id and current text as extras so the editor opens
            // prefilled.
            Intent intent = new Intent(context, CreateCommentActivity.class);
            intent.putExtra("referenceId", referenceId);
            intent.putExtra("commentId", commentId);
            intent.putExtra("commentText", text);
            context.startActivity(intent);
        }
    };

}
