/*
 * The recorder's whitelist: contacts whose calls are not recorded. Lists the whitelisted contacts
 * by name and number, adds one chosen with the phone's contact picker (stored by contact id, which
 * RecordsDatabase.isWhitelisted looks up), and removes one after a tap and confirmation.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vma.icaller.screen.R;

/**
 * Lists the whitelist, adds a contact from the phone's contact picker, and removes an entry after
 * a confirm dialog. One ArrayAdapter of ContactItem, each wrapping a WhitelistEntry, backs the
 * list. loadWhitelist refills it from RecordsDatabase when the screen is created, after a removal
 * and after the picker returns. The picker result gives a contact URI whose _ID is saved as a new
 * entry. Names and numbers are not stored; they are looked up again in the phone's contacts on
 * every load, so an entry whose contact is gone shows the unknown label.
 */
public class WhiteListActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so results from any other request are ignored.
     */
    static final int PICK_CONTACT = 1;
    ArrayAdapter<ContactItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);

        // Rows use the two-line system layout. The base adapter first writes the item's toString
        // into text1, and this getView then replaces text1 with the label and text2 with the
        // number.
        adapter = new ArrayAdapter<ContactItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getNumber());
                return view;
            }
        };
        ListView list = (ListView) findViewById(R.id.whitelist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the clicked position is the adapter position of
                // the item.
                confirmRemove(adapter.getItem(position));
            }
        });

        findViewById(R.id.whitelist_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns the chosen contact's content URI in the result intent's data,
                // which onActivityResult reads.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
            }
        });

        loadWhitelist();
    }

    /**
     * Shows each whitelisted contact with the name and number the phone's contacts hold for it.
     */
    private void loadWhitelist() {
        // Clearing first makes every call a full rebuild rather than an append, since this runs
        // again after each add and remove.
        adapter.clear();
        for (WhitelistEntry entry : RecordsDatabase.getInstance(this).getWhitelist()) {
            ContactItem item = new ContactItem(entry);
            // This label stays when the cursor is null or has no row, for example when the contact
            // was deleted from the phone.
            item.setLabel(getString(R.string.whitelist_unknown));
            // Phone rows are matched on the stored CONTACT_ID. A contact with several numbers
            // yields several rows, and only the first is used.
            Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{entry.getContactId()}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    item.setLabel(c.getString(0));
                    // The number is set on the entry, which the item wraps.
                    entry.setNumber(c.getString(1));
                }
                c.close();
            }
            adapter.add(item);
        }
    }

    private void confirmRemove(final ContactItem item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.whitelist_remove_title);
        dialog.setMessage(item.getLabel());
        dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the whitelist row id, not by the contact id.
                RecordsDatabase.getInstance(WhiteListActivity.this).deleteWhitelistEntry(item.source.getId());
                // Reloads so the removed contact leaves the list.
                loadWhitelist();
            }
        });
        // A null listener means No only dismisses the dialog.
        dialog.setNegativeButton(R.string.dialog_no, null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns on another request code, on a cancelled pick (resultCode not RESULT_OK) and on a
        // missing intent.
        if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null)
            return;
        Cursor c = getContentResolver().query(data.getData(), new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                WhitelistEntry entry = new WhitelistEntry();
                // Kept as a string so it can be passed directly as the CONTACT_ID = ? argument in
                // loadWhitelist.
                entry.setContactId(c.getString(0));
                RecordsDatabase.getInstance(this).saveWhitelistEntry(entry);
            }
            c.close();
        }
        // Reloads even when the cursor gave no row and nothing was saved.
        loadWhitelist();
    }
}
