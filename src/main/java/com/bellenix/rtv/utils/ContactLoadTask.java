/*
 * Reads every phone row from the device contacts provider on a background thread, sorted by sort
 * key, and fills ContactInfo's shared list and phone map. It leaves out blank numbers and the
 * signed-in user's own number. When the work ends, it posts a fixed message to the caller's
 * handler. If the query gave no rows, it also shows a toast about the contacts permission.
 */
package com.bellenix.rtv.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;

final class ContactLoadTask extends AsyncTask
{
	Context context = null;
	Handler handler = null;
	
	public ContactLoadTask(Context ctx, Handler hnd) {
		super();
		context = ctx;
		handler = hnd;
	}
	
    @Override
    protected final Object doInBackground(Object[] params) {
        return queryContacts();
    }

    private Boolean queryContacts() {
        // Only the list is cleared; the phone map keeps entries from earlier loads, and each
        // number found again overwrites its entry.
        ContactInfo.contacts.clear();

        String[] projection = { "contact_id", "display_name", "data1", "sort_key"};

        ContentResolver contentResolver = context.getContentResolver();//得到操作数据库的核心类
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,//如果projection为null，则返回列表中的所有列。
                null,
                null,//查询条件的补充。这个selection里面不能包含“？”，如果有“？”，就必须用selectionArgs去顶替
                "sort_key");//针对全部联系人，按照指定列项：sort_key排序

        boolean result = false;
        // result stays false when the cursor is null or empty, and onPostExecute treats false as a
        // missing permission.
        if (null != cursor && cursor.moveToFirst()) {
            result = true;
            int contactIdIndex = cursor.getColumnIndex("contact_id");
            int nameIndex = cursor.getColumnIndex("display_name");
            int sortKeyIndex = cursor.getColumnIndex("sort_key");
            int phoneIndex = cursor.getColumnIndex("data1");

            // The owner's number comes from the stored user record; a failure or a null leaves it
            // empty, which excludes no contact because blank numbers are skipped anyway.
            String ownerPhone = "";
            try {
                ownerPhone = MyApplication.getDataManager().getUser(SettingsStore.getUserId()).author;
                if (ownerPhone == null) {
                	ownerPhone = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                ownerPhone = "";
            }

            do {
            	ContactInfo o = new ContactInfo();

                o.name = cursor.getString(nameIndex);

                String sort = cursor.getString(sortKeyIndex);
                // letter is the first character of the sort key, or empty when the key is null or
                // empty.
                if(sort != null && sort.length() > 0)
                    o.letter = cursor.getString(sortKeyIndex).substring(0, 1);
                else o.letter = "";

                String number = cursor.getString(phoneIndex);
                // Spaces are removed before the checks, so "138 0000" and "1380000" both match an
                // owner number of "1380000" and share one map key.
                if (number != null)
                    number = number.replace(" ", "");
                if (number != null && !("".equals(number)) && !(ownerPhone.equals(number))) {
                	o.phone = number;
                	ContactInfo.contacts.add(o);
                    ContactInfo.contactsByPhone.put(o.phone, o);
                }
            } while (cursor.moveToNext());
        }

        if (null != cursor)
            cursor.close();

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	Boolean permitted = (Boolean)result;
        handler.obtainMessage(50397186).sendToTarget();
        if(!permitted) {
        	Toast.makeText(context, context.getString(R.string.ui_notice_contacts_permission), Toast.LENGTH_SHORT).show();
        }
    }
}
