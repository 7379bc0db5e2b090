/*
 * Caches device phone contacts in two shared static collections, a list and a map by phone number,
 * which a background load refills when loadContacts is given a handler.
 */
package com.bellenix.rtv.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ContactInfo {
    public String name;
    String phone;
    String letter;

    static ArrayList contacts = new ArrayList();
    static Map contactsByPhone = new HashMap();

    public static ArrayList loadContacts(final Context context, final Handler handler) {
        if(handler != null) {
        	ContactLoadTask task = new ContactLoadTask(context, handler);
        	task.execute(new String[0]);
        }
        // The copy reflects the list as it stands now; a load started above fills it in later.
        return (ArrayList)contacts.clone();
	}

    public static ContactInfo findByPhone(String phoneNumber) {
    	 contactsByPhone.get(phoneNumber);
    	return (ContactInfo)contactsByPhone.get(phoneNumber);
    }
}
