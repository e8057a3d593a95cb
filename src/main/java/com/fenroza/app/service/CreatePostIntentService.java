/*
 * Reads a post's images, text fields and audience from the intent, saves a JSON snapshot of them
 * in preferences, then hands the images to ImageUploader and creates the post through the API once
 * the uploaded count matches the image list. Progress goes out over EventBus: a CreatePostOngoing
 * event at the start, a PostImageParams event as each next image begins, and either
 * PostIdTabParams on success or PostListParams on failure so listeners can retry. The instance
 * stays registered on EventBus for the whole flow so onShowProgress can replay state, and each
 * ending path unregisters it and clears the static running flag. The fields are shared between
 * handleIntent and the upload callbacks, which read them later.
 */
package com.fenroza.app.service;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.BaseIntentService;
import com.fenroza.app.CreatePostData;
import com.fenroza.app.CreatePostParams;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUploader;
import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.ImageData;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Uploads all images in a separate thread and posts the complete post request once all images have been uploaded
public class CreatePostIntentService extends BaseIntentService
{
  private String serviceName = "Create Post Intent Service";
  /**
   * Set when handling starts and reported by isRunning(); set back to false when the flow ends.
   */
  private static boolean running = false;
  /**
   * Built from the intent; the upload callbacks mark entries as uploaded and store their server
   * IDs, which the final request sends.
   */
  ArrayList<ImageData> images;
  /**
   * Sent unchanged as the map argument of the create request and inside retry events.
   */
  HashMap<String, String> postDetails;
  List<String> peopleToMeet;
  /**
   * String fields of the post keyed by name; getPostParam reads every request parameter from it.
   */
  HashMap<String, String> postInfo;
  /**
   * WOMEN_ONLY when gender_privacy is WOMEN, otherwise ALL_FEED; attached to every progress and
   * result event.
   */
  String feedPrivacy;
  private String genderPrivacy;
  // Keeps track of the number of images uploaded.
  int uploadIndex = 0;
  private CreatePostData post;

  /**
   * Passes the intent to enqueueWork with job id 1003 so that handleIntent receives it.
   */
  public static void start(Context context, Intent intent)
  {
    enqueueWork(context, CreatePostIntentService.class, 1003, intent); // Starts this service
  }

