/*
 * Asks for the contacts permission if needed, then reads the phone rows off the main thread and
 * lists them; a tap returns the tapped entry and finishes. loadContacts runs queryContacts on an
 * io thread and hands the list to showContacts on the main thread. A refused permission or a
 * failed query also reaches showContacts, with an empty list, so the empty text shows instead.
 * mSubscription is kept so onDestroy can drop a query that is still running.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Picks a contact with a phone number from the phone's contacts; the result (RESULT_OK) carries
 * it as the Contacts extra "contact". Started with "SHARE_TYPE" 2 by the invitation screens.
 */
public class ChooseContactActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult; an answer with any other code is ignored
     * here.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private ListView mListView;
    private TextView mEmptyTv;
    /**
     * Set by loadContacts and null until then, which onDestroy checks.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contact);
        mListView = (ListView) findViewById(R.id.choose_contact_list);
        mEmptyTv = (TextView) findViewById(R.id.choose_contact_empty);
        findViewById(R.id.choose_contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Already granted: load at once; otherwise the answer arrives in
        // onRequestPermissionsResult, which either loads or shows the empty state.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults, as from an interrupted request, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                showContacts(new ArrayList<Contacts>());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            // Unsubscribing keeps a late result from reaching showContacts and its views after the
            // screen is gone.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadContacts() {
        // fromCallable runs queryContacts on the io scheduler; the list, or any error it throws,
        // is delivered on the main thread, because showContacts touches views.
        mSubscription = Observable.fromCallable(new Callable<List<Contacts>>() {
            @Override
            public List<Contacts> call() {
                return queryContacts();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Contacts>>() {
            @Override
            public void call(List<Contacts> contacts) {
                showContacts(contacts);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error from the query ends in the empty state instead of going unhandled.
                showContacts(new ArrayList<Contacts>());
            }
        });
    }

    /** Every phone number in the contacts with its contact's name, in name order. */
    private List<Contacts> queryContacts() {
        List<Contacts> list = new ArrayList<>();
        // Column 0 is the display name and column 1 the number, by the projection order; sorting
        // by name gives the order of the list. A contact with several numbers yields one entry per
        // number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // ContentResolver.query may return null; that gives an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Rows without a number are skipped, so every entry has a number, while its name
                // may still be empty.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                Contacts contact = new Contacts();
                contact.setName(cursor.getString(0));
                // Numbers are stored as typed ("138 0013 8000", "+86-138..."): keep the digits.
                contact.setPhoneNumber(number.replaceAll("[^0-9+]", "").replaceFirst("^\\+86", ""));
                // By now the number holds only digits and plus signs, with a leading +86 dropped:
                // "+86-138 0013 8000" becomes "+8613800138000", then "13800138000"; a number with
                // any other plus prefix keeps it.
                list.add(contact);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return list;
    }

    private void showContacts(final List<Contacts> contacts) {
        // Exactly one of the empty text and the list is visible.
        mEmptyTv.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
        // simple_list_item_2 has two text views; ArrayAdapter would fill text1 with the item's
        // toString(), so getView overwrites both of them.
        mListView.setAdapter(new ArrayAdapter<Contacts>(this, android.R.layout.simple_list_item_2, android.R.id.text1, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The name goes on top, or the number when the name is empty; the number goes
                // underneath.
                Contacts contact = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        TextUtils.isEmpty(contact.getName()) ? contact.getPhoneNumber() : contact.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getPhoneNumber());
                return view;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // contacts is the same list the adapter shows, so position indexes it directly;
                // putExtra accepts Contacts only as Serializable or Parcelable.
                data.putExtra("contact", contacts.get(position));
                // RESULT_OK only comes from a tap; leaving by the back button finishes with the
                // default canceled result.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
