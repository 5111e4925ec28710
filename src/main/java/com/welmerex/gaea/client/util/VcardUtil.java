/*
 * Reads the device address book into PhoneVcards records and writes or deletes contacts, choosing
 * a path by the platform API level parsed from Build.VERSION.SDK. At level 5 and above, reading
 * goes through ContactsContractAccess and inserting opens the system contact editor with an
 * intent. Below level 5, the old Contacts provider is queried and written directly through the
 * ContentResolver of AppActivityManager's top activity. Records are matched by display name alone,
 * so two contacts with the same name merge into one record when reading, and are deleted together.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.contact.ContactsContractAccess;
import com.welmerex.gaea.client.util.contact.ContactCustom;
import com.welmerex.gaea.client.util.contact.ContactEmail;
import com.welmerex.gaea.client.util.contact.ContactList;
import com.welmerex.gaea.client.util.contact.ContactPhone;
import com.welmerex.gaea.client.util.contact.ContactStructurePostal;

import java.util.ArrayList;

public class VcardUtil
{
	/**
	 * Column order matters: callers read the name, type and number as getString(0), (1) and (2).
	 */
	private static final String[] PHONE_INFO = new String[]{
		Contacts.People.NAME,
		Contacts.Phones.TYPE,
		Contacts.Phones.NUMBER
		};
	/**
	 * Used for the email pass, which reads the name, method type and data at indexes 0 to 2.
	 */
	private static final String[] EMAIL_INFO = new String[]{
		Contacts.People.NAME,
		Contacts.ContactMethodsColumns.TYPE,
		Contacts.ContactMethodsColumns.DATA
		};
	/**
	 * Adds KIND at index 3, so the address pass can keep only postal rows (kind 2).
	 */
	private static final String[] ADRESS_INFO = new String[]{
		Contacts.People.NAME,
		Contacts.ContactMethodsColumns.TYPE,
		Contacts.ContactMethodsColumns.DATA,
		Contacts.ContactMethodsColumns.KIND
		};
	
	/**
	 * Builds one entry per contact from ContactsContractAccess. Within a contact, a later phone, email or
	 * address of the same type overwrites an earlier one. type_ ends up as the type of the last
	 * home (1) or mobile (2) number seen.
	 */
	public static ArrayList<PhoneVcards> getTopVcards(Context context)
	{
		ArrayList<PhoneVcards> pVcards = new ArrayList<PhoneVcards>();
		ContactsContractAccess contactAccess = new ContactsContractAccess();
		ContactList contactList = contactAccess.newContactList(context);
		
		ArrayList<ContactCustom> contactArray = new ArrayList<ContactCustom>();
		contactArray = contactList.getContacts();
		// A null contact list gives an empty result rather than null.
		if(contactArray != null){
			for(int i= 0; i < contactArray.size(); i++){
				PhoneVcards info = new PhoneVcards();
				ContactCustom contactCustom = contactArray.get(i);
				info.name_ = contactCustom.getDisplayName();
				if(contactCustom.getPhone() != null){
					for(int j=0 ; j < contactCustom.getPhone().size(); j++){
						String phoneType = contactCustom.getPhone().get(j).getType(); 
						// Type strings are parsed with Integer.parseInt, so a non-numeric type
						// throws NumberFormatException out of this method. Types other than 1 and
						// 2 are ignored.
						switch(Integer.parseInt(phoneType))
						{
							case 1:
								info.phone_ = contactCustom.getPhone().get(j).getNumber();
								info.type_ = 1;
								break;
							case 2:
								info.mobile_ = contactCustom.getPhone().get(j).getNumber();
								info.type_ = 2;
								break;
							default:
								break;
						}
					}
				}
				if(contactCustom.getEmail() != null){
					for(int j=0 ; j < contactCustom.getEmail().size(); j++){
						String emailType = contactCustom.getEmail().get(j).getType();
						switch(Integer.parseInt(emailType))
						{
							case 1:
								info.homeEmail_ = contactCustom.getEmail().get(j).getAddress();
								break;
							case 2:
								info.workEmail_ = contactCustom.getEmail().get(j).getAddress();
								break;
							case 3:
								info.otherEmail_ = contactCustom.getEmail().get(j).getAddress();
								break;
							default:
								break;
						}
					}
				}
				if(contactCustom.getStructPost() != null){
					for(int j=0 ; j < contactCustom.getStructPost().size(); j++){
						String addressType = contactCustom.getStructPost().get(j).getType();
						// Only address type 1 is kept. Other address types are dropped.
						switch(Integer.parseInt(addressType))
						{
							case 1:
								info.homeAddress_ = contactCustom.getStructPost().get(j).getAddress();
								break;
							default:
								break;
						}
					}
				}
				pVcards.add(info);
			}
			return pVcards;		
		}
		return pVcards;	
	}
	
	/*
	 * 获取本地vcard卡
	 */
	public static ArrayList<PhoneVcards> getVcards(Context context)
	{
		// Level 5 and above goes through ContactsContractAccess. Everything below this line needs a top
		// activity for its ContentResolver.
		if(new Integer(android.os.Build.VERSION.SDK) >=5){
			return getTopVcards(context);
		}
		ArrayList<PhoneVcards> pVcards = new ArrayList<PhoneVcards>();
		Activity acty = AppActivityManager.getTopActivity();
		ContentResolver cr = acty.getContentResolver();
		//添加联系人名称，电话类型，号码
		Cursor pCur = cr.query(Contacts.Phones.CONTENT_URI,
							   PHONE_INFO, 
							   null, 
							   null, 
							   Contacts.People.NAME + " ASC");
		// Rows come back sorted by name, so all phone rows of one person arrive one after another
		// and are folded into a single record.
		int phonecur = pCur.getCount();
		for(int i=0; i< phonecur; i++){
			PhoneVcards info = new PhoneVcards();
			pCur.moveToPosition(i);
			String name = pCur.getString(0);
			info.name_ = name;
			int type = Utils.parseToInt(pCur.getString(1),0);
			switch(type)
			{
				case 1:
					info.phone_ = pCur.getString(2);
					break;
				case 2:
					info.mobile_ = pCur.getString(2);
					break;
				default:
					break;
			}
			// The first row seeds the list. The loop below then finds it by its own name and
			// leaves bFlag false, so it is not added twice.
			if(i==0){
				pVcards.add(info);
			}
			boolean bFlag=false;
			// bFlag ends as the result of comparing against the last list entry only. Because rows
			// are sorted by name, a repeated name always matches that last entry, e.g. rows (Ann,
			// home), (Ann, mobile) give one record with both numbers.
			for(int t=0; t< pVcards.size(); t++){
				PhoneVcards info2 = pVcards.get(t);
				String nametmp = pVcards.get(t).name_;
				if(name.equals(nametmp)){
					bFlag = false;
					switch(type)
					{
						case 1:
							info2.phone_ = info.phone_;
							break;
						case 2:
							info2.mobile_ = info.mobile_;
							break;
						default:
							break;
					}
				}
				else{
					bFlag = true;
				}
			}
			if(bFlag){
				pVcards.add(info);
			}
		}
		if(pCur != null){
			pCur.close();
		}
		
		Cursor pCur2 = cr.query(Contacts.ContactMethods.CONTENT_URI,
								EMAIL_INFO,
								null, 
								null, 
								Contacts.People.NAME + " ASC");
		int emailcur = pCur2.getCount();
		// The size is frozen before the email and address passes, so those passes only fill
		// records that already exist. A person with emails but no phone row gets no record.
		int phonesize =pVcards.size();
		for(int i=0; i< emailcur; i++){
			pCur2.moveToPosition(i);
			String name = pCur2.getString(0);
			int type = Utils.parseToInt(pCur2.getString(1),0);
			PhoneVcards info = null;
			// Every record with the same name receives the value, and a later row of the same type
			// overwrites an earlier one.
			for(int t=0; t<phonesize; t++){
				 info = pVcards.get(t);
				String nametmp = pVcards.get(t).name_;
				if(name != null && name.equals(nametmp)){
					switch(type)
					{
						case 1:
							info.homeEmail_ = pCur2.getString(2);
							break;
						case 2:
							info.workEmail_ = pCur2.getString(2);
							break;
						case 3:
							info.otherEmail_ = pCur2.getString(2);
							break;
						default:
							break;
					}
				}
			}
		}
		if(pCur2 != null){
			pCur2.close();
		}
		
		Cursor pCur3 = cr.query(Contacts.ContactMethods.CONTENT_URI,
								ADRESS_INFO,
								null, 
								null, 
								Contacts.People.NAME + " ASC");
		int adrcur = pCur3.getCount();
		for(int i=0; i< adrcur; i++){
			pCur3.moveToPosition(i);
			String name = pCur3.getString(0);
			int type = Utils.parseToInt(pCur3.getString(1),0);
			String data = pCur3.getString(2);
			int kind = Utils.parseToInt(pCur3.getString(3),0);
			// Only kind 2 rows are used, and of those only type 1 becomes homeAddress_.
			if(kind == 2){
				PhoneVcards info = null;
				for(int t=0; t< phonesize; t++){
					info = pVcards.get(t);
					String nametmp = pVcards.get(t).name_;
					if(name != null && name.equals(nametmp)){
						switch(type)
						{
							case 1:
								info.homeAddress_ = data;
								break;
							default:
								break;
						}		
					}
				}
			}
		}
		if(pCur3 != null){
			pCur3.close();
		}
		return pVcards;		
	}
	
	/**
	 * Scans every phone row and email row and keeps those whose name equals the argument. name
	 * must not be null, because the phone loop calls name.equals directly.
	 */
	public static PhoneVcards getVcard(String name)
	{
		PhoneVcards info = new PhoneVcards();
		Activity acty = AppActivityManager.getTopActivity();
		ContentResolver cr = acty.getContentResolver();
		//添加联系人名称，电话类型，号码
		Cursor pCur = cr.query(Contacts.Phones.CONTENT_URI,
							   PHONE_INFO, 
							   null, 
							   null, 
							   Contacts.People.NAME + " ASC");
		int phonecur = pCur.getCount();
		for(int i=0; i< phonecur; i++){
			pCur.moveToPosition(i);
			String nametmp = pCur.getString(0);
			// On several matching rows of one type, the last one wins. name_ stays null when no
			// phone row matches, even if emails are found below.
			if(name.equals(nametmp)){
				info.name_ = name;
				int type = Utils.parseToInt(pCur.getString(1),0);
				switch(type)
				{
					case 1:
						info.phone_ = pCur.getString(2);
						break;
					case 2:
						info.mobile_ = pCur.getString(2);
						break;
					default:
						break;
				}
			}
		}
	
		Cursor pCur2 = cr.query(Contacts.ContactMethods.CONTENT_URI,
								EMAIL_INFO,
								null, 
								null, 
								Contacts.People.NAME + " ASC");
		int emailcur = pCur2.getCount();
		for(int i=0; i< emailcur; i++){
			pCur2.moveToPosition(i);
			String nametmp = pCur2.getString(0);
			if(name != null && name.equals(nametmp)){
				int type = Utils.parseToInt(pCur2.getString(1),0);
				switch(type)
				{
					case 1:
						info.homeEmail_ = pCur2.getString(2);
						break;
					case 2:
						info.workEmail_ = pCur2.getString(2);
						break;
					case 3:
						info.otherEmail_ = pCur2.getString(2);
						break;
					default:
						break;
				}
			}
		}
		return info;		
	}
	
	/**
	 * Adds the record through insertVcard and returns its result. It does not look up or remove an
	 * existing contact of that name.
	 */
	public static boolean updateVcard(PhoneVcards info)
	{
		boolean ok = true;
		if(info != null && info.name_ != null){
			if(insertVcard(info)){
				Log.e("VcardUtil: updateVcard  success");
				ok = true;
			}
			else{
				Log.e("VcardUtil: updateVcard  error");
				ok = false;
			}
		}
		else{
			Log.e("VcardUtil: updateVcard  error");
			ok = false;
		}
		return ok;		
	}
				
	public static boolean insertVcard(PhoneVcards info)
	{
		boolean ok = true;  
		if(info != null && info.name_ != null){
			// At level 5 and above, the result only tells whether the editor intent was started.
			// Any exception there, for example no top activity, gives false.
			if(new Integer(android.os.Build.VERSION.SDK) >=5){
				try{
					ok = InsertVcard2(info);
				}catch(Exception e){
					ok = false; 
				}
			}
			else{
				Activity acty = AppActivityManager.getTopActivity();
				ContentResolver cr = acty.getContentResolver();	 
				ContentValues values = new ContentValues();
		
				values.put(Contacts.People.NAME, info.name_);
				// The new person is created starred and placed in the My Contacts group. A null
				// URI means creation failed.
				values.put(Contacts.People.STARRED, 1);
		          
				//Create the person in the My Contacts group
				Uri newPersonUri = Contacts.People.createPersonInMyContactsGroup(cr, values);
				
				if(newPersonUri == null) {
					ok = false;
				}
				else{			
					// Each non-blank field becomes its own child row under the new person: phones
					// under the phones directory, and emails and the postal address under contact
					// methods with their kind and type.
					Uri numberUri;			
					//add the home phone
					if(info.phone_ != null && !info.phone_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.Phones.CONTENT_DIRECTORY);
						values.clear();
						values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);
						values.put(Contacts.Phones.NUMBER, info.phone_);
						cr.insert(numberUri, values);				
					}
					//add the mobile
					if(info.mobile_ != null && !info.mobile_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.Phones.CONTENT_DIRECTORY);
					    values.clear();
					    values.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);
					    values.put(Contacts.Phones.NUMBER, info.mobile_);
					    cr.insert(numberUri, values);
					}
					//add the homeEmail
					if(info.homeEmail_ != null && !info.homeEmail_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					    values.clear();
					    values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
					    values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
					    values.put(Contacts.ContactMethods.DATA, info.homeEmail_);
					    cr.insert(numberUri, values);
					}
					//add the workEmail
					if(info.workEmail_ != null && !info.workEmail_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					    values.clear();
					    values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
					    values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
					    values.put(Contacts.ContactMethods.DATA, info.workEmail_);
					    cr.insert(numberUri, values);
					}
					//add the otherEmail
					if(info.otherEmail_ != null && !info.otherEmail_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
						values.clear();
					    values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
					    values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
					    values.put(Contacts.ContactMethods.DATA, info.otherEmail_);
					    cr.insert(numberUri, values);
					}
					//add the homeAddress
					if(info.homeAddress_ != null && !info.homeAddress_.trim().equals("")){
						numberUri = Uri.withAppendedPath(newPersonUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
					    values.clear();
					    values.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
					    values.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
					    values.put(Contacts.ContactMethods.DATA, info.homeAddress_);
					    cr.insert(numberUri, values);
					}
					// The return values of the child inserts are not checked. Success means only
					// that the person row was created.
					ok = true;
				}
			}
		}
		else{
			Log.e("VcardUtil: insertVcard  error");
			ok = false;
		}
		return ok;
    }
	
	/**
	 * Opens the system insert-or-edit screen, prefilled with the name, and with the home phone,
	 * home address and home email when they are not blank. Mobile, work email and other email are
	 * not passed on.
	 */
	public static boolean InsertVcard2(PhoneVcards info){ 
		boolean ok = true;
		if(info != null && info.name_ !=null){
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
		    intent.putExtra(Contacts.Intents.Insert.NAME, info.name_);
		    if(info.phone_ != null && !info.phone_.trim().equals("")){
		    	intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.Phones.TYPE_HOME);
		        intent.putExtra(Contacts.Intents.Insert.PHONE, info.phone_);
		    }
		    if(info.homeAddress_ != null && !info.homeAddress_.trim().equals("")){
		    	intent.putExtra(Contacts.Intents.Insert.POSTAL_TYPE, Contacts.ContactMethods.TYPE_HOME);
		        intent.putExtra(Contacts.Intents.Insert.POSTAL, info.homeAddress_);
		    }
		    if(info.homeEmail_ != null && !info.homeEmail_.trim().equals("")){
		    	intent.putExtra(Contacts.Intents.Insert.EMAIL_TYPE, Contacts.ContactMethods.TYPE_HOME);
		        intent.putExtra(Contacts.Intents.Insert.EMAIL, info.homeEmail_);
		    }
		    // A negative request code means no result is delivered back, so true only means the
		    // screen was launched, not that the contact was saved.
		    AppActivityManager.getTopActivity().startActivityForResult(intent, -1);
		}
		else{
			Log.e("VcardUtil: insertVcard  error");
			ok = false;
	    }
	    return ok;
	}
	
	public static boolean deleteVcard(String name)
	{
		Activity acty = AppActivityManager.getTopActivity();
		ContentResolver cr = acty.getContentResolver();	
		
		if(name != null){
			// Deletes every person row whose name equals the argument exactly. The name goes in as
			// a bound selection argument.
			int ok = cr.delete(Contacts.People.CONTENT_URI, Contacts.People.NAME+"=?", new String[]{name});
			// A count of zero also returns true, so true does not mean that a contact was found.
			if(ok >= 0){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Holds one contact. Any field may be null when the source had no matching value. type_ is set
	 * only on the level 5 and above read path.
	 */
	public static class PhoneVcards{
		public String name_;
		public String phone_;
		public String mobile_;
		public String homeEmail_;
		public String workEmail_;
		public String otherEmail_;
		public String homeAddress_;
		public int    type_;
	}
}
