package com.welmerex.gaea.client.util.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Access to the phone's contacts; each provider API has its own subclass (ContactsContractAccess for
 * ContactsContract).
 */
public abstract class ContactAccess {
	public abstract Cursor getCur();

	public abstract void setCur(Cursor cur);

	public abstract ContentResolver getCr();

	public abstract void setCr(ContentResolver cr);

	/** The intent that lets the user pick a contact, or null. */
	public abstract Intent getContactIntent();

	/** Every contact with its phones, emails and postal addresses, or null on failure. */
	public abstract ContactList newContactList(Context context);
}
