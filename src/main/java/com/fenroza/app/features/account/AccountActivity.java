/*
 * Hosts AccountFragment full screen and turns an image picked through ImagePicker into a file URI
 * for ChatSelectionActivity. onCreate hands the fragment its arguments and swaps it into the
 * container; onActivityResult later receives picker results that reach this activity.
 */
package com.fenroza.app.features.account;

import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;

import butterknife.ButterKnife;

import com.esafirm.imagepicker.model.Image;
import com.esafirm.imagepicker.features.ImagePicker;
import com.fenroza.app.MainActivity;
import com.fenroza.app.features.ChatSelectionActivity;
import com.makefriends.status.video.R;

import java.io.File;

public class AccountActivity extends MainActivity {

    AccountFragment accountFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ButterKnife.bind(this);
        setFullScreenFlags();
        accountFragment = new AccountFragment();
        Bundle arguments = new Bundle();
        // The fragment receives STARTED_IN_ACTIVITY set to true in its arguments, so it can tell
        // it is hosted here.
        arguments.putBoolean("STARTED_IN_ACTIVITY", true);
        accountFragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, accountFragment);
        transaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so a cancelled result or one from another request does
        // nothing.
        if (resultCode == RESULT_OK && data != null && ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            Image image = ImagePicker.getFirstImageOrNull(data);
            if (image == null) {
                return;
            }

            // Replaces the VM policy with one built with no checks, so the previous policy no
            // longer applies when the file URI below is sent to another activity.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Uri imageUri = Uri.fromFile(new File(image.getPath()));
            Intent chatSelectionIntent = new Intent(this, ChatSelectionActivity.class);
            chatSelectionIntent.putExtra("imageUri", imageUri);
            startActivity(chatSelectionIntent);

        }
    }
}
