/*
 * Lists the device's phone contacts and lets the user send each one an invite image and message
 * through WhatsApp. onViewCreated checks READ_CONTACTS and runs loadContacts directly, or later
 * from onPermissionGranted; loadContacts deduplicates and reshapes the numbers, then setupRecycler
 * builds the adapter with an intro header and the contact sync service starts. An invite tap goes
 * through sendInviteToWhatsapp, which needs storage write permission because createInviteImageUri
 * copies a drawable to a file; without it the number waits in pendingNumber and is retried from
 * onRequestPermissionsResult.
 */
package com.fenroza.app.features.invite;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ContactInfo;
import com.fenroza.app.GenericViewHolder;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.features.contactsync.ServiceContactSync;
import android.support.v4.content.ContextCompat;
import com.makefriends.status.video.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class InviteFragment extends BaseFragment {
    @BindView(R.id.imageView_back)
    ImageView imageViewBackButton;
    @BindView(R.id.recycleview_contacts)
    RecyclerView recyclerViewContacts;
    @BindView(R.id.textView_title)
    TextView textViewHeaderTitle;
    /**
     * Backing list for the adapter; loadContacts appends to it, and both binding and click
     * handling index it by content position, without the header offset.
     */
    ArrayList<ContactInfo> contacts = new ArrayList<>();
    HeaderFooterRecyclerAdapter adapter;
    /**
     * Number whose invite is waiting on the storage permission, read back in
     * onRequestPermissionsResult.
     */
    private String pendingNumber;

    /**
     * Kept so onIntroCardClicked can remove this exact header instance from the adapter.
     */
    View introCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getActivity().finish();
            }
        });

        textViewHeaderTitle.setTypeface(textViewHeaderTitle.getTypeface(), Typeface.BOLD);

        boolean contactsPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (contactsPermissionGranted) {
            loadContacts();
        } else {
            // Contacts are not loaded on this path; onPermissionGranted loads them once access is
            // granted, and onPermissionDenied closes the screen.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, BaseFragment.permissionRequestCode);
        }

    }

    /**
     * Also stores the new adapter in the adapter field, which the click handler, setupRecycler and
     * onIntroCardClicked read.
     */
    private HeaderFooterRecyclerAdapter createAdapter() {
        adapter = new HeaderFooterRecyclerAdapter() {
            @Override
            public final void onBindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {

                TextView textviewName = (TextView) holder.itemView.findViewById(R.id.textview_contact_name);
                textviewName.setTypeface(textviewName.getTypeface(), Typeface.BOLD);
                TextView textviewNumber = (TextView) holder.itemView.findViewById(R.id.textview_contact_number);
                LinearLayout linearLayoutInviteButton = (LinearLayout) holder.itemView.findViewById(R.id.linearLayout_invite_button);

                textviewName.setText(contacts.get(position).getName());
                textviewNumber.setText(contacts.get(position).getNumber());
                linearLayoutInviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FenrozaApp.logEvent("Clicked on SEND Invite");

                        // The index is worked out at click time as adapter position minus header
                        // count, so it stays right after the intro header is removed; with one
                        // header, adapter position 3 maps to contacts.get(2).
                        sendInviteToWhatsapp(getContext(), contacts.get(holder.getAdapterPosition() - adapter.getHeaderCount()).getNumber());
                    }
                });
            }

            @Override
            public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
                // Inflating with a null parent drops the layout params from the XML, so
                // full-width, wrap-height params with margins of 4, 2, 4 and 0 (converted by
                // PixelUtils.toPixels) are set by hand.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.card_view_contact, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(PixelUtils.toPixels(getContext(), 4),
                        PixelUtils.toPixels(getContext(), 2),
                        PixelUtils.toPixels(getContext(), 4),
                        0);
                view.setLayoutParams(layoutParams);
                return new GenericViewHolder(view);
            }

            @Override
            public final int getContentCount() {
                return contacts.size();
            }
        };
        return adapter;
    }

    @Override
    public final void onPermissionDenied() {
        super.onPermissionDenied();
        getActivity().finish();
    }


    @Override
    public final void onPermissionGranted() {
        super.onPermissionGranted();
        loadContacts();
    }


    private void loadContacts() {
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DATA4};
        Cursor cursor = null;
        try {
            // Rows come sorted by display name; a SecurityException leaves cursor null, and then
            // the list stays empty while the recycler and sync service are still set up below.
            cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            // do nothing
        }

        if (cursor != null) {
            try {
                // HashSet.add returns false for a normalized number already seen, so a number
                // stored twice is listed once, under the first name in sort order.
                HashSet<String> normalizedNumbersAlreadyFound = new HashSet<>();
                int indexOfNormalizedNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                int indexOfDisplayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexOfDisplayNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                while (cursor.moveToNext()) {
                    String normalizedNumber = cursor.getString(indexOfNormalizedNumber);
                    if (normalizedNumbersAlreadyFound.add(normalizedNumber)) {
                        String displayName = cursor.getString(indexOfDisplayName);
                        String displayNumber = cursor.getString(indexOfDisplayNumber);
                        // Spaces, plus signs and dashes are stripped, so "+1 555-123-4567" becomes
                        // "15551234567".
                        displayNumber = displayNumber.replaceAll(" ", "");
                        displayNumber = displayNumber.replaceAll("\\+", "");
                        displayNumber = displayNumber.replaceAll("-", "");
                        int len = displayNumber.length();
                        // Numbers with fewer than 10 characters after stripping are skipped
                        // entirely.
                        if (len < 10) {
                            continue;
                        }
                        // Only the last 10 characters are kept and "91" is put in front:
                        // "15551234567" becomes "5551234567" and then "915551234567".
                        displayNumber = displayNumber.substring(displayNumber.length() - 10);
                        displayNumber = "91" + displayNumber;
                        contacts.add(new ContactInfo(displayName, displayNumber));
                    }


                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }

        setupRecycler();

        // Runs after every load, including one where the query failed or returned nothing.
        ServiceContactSync.start(getContext());
    }

    private void setupRecycler() {
        recyclerViewContacts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewContacts.setAdapter(createAdapter());
        // A new intro card is created and added as a header each time the recycler is set up.
        introCard = createIntroCard(getContext(), this::onIntroCardClicked);
        adapter.addHeader(introCard);
    }

    private void onIntroCardClicked(View view) {
        // The dismissal is recorded first; the header check keeps removeHeader from running when
        // no header is present.
        AppPrefs.setInviteIntroCardShown();
        if (adapter.getHeaderCount() > 0) {
            adapter.removeHeader(introCard);
        }
    }

    private View createIntroCard(Context context, View.OnClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.intro_card_invite, null);
        ImageView imageViewIcon = (ImageView) view.findViewById(com.facebook.R.id.icon);
        ImageView closeIcon = (ImageView) view.findViewById(R.id.close_icon);
        closeIcon.setVisibility(View.GONE);
        TextView textViewMsg = (TextView) view.findViewById(R.id.text_msg);
        imageViewIcon.setBackground(getResources().getDrawable(R.drawable.white_circle_20));
        ImageUtils.loadResourceNoAnimation(getContext(), R.drawable.ic_coins_intro, imageViewIcon);
        textViewMsg.setText(R.string.text_invite_intro_card);
        closeIcon.setOnClickListener(clickListener);
        return view;
    }


    /**
     * Returns true only when storage write permission is already held; otherwise it starts the
     * permission request itself and returns false.
     */
    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return false;
        }
        return true;
    }

    private void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3012);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 3012, the code used by requestStoragePermission, replays
        // the invite with the saved pendingNumber.
        if (requestCode == 3012 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendInviteToWhatsapp(getContext(), pendingNumber);
        }
    }

    public final void sendInviteToWhatsapp(Context context, String number) {
        try {

            if (!hasStoragePermission()) {
                requestStoragePermission();
                // The number is saved before returning so onRequestPermissionsResult can resend to
                // the same contact once the permission is granted.
                pendingNumber = number;
                return;
            }

            number = PhoneNumberUtils.stripSeparators(number);
            Intent intent = new Intent();
            intent.putExtra("jid", number + "@s.whatsapp.net"); //phone number without "+" prefix
            intent.setAction(Intent.ACTION_SEND);
            // Pinning the com.whatsapp package makes startActivity throw ActivityNotFoundException
            // when that app is missing, which is shown as a toast below.
            intent.setPackage("com.whatsapp");

            intent.putExtra("android.intent.extra.SUBJECT", getContext().getResources().getString(R.string.app_name));
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // createInviteImageUri returns null if copying fails, so the stream extra is null in
            // that case.
            intent.putExtra(Intent.EXTRA_STREAM, createInviteImageUri());
            intent.setType("image/*");

            String message = "" +
                    "Join Adda within 24 hours and get ₹25 immediately. Adda is the best #MadeInIndia app for desi GIFs, stickers & new WhatsApp status. " +
                    "https://play.google.com/store/apps/details?id=com.makefriends.status.video&referrer=utm_source%3DAdda%26utm_medium%3DReferral";

            intent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.whatsap_not_installed, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {

        }
    }


    private Uri createInviteImageUri() {
        try {
            // The copy goes to a fixed path under external storage, and FileOutputStream
            // overwrites it on every invite.
            File file = new File(Environment.getExternalStorageDirectory() + "/adda/invite/");
            file.mkdirs();
            File file1 = new File(file, "invite_image.gif");

            Resources resources = getContext().getResources();
            Uri imageUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                            resources.getResourcePackageName(R.drawable.invite_gif)
                            + '/' + resources.getResourceTypeName(R.drawable.invite_gif) +
                            '/' + resources.getResourceEntryName(R.drawable.invite_gif));

            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = getContext().getContentResolver().openInputStream(imageUri);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                int current = 0;
                // Reads one byte at a time through the buffer into memory, then writes the whole
                // array to the file in a single call.
                while ((current = bufferedInputStream.read()) != -1) {
                    byteArrayOutputStream.write((byte) current);
                }

                fos = new FileOutputStream(file1);
                fos.write(byteArrayOutputStream.toByteArray());
                fos.flush();
            } finally {
                // The nested finally closes the output first and still closes the input if closing
                // the output throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            imageUri = Uri.fromFile(file1);
            return imageUri;
        } catch (Exception ex) {

        }
        return null;
    }
}