  @Override public final void handleIntent(final Intent intent)
  {
    // Registered first so a CreatePostDataHolder event sent at any point in the flow reaches
    // onShowProgress; each ending callback below unregisters.
    EventBus.getDefault().register(this);
    running = true;
    // Get list of (native)images to be uploaded from the Intent
    final JsonArray uploadImages = parseImageList(intent);
    // Convert the images from JSON Array to ArrayList<ImageData>
    if (uploadImages != null)
    {
      images = new ArrayList<>();
      for (int i = 0; i < uploadImages.size(); i++)
      {
        ImageData image = new ImageData(uploadImages.get(i).getAsJsonObject(), false);
        images.add(image);
      }
    }
    // Get the post info from the intent
    postInfo = (HashMap<String, String>) intent.getSerializableExtra("post_info");
    // Get post details from the intent
    postDetails = (HashMap<String, String>) intent.getSerializableExtra("map");
    // post_info must contain gender_privacy, and the comparison is case-sensitive, so only exactly
    // WOMEN selects WOMEN_ONLY.
    genderPrivacy = postInfo.get("gender_privacy");
    if (genderPrivacy.equals("WOMEN"))
    {
      feedPrivacy = "WOMEN_ONLY";
    } else
    {
      feedPrivacy = "ALL_FEED";
    }
    AppPreferences.putValue("KEY_LAST_POST_GENDER_PRIVACY", genderPrivacy, "STRING");
    // Get the list of people you are trying to meet from the intent
    peopleToMeet = (ArrayList<String>) intent.getSerializableExtra("people_to_meet");
    // Create initial data
    final CreatePostData postData = new CreatePostData();
    postData.setPostTitle(postInfo.get("title"));
    postData.setPostDescription(postInfo.get("postText"));
    // The first image's path becomes the post's image path, so at least one image is expected at
    // this point.
    postData.setTotalImage(images.size());
    postData.setSelectedTopicID(postInfo.get("selectedTopicTitle"));
    postData.setImagePath(images.get(0).getPath());
    postData.setUploading(true);
    post = postData;
    // Local copies of the fields, used only to build the snapshot below.
    final ArrayList<ImageData> images = this.images;
    final HashMap<String, String> postInfo = this.postInfo;
    HashMap<String, String> postDetails = this.postDetails;
    List<String> peopleToMeet = this.peopleToMeet;
    final CreatePostData post = this.post;
    // Save post details in preferences
    Gson gson=new Gson();
    String imageListJSON = gson.toJson(images);
    JsonParser parser = new JsonParser();
    final JsonElement imageListTree = parser.parse(imageListJSON);
    String postInfoJSON = gson.toJson(postInfo);
    final JsonElement postInfoTree = parser.parse(postInfoJSON);
    String postDetailsJSON = gson.toJson(postDetails);
    final JsonElement postDetailsTree = parser.parse(postDetailsJSON);
    String peopleToMeetJSON = gson.toJson(peopleToMeet);
    final JsonElement peopleToMeetTree = parser.parse(peopleToMeetJSON);
    String postJSON = gson.toJson(post);
    final JsonElement postTree = parser.parse(postJSON);
    JsonObject object = new JsonObject();
    object.add("image_list", imageListTree);
    object.add("post_info", postInfoTree);
    object.add("map", postDetailsTree);
    object.add("people_to_meet", peopleToMeetTree);
    object.add("create_post_data", postTree);
    String snapshotJSON = object.toString();
    // commit() writes synchronously, so the snapshot is stored before the first upload begins.
    AppPrefs.editor.putString("KEY_CREATE_POST_DETAILS", snapshotJSON).commit();
    //Upload image
    final ArrayList<ImageData> uploadImagesList = this.images;
    // Tells listeners a post is in progress before any upload starts.
    EventBus.getDefault().post(new CreatePostParams.CreatePostOngoing(this.post, feedPrivacy));
    // ImageUploader drives the rest of the flow through this listener; the post request is sent
    // only from onUploadCountChanged.
    new ImageUploader(this, uploadImagesList, new ImageUploader.UploadListener()
    {
      // Matches by imageKey rather than list position, so a result still reaches the right
      // ImageData whatever order uploads finish in.
      @Override public void onImageUploaded(String imageID, int imageKey)
      {
        // Mark the matching image as uploaded
        for (int i = 0; i < CreatePostIntentService.this.images.size(); i++)
        {
          if (CreatePostIntentService.this.images.get(i).getImageKey() == imageKey)
          {
            CreatePostIntentService.this.images.get(i).setUploaded(true);
            CreatePostIntentService.this.images.get(i).setImageID(imageID);
            break;
          }
        }
        // uploadIndex counts completed images and doubles as the index of the next one: with 3
        // images, the first result makes it 1 and PostImageParams for image 1 is posted, and the
        // third makes it 3 so nothing more is posted.
        uploadIndex++;
        if (uploadIndex < uploadImagesList.size())
        {
          EventBus.getDefault().post(new CreatePostParams.PostImageParams(uploadIndex,
              uploadImagesList.get(uploadIndex).getPath(), feedPrivacy));
        }
      }

      @Override public void onUploadCountChanged(int count)
      {
        // The request is sent only when count equals the number of images, for example 3 of 3;
        // smaller counts do nothing.
        if (count == uploadImagesList.size())
        {
          // All Images Uploaded
          // Get image id's of all the uploaded images
          ArrayList<String> imageIDs = new ArrayList<>();
          // Only images flagged in onImageUploaded contribute IDs, in list order.
          for (int i = 0; i < CreatePostIntentService.this.images.size(); i++)
          {
            if (CreatePostIntentService.this.images.get(i).isUploaded())
            {
              imageIDs.add(CreatePostIntentService.this.images.get(i).getImageID());
            }
          }
          // Create request params
          String title = getPostParam("title");
          String postText = getPostParam("postText");
          String selectedTopicID = getPostParam("selectedTopicID");
          String previewLink = getPostParam("previewLink");
          String previewImage = getPostParam("previewImage");
          String previewTitle = getPostParam("previewTitle");
          String previewSource = getPostParam("previewSource");
          String previewSourceID = getPostParam("previewSourceID");
          String imageURL = getPostParam("imageUrl");
          String lat = getPostParam("lat");
          String lng = getPostParam("lng");
          String postPlaceVisibility = getPostParam("postPlaceVisibility");
          String mentionJSON = getPostParam("mentionJson");
          String entryPoint = getPostParam("argEntryPoint");
          String genderPrivacy = getPostParam("gender_privacy");
          // Make the api request to post the actual post
          FenrozaApiClient.getApi()
              .createPostRecoWithBingImages(title, postText, selectedTopicID, previewLink, previewImage, previewTitle, previewSource,
                  previewSourceID, imageURL, imageIDs, null, lat, lng, postPlaceVisibility,
                  CreatePostIntentService.this.postDetails, mentionJSON, CreatePostIntentService.this.peopleToMeet,
                  entryPoint,genderPrivacy, new Callback()
                  {
                    @Override public void success(final Object o, final Response response)
                    {
                      final ApiResponse res = (ApiResponse) o;
                      // A response that does not pass isPassResponse is treated like a failure: a
                      // toast plus the same retry event.
                      if (FenrozaApiClient.isPassResponse(res, response))
                      {
                        // Increments the stored post count by one, starting from 0 when the key is
                        // absent.
                        int numPosts = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
                        AppPrefs.editor.putInt("KEY_NUM_POSTS", numPosts + 1); //increasing by 1 and store
                        AppPrefs.editor.commit();
                        FenrozaApp.refreshCounters(getApplicationContext());
                        // show a success post notif
                        Toast.makeText(CreatePostIntentService.this, "Posted successfully!", Toast.LENGTH_SHORT).show();
                        // The response is expected to carry post_id, which is sent with
                        // feedPrivacy so listeners can show the new post.
                        String postId = res.getAsJsonObject().get("post_id").getAsString();
                        EventBus.getDefault().post(new CreatePostParams.PostIdTabParams(postId,feedPrivacy));
                        EventBus.getDefault().unregister(CreatePostIntentService.this);
                        running = false;
                      } else
                      {
                        Toast.makeText(CreatePostIntentService.this,
                            getResources().getString(R.string.cannot_post), Toast.LENGTH_SHORT).show();
                        // PostListParams carries everything needed to rebuild the request for a
                        // retry.
                        EventBus.getDefault().post(new CreatePostParams.PostListParams(
                            CreatePostIntentService.this.images, CreatePostIntentService.this.postInfo,
                            CreatePostIntentService.this.postDetails, CreatePostIntentService.this.peopleToMeet,
                            feedPrivacy));
                        EventBus.getDefault().unregister(CreatePostIntentService.this);
                        running = false;
                      }
                    }

                    // Network or conversion errors send the same retry event as a failed response,
                    // without a toast.
                    @Override public void failure(RetrofitError error)
                    {
                      EventBus.getDefault().post(new CreatePostParams.PostListParams(
                          CreatePostIntentService.this.images, CreatePostIntentService.this.postInfo,
                          CreatePostIntentService.this.postDetails, CreatePostIntentService.this.peopleToMeet,
                          feedPrivacy));
                      EventBus.getDefault().unregister(CreatePostIntentService.this);
                      running = false;
                    }
                  });
        }
      }

      // Ends the flow with the retry event; uploadImagesList is the same ArrayList as images, so
      // the uploaded flags set above are included.
      @Override public void onUploadsFinished()
      {
        EventBus.getDefault().post(new CreatePostParams.PostListParams(uploadImagesList,
            CreatePostIntentService.this.postInfo, CreatePostIntentService.this.postDetails,
            CreatePostIntentService.this.peopleToMeet, feedPrivacy));
        EventBus.getDefault().unregister(CreatePostIntentService.this);
        running = false;

      }
    });
  }
  /**
   * Reads the static flag, so callers can check for an active post without an instance.
   */
  public static boolean isRunning()
  {
    return running;
  }

  private String getPostParam(String key){
    return postInfo.get(key);
  }

  /**
   * Parses the image_list extra as a JSON array; on any exception the trace is printed and an
   * empty array is returned, so the result is never null.
   */
  private static JsonArray parseImageList(Intent intent)
  {
    String imageJson = intent.getStringExtra("image_list"); //imagelist in json format
    JsonParser parser = new JsonParser();
    JsonArray imageList = new JsonArray(); //creating an array in json format
    try
    {
      JsonElement profile = parser.parse(imageJson); // parsing the imagelist
      imageList = profile.getAsJsonArray();                 // adding to array
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return imageList;
  }

  /**
   * Replays the current state on the main thread for a late subscriber. The current image is
   * replayed only while uploadIndex is below the image count.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onShowProgress(CreatePostParams.CreatePostDataHolder event)
  {
    EventBus.getDefault().post(new CreatePostParams.CreatePostOngoing(post, feedPrivacy));
    if (uploadIndex < images.size())
    {
      EventBus.getDefault().post(new CreatePostParams.PostImageParams(uploadIndex,
          images.get(uploadIndex).getPath(), feedPrivacy));
    }
  }

}
