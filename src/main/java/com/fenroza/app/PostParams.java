/*
 * Groups three parameter classes that each carry a post id: one with the id alone, one adding a
 * gender privacy string, and one adding a tab. Each constructor stores its arguments as given, and
 * each getter returns its field unchanged. The fields are package-private, so other code in this
 * package can still overwrite them.
 */
package com.fenroza.app;

public final class PostParams {

    public static final class PostIdParams {
        String postId;

        public final String getPostId() {
            return postId;
        }

        public PostIdParams(String postId) {
            super();
            this.postId = postId;
        }
    }

    public static final class PostPrivacyParams {
        String postId;
        String genderPrivacy;

        public final String getPostId() {
            return postId;
        }

        public final String getGenderPrivacy() {
            return genderPrivacy;
        }

        public PostPrivacyParams(String postId, String genderPrivacy) {
            super();
            this.postId = postId;
            this.genderPrivacy = genderPrivacy;
        }
    }

    public static final class PostTabParams {
        String postId;
        String tab;

        public final String getPostId() {
            return postId;
        }

        public final String getTab() {
            return tab;
        }

        public PostTabParams(String postId, String tab) {
            super();
            this.postId = postId;
            this.tab = tab;
        }
    }

}
