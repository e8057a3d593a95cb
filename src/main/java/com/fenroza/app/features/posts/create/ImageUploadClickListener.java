package com.fenroza.app.features.posts.create;

import android.content.Context;
import android.view.View;

import com.fenroza.app.ImagePickerUtils;
import android.support.v4.app.ActivityCompat;

final class ImageUploadClickListener implements View.OnClickListener {
    final CreatePostRecoActivity activity;

    ImageUploadClickListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A result other than 0 means no camera permission yet. The app requests it with code 8
        // and returns; the picker only opens once it is granted.
        if (ActivityCompat.checkSelfPermission((Context) this.activity, "android.permission.CAMERA") != 0) {
            String[] permissions = new String[1];
            permissions[0] = "android.permission.CAMERA";
            ActivityCompat.requestPermissions(this.activity, permissions, 8);
            return;
        }

        ImagePickerUtils.launchImagePicker(this.activity);
    }
}
