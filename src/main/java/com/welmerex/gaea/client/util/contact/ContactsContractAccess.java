package com.welmerex.gaea.client.util.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Contacts access through ContactsContract. Every URI and column name is looked up by reflection
 * at call time, and a failed lookup makes the method return null instead of throwing.
 */
public class ContactsContractAccess extends ContactAccess {
	private Cursor cur;
    private ContentResolver cr;
    
	@Override
	public Cursor getCur() {
		return cur;
	}
	@Override
	public void setCur(Cursor cur) {
		this.cur = cur;
	}
	@Override
	public ContentResolver getCr() {
		return cr;
	}
	@Override
	public void setCr(ContentResolver cr) {
		this.cr = cr;
	}
	
	@Override
	public Intent getContactIntent()
	{
		// Stays null if the ContactsContract lookup fails, so callers must handle a null intent.
		Intent it = null;
		try{
	        Class c = Class.forName("android.provider.ContactsContract$Contacts");		
	        it = new Intent(Intent.ACTION_PICK, (Uri)c.getField("CONTENT_URI").get(null)); 
		}catch (Exception e) {
		}
		return it;
	}
	
	@Override
	public ContactList newContactList(Context context)
	{
		Class cs = null;
		Uri contenturi = null;
		String idindex = null;
		String nameindex = null;
		String phonenumber = null;
		// Any reflection failure is printed and returns null, not an empty list.
		try{
			cs = Class.forName("android.provider.ContactsContract$Contacts");
			contenturi = (Uri)cs.getField("CONTENT_URI").get(null);
			idindex = (String)cs.getField("_ID").get(null);
			nameindex = (String)cs.getField("DISPLAY_NAME").get(null);
			phonenumber = (String)cs.getField("HAS_PHONE_NUMBER").get(null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
        ContactList contacts = new ContactList();
        // The resolver comes from the context only when none was set. The helper methods below
        // read cr directly, so it must be set here or through setCr before they run.
        if (cr == null) {
        	cr = context.getContentResolver();
		}
        // The cursor is kept in the field so getCur can expose it. With no rows the result is an
        // empty list, not null.
        cur = cr.query(contenturi, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                ContactCustom c = new ContactCustom();
                String id = cur.getString(cur.getColumnIndex(idindex));
                c.setId(id);
                c.setDisplayName(cur.getString(cur.getColumnIndex(nameindex)));
                // HAS_PHONE_NUMBER is read as a string and parsed. Phones are queried only when it
                // is above zero; otherwise setPhone is never called.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(phonenumber))) > 0 ) {
                    // get all phone of this person.
                	c.setPhone(getPhoneNumbers(id));
                }
                // Emails and postal addresses are queried for every contact, one extra query each
                // per contact.
                c.setEmail(getEmailAddresses(id));
                c.setStructPost(getStructurePost(id));
                contacts.addContact(c);
            }
            return contacts;
        }
		return contacts;
	}
	
	
    /**
     * Returns the contact's numbers with their types. It is null if the Phone lookup fails and
     * empty if nothing matches.
     */
    public ArrayList<ContactPhone> getPhoneNumbers(String id) {
    	Class cs = null;
    	Uri contenturi = null;
    	String contactId = null;
    	String phoneNumber = null;
    	String phoneType = null;
    	try{
			cs = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			contenturi = (Uri)cs.getField("CONTENT_URI").get(null);
			contactId = (String)cs.getField("CONTACT_ID").get(null);
			phoneNumber = (String)cs.getField("NUMBER").get(null);
			phoneType = (String)cs.getField("TYPE").get(null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
        ArrayList<ContactPhone> phones = new ArrayList<ContactPhone>();
        // The contact id is bound through "?" as a selection argument instead of being pasted into
        // the clause.
        Cursor pCur = cr.query(contenturi, null,
        		contactId + " = ?", new String[]{id}, null);
        while (pCur.moveToNext()) {
            phones.add(new ContactPhone(pCur.getString(pCur
                    .getColumnIndex(phoneNumber)), pCur
                    .getString(pCur.getColumnIndex(phoneType))));
        }
        pCur.close();
        return phones;
    }

    /**
     * Same pattern as getPhoneNumbers for the Email kind, using its DATA column as the address.
     */
    public ArrayList<ContactEmail> getEmailAddresses(String id) {
		Class cs1 = null;
		Uri contentUri = null;
		String contactId = null;
		String email = null;
		String emailType = null;
		try{
			cs1 = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
			contentUri = (Uri)cs1.getField("CONTENT_URI").get(null);
			contactId = (String)cs1.getField("CONTACT_ID").get(null);
			email = (String)cs1.getField("DATA").get(null);
			emailType = (String)cs1.getField("TYPE").get(null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
		
        ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();
        Cursor postalCur = cr.query(contentUri, null,
        		contactId + " = ?", new String[] { id }, null);
        while (postalCur.moveToNext()) {
            ContactEmail e = new ContactEmail(postalCur.getString(postalCur
                    .getColumnIndex(email)), postalCur
                    .getString(postalCur.getColumnIndex(emailType)));
            emails.add(e);
        }
        postalCur.close();
        return emails;
    }
    
    
    /**
     * Same pattern for StructuredPostal, pairing its DATA column with TYPE.
     */
    public ArrayList<ContactStructurePostal> getStructurePost(String id) {
		Class cs1 = null;
		Uri contentUri = null;
		String contactId = null;
		String addr = null;
		String addrType = null;
		try{
			cs1 = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");
			contentUri = (Uri)cs1.getField("CONTENT_URI").get(null);
			contactId = (String)cs1.getField("CONTACT_ID").get(null);
			addr = (String)cs1.getField("DATA").get(null);
			addrType = (String)cs1.getField("TYPE").get(null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	    ArrayList<ContactStructurePostal> structPost = new ArrayList<ContactStructurePostal>();
        Cursor postalCur = cr.query(contentUri, null,
        		contactId + " = ?", new String[] { id }, null);
        while (postalCur.moveToNext()) {
            ContactStructurePostal postal = new ContactStructurePostal(postalCur.getString(postalCur
                    .getColumnIndex(addr)), postalCur
                    .getString(postalCur.getColumnIndex(addrType)));
            structPost.add(postal);
            // These values are read again only for the log lines below. The list already holds
            // them.
            String ema = postalCur.getString(postalCur
            .getColumnIndex(addr));
            String emat = postalCur
          .getString(postalCur.getColumnIndex(addrType));
            Log.e("Gaea_", "ema_______________"+ ema);
            Log.e("Gaea_", "emat______________"+ emat);
        }
        postalCur.close();
        return structPost;
    }
	
}
