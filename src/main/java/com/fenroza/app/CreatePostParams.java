/*
 * Bundles the values passed along while a post is created: an upload count with an image path, a
 * created post id, the image list with post details, and the post data. Each bundle is paired with
 * a tab string. Constructing PostIdTabParams, PostListParams or CreatePostOngoing also writes a
 * status string under the same preference key. Merely building one of them therefore records the
 * last post as created, failed or ongoing, and whichever was constructed most recently decides the
 * stored value. The other classes only store their arguments.
 */
package com.fenroza.app;

import com.fenroza.app.datamodel.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CreatePostParams {
    /**
     * Carries how many images were uploaded, an image path and a tab; it writes nothing to
     * preferences.
     */
    public static final class PostImageParams {
        int totalImageUploaded;
        String postImagePath;
        String tab;

        public final String getTab() {
            return this.tab;
        }

        public final int getTotalImageUploaded() {
            return this.totalImageUploaded;
        }

        public final String getPostImagePath() {
            return this.postImagePath;
        }

        public PostImageParams(int totalImageUploaded, String postImagePath, String tab) {
            super();
            this.totalImageUploaded = totalImageUploaded;
            this.postImagePath = postImagePath;
            this.tab = tab;
        }
    }


    public static final class PostIdTabParams {
        String postID;
        String tab;

        public final String getTab() {
            return this.tab;
        }

        public final String getPostID() {
            return this.postID;
        }

        public PostIdTabParams(String postID, String tab) {
            super();
            this.postID = postID;
            this.tab = tab;
            // Building this object marks the last post as created, overwriting any failed or
            // ongoing status that an earlier object stored.
            AppPreferences.putValue("KEY_LAST_POST_CREATED", "POST_CREATED", "STRING");
        }
    }

    public static final class PostListParams {
        /**
         * The lists and maps are kept by reference, so later changes the caller makes to them show
         * through the getters.
         */
        private ArrayList<ImageData> imageList;
        private HashMap<String, String> postInfo;
        private HashMap<String, String> map;
        private List<String> peopleToMeet;
        String tab;

        public final String getTab() {
            return this.tab;
        }

        public final ArrayList<ImageData> getImageList() {
            return this.imageList;
        }

        public final HashMap<String, String> getPostInfo() {
            return this.postInfo;
        }

        public final HashMap<String, String> getMap() {
            return this.map;
        }

        public final List<String> getPeopleToMeet() {
            return this.peopleToMeet;
        }

        public PostListParams(ArrayList<ImageData> imageList,
                              HashMap<String, String> postInfo,
                              HashMap<String, String> map,
                              List<String> peopleToMeet,
                              String tab) {
            super();
            this.imageList = imageList;
            this.postInfo = postInfo;
            this.map = map;
            this.peopleToMeet = peopleToMeet;
            this.tab = tab;
            // Stores POST_FAILED under the shared key; if this object is built after a
            // PostIdTabParams, the stored status reads failed.
            AppPreferences.putValue("KEY_LAST_POST_CREATED", "POST_FAILED", "STRING");
        }
    }

    /**
     * Same shape as CreatePostOngoing, but it writes no preference, so building it leaves the
     * stored post status unchanged.
     */
    public static final class CreatePostTabParams {
        CreatePostData createPostData;
        String tab;

        public final String getTab() {
            return this.tab;
        }

        public final CreatePostData getCreatePostData() {
            return this.createPostData;
        }

        public CreatePostTabParams(CreatePostData createPostData, String tab) {
            super();
            this.createPostData = createPostData;
            this.tab = tab;
        }
    }

    public static final class CreatePostDataHolder {
        /**
         * With no constructor taking data, this field starts null and only code in this package
         * can assign it.
         */
        CreatePostData createPostData;

        private CreatePostData getCreatePostData() {
            return this.createPostData;
        }
    }

    public static final class CreatePostOngoing {
        CreatePostData createPostData;
        String tab;

        public final String getTab() {
            return this.tab;
        }

        public final CreatePostData getCreatePostData() {
            return this.createPostData;
        }

        public CreatePostOngoing(CreatePostData createPostData, String tab) {
            super();
            this.createPostData = createPostData;
            this.tab = tab;
            // Marks the last post as ongoing; a PostIdTabParams or PostListParams built later
            // replaces this value.
            AppPreferences.putValue("KEY_LAST_POST_CREATED", "POST_ON_GOING", "STRING");
        }
    }
}
