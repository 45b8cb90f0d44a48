/*
 * Shows the device's starred contacts that have a phone number as a two-column grid, and places a
 * call when the adapter reports a tap through dial. onCreate needs contact reading first: if it is
 * missing, a dialog asks the user, and the grid is filled from the code 112 result only once
 * access is granted. Calling works the same way: without the call permission, the tapped number
 * waits in pendingCallNumber and the call starts from the code 113 result. getAllPhotoContacts
 * must run before setAdapter, which reads the list it builds.
 */
package com.allarel.onyphone;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.allarel.onyphone.adapter.QuickDialAdapter;
import com.allarel.onyphone.model.PhotoContact;

import java.util.ArrayList;
import java.util.HashSet;

import np.NPFog;

public class QuickDialActivity extends BaseActivity implements QuickDialAdapter.OnClickContact {


    private static final int REQUEST = NPFog.d(8767486);
    private static final int REQUEST_CALL = NPFog.d(8767487);


    RecyclerView rvApp;

    QuickDialAdapter quickDialAdapter;
    ArrayList<PhotoContact> allPhotoContacts;
    /**
     * Holds the number tapped while the call permission was missing, so the grant result can dial
     * it; it stays null until such a tap happens.
     */
    private String pendingCallNumber;


    void back(){
        playClick();
        onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getSelectedTheme());
        setContentView(NPFog.d(2139670302));

        getWindow().setStatusBarColor(getResources().getColor(getSelectedThemeDarkColor(), getTheme()));

        ButterKnife.bind(this);

        TextView tvAppMode = findViewById(NPFog.d(2140128403));

        // The null check lets the screen open with a layout that lacks this view.
        if (tvAppMode != null) {
            String modeName = getDisplayNameForPackage("ony.phone.photo.contact", 2131886353);
            tvAppMode.setText(modeName);
        }

        // Without contact access the grid stays empty. The dialog's only button dismisses it and
        // sends the system request, whose answer is handled in onRequestPermissionsResult.
        if (!hasContactPermissions(QuickDialActivity.this, Manifest.permission.READ_CONTACTS)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(QuickDialActivity.this).create();
            alertDialog.setTitle(getString(NPFog.d(2140653185)));
            alertDialog.setMessage(getString(NPFog.d(2140653188)));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(NPFog.d(2140653428)), (dialog, which) -> {
                dialog.dismiss();
                requestContactPermission();
            });
            alertDialog.show();
        } else {
            getAllPhotoContacts();
            setAdapter();
        }
    }



    /**
     * Returns false at the first permission not granted; a null context, null array or empty list
     * counts as granted.
     */
    private static boolean hasContactPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            // A grant loads the contacts and builds or updates the grid; a denial shows a long
            // toast and leaves the grid empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllPhotoContacts();
                setAdapter();
            } else {
                Toast.makeText(this, getString(NPFog.d(2140653432)), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The null and empty checks keep a missing number from starting a call to a bare
                // "tel:" URI.
                if (pendingCallNumber != null && !pendingCallNumber.isEmpty()) {
                    startCall(pendingCallNumber);
                }
            } else {
                Toast.makeText(this, getString(NPFog.d(2140653185)), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void requestContactPermission() {
        ActivityCompat.requestPermissions( QuickDialActivity.this, new String[]{ Manifest.permission.READ_CONTACTS }, 112);
    }


    private void getAllPhotoContacts() {

        // A new list on each call, so loading again after a grant replaces the earlier contents
        // instead of appending to them.
        allPhotoContacts = new ArrayList<PhotoContact>();
        ContentResolver contentResolver = this.getContentResolver();

        if (contentResolver != null) {

            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.STARRED};

            // Only starred rows are kept, and they are sorted by display name ascending, so the
            // grid follows alphabetical order.
            String selectionQuery = ContactsContract.CommonDataKinds.Phone.STARRED+"='1'";

            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, selectionQuery, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            // A contact with several numbers has one row per number, and only the first row per
            // name is kept.
            HashSet<String> namesAlreadyFound = new HashSet<>();

            if (cursor != null && (cursor.getCount() > 0)) {

                while (cursor.moveToNext()) {

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as text and parsed, so "1" passes and "0" is
                    // skipped. Set.add returns false for a name already seen, so this one test
                    // both checks and records the name. Because it comes after the number check, a
                    // row without a number does not use up its name. Different contacts that share
                    // a display name appear only once.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0 && namesAlreadyFound.add(name)) {

                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int starred = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                        String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                        // Only the name, number and photo URI are copied into the PhotoContact;
                        // PHOTO_URI is null for a contact without a picture.
                        PhotoContact photoContact = new PhotoContact();
                        photoContact.contactName = name;

                        photoContact.phoneNumber = number;
                        photoContact.photoUri = photoUri;
                        allPhotoContacts.add(photoContact);
                    }
                }
            }
            // An empty cursor is closed too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The first call creates the adapter and attaches a two-column vertical grid. Later calls pass
     * the new list to updateAdapter and keep the same adapter and layout manager. rvApp must
     * already be bound, which ButterKnife.bind in onCreate does.
     */
    private void setAdapter() {
        if (quickDialAdapter == null) {
            // The activity itself is the tap listener, so taps on a contact come back through
            // dial.
            quickDialAdapter = new QuickDialAdapter(allPhotoContacts , this);
            rvApp.setAdapter(quickDialAdapter);
            rvApp.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false));
        } else {
            quickDialAdapter.updateAdapter(allPhotoContacts);
        }
    }


    @Override
    public void dial(String number) {
        attemptCall(number);
    }

    private void attemptCall(String number) {
        // The check runs on each tap because the user can revoke the call permission between
        // calls.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            pendingCallNumber = number;
            ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.CALL_PHONE }, 113);
        } else {
            startCall(number);
        }
    }

    private void startCall(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials at once and needs CALL_PHONE. Both paths into startCall are reached
        // only with that permission held: attemptCall checks it, and the result handler waits for
        // the grant.
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }





}
