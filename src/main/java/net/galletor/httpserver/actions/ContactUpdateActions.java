/*
 * Handles HTTP requests that create, edit and delete phone contacts through the Android contacts
 * provider, replying with a byte array that is either a success token or a message starting with
 * "Error: ". The request-level entry points read their parameters from the raw query of the
 * HttpExchange. For inserts and updates they pick a per-field helper by the "dataType" string.
 * Insert helpers add a new Data row under a raw contact id, while update helpers change one column
 * of an existing Data row found by its own row id, and most of them also require the row's MIME
 * type to match. Provider calls run inside catch-all blocks, so a provider failure comes back as
 * error text rather than an exception, and no state is kept between calls.
 */
package net.galletor.httpserver.actions;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.RequestUtil;
import net.galletor.rmcommon.ErrorMessageUtil;

/**
 * Holds only static methods, each taking the Context whose ContentResolver it writes through; none
 * of them depend on earlier calls.
 */
public class ContactUpdateActions {
	
	/**
	 * Creates a raw contact in the account named by "accountType" and "accountName", gives it a
	 * structured-name row whose display name is "NewContact", and puts it in the account's default
	 * group. On success the reply is "true(" plus the new raw id plus ")", for example "true(57)"
	 * when the provider assigns id 57.
	 */
	public static byte[] newContact(Context context, HttpExchange exchange) {	
		byte[] result = null;
		String query = exchange.getRequestURI().getRawQuery();
		String accountType = RequestUtil.getParameter(query, "accountType");		
		String accountName = RequestUtil.getParameter(query, "accountName");
		try {
			ContentValues values = new ContentValues();
			values.put(RawContacts.ACCOUNT_TYPE, accountType);
			values.put(RawContacts.ACCOUNT_NAME, accountName);
			// The raw contact must be inserted first because the name and group rows below need
			// its generated id. If the insert returns null, ContentUris.parseId fails on it and
			// the catch turns that into an error reply.
			Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			// The same ContentValues object is reused for every insert, so it is cleared before
			// each new row; otherwise the account columns would be sent along with the Data row.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, "NewContact");
			context.getContentResolver().insert(Data.CONTENT_URI, values);
			
			// The group lookup comes after both inserts. A missing group is therefore handled by
			// deleting the raw contact again in the else branch rather than by skipping the
			// inserts.
			String defaultGroupId = ContactActions.getDefaultGroupId(context, accountName, accountType);
			if(defaultGroupId != null){
				values.clear();
				values.put(GroupMembership.RAW_CONTACT_ID, rawContactId);
				values.put(GroupMembership.MIMETYPE,
						GroupMembership.CONTENT_ITEM_TYPE);
				// GROUP_ROW_ID receives the group id exactly as the string the lookup returned.
				values.put(GroupMembership.GROUP_ROW_ID, defaultGroupId);			
				context.getContentResolver().insert(Data.CONTENT_URI, values);
				result = ("true("+rawContactId +")").getBytes();
			}else{
				// The contact just inserted is taken back, so a retry leaves no placeholder behind.
				context.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?",
						new String[]{String.valueOf(rawContactId)});
				result = ("Error: can't found the default group!").getBytes();
			}
		
		}catch(Exception e) {
			// A failure here can happen after the raw contact was already inserted. Unlike the
			// missing-group branch, this path deletes nothing, so that raw contact can remain.
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		return result;
	}
	
	/**
	 * Deletes one raw contact, chosen by the numeric "rawId" parameter, through a single-operation
	 * batch. The reply is Result.TRUE once the batch returns.
	 */
	public static byte[] deleteContact(Context context, HttpExchange exchange) {	
		byte[] result = null;
		String query = exchange.getRequestURI().getRawQuery();
		String rawId = RequestUtil.getParameter(query, "rawId");
		try{
			// The parsed number is discarded, and the parse serves only as a check.
			// Integer.parseInt also throws for a missing (null) parameter, so absent and
			// non-numeric ids both get "Error: invalid raw id". The string itself, not the int, is
			// what goes on to the selection.
			Integer.parseInt(rawId);
		}catch(Exception e) {
			return "Error: invalid raw id".getBytes();
		}

		if(rawId == null || rawId.length() == 0
				|| rawId.indexOf('%') >= 0 || rawId.indexOf('_') >= 0) {
			result = "Error: raw contact id was not assigned".getBytes();
			return result;
		}

		try {
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   // The id is bound as a "?" argument rather than concatenated into the selection text.
		   ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
				       		   .withSelection(RawContacts._ID + "=?", 
				       				   		 new String[]{rawId})
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   // The count of affected rows that applyBatch returns is not read, so an id matching
		  	   // no raw contact still gets Result.TRUE.
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 
		return result;
	}
	
	/**
	 * Adds an entry of the kind named by "dataType" ("phone", "email", "org", "address" or "im")
	 * whose text fields are all empty strings and whose only set value is the numeric "type". For
	 * "im" that number is used as the protocol rather than a type.
	 */
	public static byte[] insertLabel(Context context, HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();		
		String rawId = RequestUtil.getParameter(query, "rawId");
		String type = RequestUtil.getParameter(query, "type");
		String dataType = RequestUtil.getParameter(query, "dataType");
		int iType = -1;
		try {
			// "type" must parse as an int. A value of -1 passes through and makes the chosen
			// helper fall back to its default type, the same way insertContact uses it.
			iType = Integer.parseInt(type);
		}catch(NumberFormatException e) {
			return "Error: invalid type".getBytes();
		}
		return "phone".equals(dataType) ? insertPhone(context, rawId, iType, "") :
			   "email".equals(dataType) ? insertEmail(context, rawId, iType, "") :
			   "org".equals(dataType) ? insertOrg(context, rawId, iType, "", "") :			   
			   "address".equals(dataType) ? insertAddress(context, rawId, iType, "", "", "", "") :
			   "im".equals(dataType) ? insertIm(context, rawId, iType, "") :
			   "Error: unknown type".getBytes();
	}
	
	/**
	 * Adds one field value to a raw contact, picking the helper and the argument position from
	 * "dataType". Kinds that have a type get -1, so the helper applies its default type. Each call
	 * inserts a new Data row, so sending "street" and then "city" for the same rawId yields two
	 * separate address rows, each with one part filled. updateContact changes fields of an
	 * existing row by its data id instead.
	 */
	public static byte[] insertContact(Context context, HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();		
		String rawId = RequestUtil.getParameter(query, "rawId");
		String value = RequestUtil.getParameter(query, "value");
		String dataType = RequestUtil.getParameter(query, "dataType");
		// "fname" and "lname" both create a complete structured-name row, with the other name part
		// stored as the empty string.
		return "fname".equals(dataType) ? insertStructuredName(context, rawId, value, "") :
			   "lname".equals(dataType) ? insertStructuredName(context, rawId, "", value) :
			   "phone".equals(dataType) ? insertPhone(context, rawId, -1, value) :
			   "email".equals(dataType) ? insertEmail(context, rawId, -1, value) :
			   "company".equals(dataType) ? insertOrg(context, rawId, -1, value, "") :
			   "title".equals(dataType) ? insertOrg(context, rawId, -1, "", value) :
			   "street".equals(dataType) ? insertAddress(context, rawId, -1, value, "", "", "") :
			   "city".equals(dataType) ? insertAddress(context, rawId, -1, "", value, "", "") :
			   "zip".equals(dataType) ? insertAddress(context, rawId, -1, "", "", "", value) :
			   "state".equals(dataType) ? insertAddress(context, rawId, -1, "", "", value, "") :
			   "nickname".equals(dataType) ? insertNickname(context, rawId, value) :
			   "note".equals(dataType) ? insertNote(context, rawId, value) : 
			   "im".equals(dataType) ? insertIm(context, rawId, -1, value) : 
			   "internetCall".equals(dataType) ? insertInternetCall(context, rawId, value) : 
			   "website".equals(dataType) ? insertWebsite(context, rawId, value) :
			   "Error: unknown type".getBytes();	
	}
		
	/**
	 * Inserts a structured-name row with the given and family names. An empty string is written as
	 * a value, not left out of the row.
	 */
	public static byte[] insertStructuredName(Context context, String rawId, String fname, String lname) {
		byte[] result = null;
		try {										
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				       .withValue(StructuredName.RAW_CONTACT_ID, rawId)
				       .withValue(StructuredName.GIVEN_NAME, fname)
				       .withValue(StructuredName.FAMILY_NAME, lname)
				       .build());			
			// The batch holds a single insert. Any exception from the provider call is caught and
			// becomes an "Error: " reply built from ErrorMessageUtil.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}		
		return result;
	}
	
	/**
	 * Inserts a phone row holding the number, a numeric type and a text label; type -1 means
	 * Phone.TYPE_HOME.
	 */
	public static byte[] insertPhone(Context context, String rawId, int type, String phoneNo) {
		byte[] result = null;
		if(type == -1)
			type = Phone.TYPE_HOME;
		try {										
			// The label is the localized name of the type, read from the platform resource that
			// Phone.getTypeLabelResource gives for it, and is stored in DATA3, the column
			// Phone.LABEL uses. It is resolved inside the try, so a resource lookup failure also
			// becomes an error reply.
			String label = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				       .withValue(Phone.RAW_CONTACT_ID, rawId)
				       .withValue(Phone.NUMBER, phoneNo)
				       .withValue(Phone.TYPE, type)
				       .withValue(ContactsContract.Data.DATA3, label)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return result;
	}
	
	/**
	 * Inserts an email row; type -1 means Email.TYPE_HOME. The address goes in Email.DATA, the
	 * column that holds the address.
	 */
	public static byte[] insertEmail(Context context, String rawId, int type, String address) {
		byte[] result = null;
		if(type == -1)
			type = Email.TYPE_HOME;
		try {
			// As for phones, the label is the localized name of the type, and Email.DATA3 is the
			// column Email.LABEL uses.
			String label = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(type));
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				       .withValue(Email.RAW_CONTACT_ID, rawId)
				       .withValue(Email.DATA, address)
				       .withValue(Email.TYPE, type)
				       .withValue(Email.DATA3, label)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}

		return result;
	}
	
	/**
	 * Inserts an organization row holding the company and the title; type -1 means
	 * Organization.TYPE_WORK. insertContact fills one of the two text fields and passes "" for the
	 * other, while insertLabel passes "" for both.
	 */
	public static byte[] insertOrg(Context context, String rawId, int type, String company, String title) {		
		byte[] result = null;
		if(type == -1)
			type = Organization.TYPE_WORK;
		try {										
			// The localized type name is stored in Organization.LABEL, resolved the same way as in
			// insertPhone.
			String label = context.getString(ContactsContract.CommonDataKinds.Organization.getTypeLabelResource(type));
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				       .withValue(Organization.RAW_CONTACT_ID, rawId)
				       .withValue(Organization.COMPANY, company)
				       .withValue(Organization.TITLE, title)
				       .withValue(Organization.TYPE, type)
				       .withValue(Organization.LABEL, label)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}	
		return result;
	}
	
	/**
	 * Inserts a SIP address row, which has no type or label column set here.
	 */
	public static byte[] insertInternetCall(Context context, String rawId, String internetCall) {
		byte[] result = null;
		try {				
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
				       .withValue(SipAddress.RAW_CONTACT_ID, rawId)
				       .withValue(SipAddress.SIP_ADDRESS, internetCall)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}		
		return result;
	}
	
	/**
	 * Inserts an IM row. The int argument is the protocol, not a type, and -1 means PROTOCOL_AIM.
	 * No label is written.
	 */
	public static byte[] insertIm(Context context, String rawId, int protocol, String account) {
		byte[] result = null;
		try {
			if(protocol == -1) {
				protocol = CommonDataKinds.Im.PROTOCOL_AIM;
			}
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
				       .withValue(CommonDataKinds.Im.RAW_CONTACT_ID, rawId)
				       .withValue(CommonDataKinds.Im.DATA, account)
				       .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}
		
		return result;		
	}
	
	/**
	 * Inserts a nickname row with only the name column set.
	 */
	public static byte[] insertNickname(Context context, String rawId, String nickname) {
		byte[] result = null;
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
				       .withValue(Nickname.RAW_CONTACT_ID, rawId)
				       .withValue(Nickname.NAME, nickname)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}		
		return result;		
	}
	
	/**
	 * Inserts a note row holding the note text.
	 */
	public static byte[] insertNote(Context context, String rawId, String note) {
		byte[] result = null;
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
				       .withValue(Note.RAW_CONTACT_ID, rawId)
				       .withValue(Note.NOTE, note)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}		
		return result;
	}
	
	/**
	 * Inserts a postal address row; type -1 means StructuredPostal.TYPE_WORK. Callers must pass
	 * the parts in the order street, city, state, zip, and the state is stored in REGION.
	 */
	public static byte[] insertAddress(Context context, String rawId, int type,
									   String street, String city, String state, String zip) {		
		byte[] result = null;
		if(type == -1)
			type = StructuredPostal.TYPE_WORK;
		try {										
			// The label is the localized name of the postal type and is written to
			// StructuredPostal.LABEL.
			String label = context.getString(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(type));
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
				       .withValue(StructuredPostal.RAW_CONTACT_ID, rawId)
				       .withValue(StructuredPostal.STREET, street)
				       .withValue(StructuredPostal.REGION, state)
				       .withValue(StructuredPostal.CITY, city)
				       .withValue(StructuredPostal.POSTCODE, zip)
				       .withValue(StructuredPostal.TYPE, type)
				       .withValue(StructuredPostal.LABEL, label)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}			
		return result;
	}
	
	/**
	 * Inserts a website row holding the URL.
	 */
	public static byte[] insertWebsite(Context context, String rawId, String url) {
		byte[] result = null;
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				       .withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
				       .withValue(Website.RAW_CONTACT_ID, rawId)
				       .withValue(Website.URL, url)
				       .build());			
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);				
			result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}			
		return result;
	}
	
	/**
	 * Deletes a single Data row, such as one phone number, by its "id"; the raw contact and its
	 * other rows are not touched. The id goes through the same Integer.parseInt check as in
	 * deleteContact, so a missing or non-numeric id gets "Error: invalid raw id".
	 */
	public static byte[] deleteContactData(Context context, HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		try{
			Integer.parseInt(id);
		}catch(Exception e) {
			 return "Error: invalid raw id".getBytes();
		}		
		
		byte[] result = null;
		try {
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   // No MIME type is added to the selection, so a row of any kind with that id is removed.
		   // The reply is Result.TRUE even when no row matched.
		   ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				       		   .withSelection(Data._ID + "=?", 
				       				   		  new String[]{id})
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 
		return result;
	}
	
	/**
	 * Changes one field of an existing Data row, chosen by "dataType"; "id" is the Data row id,
	 * not the raw contact id. Unlike the delete actions, the id is not parsed here and reaches the
	 * provider only as a bound selection argument. An unknown dataType gets "Error: unknown type".
	 */
	public static byte[] updateContact(Context context, HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		String value = RequestUtil.getParameter(query, "value");
		String dataType = RequestUtil.getParameter(query, "dataType");
		// Each helper below matches both the row id and that kind's MIME type. An id belonging to
		// a row of another kind therefore updates nothing, yet still returns Result.TRUE, because
		// the affected-row count is never read.
		return "fname".equals(dataType) ? updateFirstName(context, id, value) :
			   "lname".equals(dataType) ? updateLastName(context, id, value) :
			   "email".equals(dataType) ? updateEmail(context, id, value) :			  			   
			   "phone".equals(dataType) ? updatePhone(context, id, value) :	
			   "company".equals(dataType) ? updateCompany(context, id, value) :	
			   "title".equals(dataType) ? updateTitle(context, id, value) :	
			   "street".equals(dataType) ? updateStreet(context, id, value) :
			   "city".equals(dataType) ? updateCity(context, id, value) :
			   "zip".equals(dataType) ? updateZip(context, id, value) :
			   "state".equals(dataType) ? updateState(context, id, value) :
			   "nickname".equals(dataType) ? updateNickname(context, id, value) :
			   "note".equals(dataType) ? updateNote(context, id, value) : 
			   "im".equals(dataType) ? updateIm(context, id, value) : 
			   "internetCall".equals(dataType) ? updateInternetCall(context, id, value) : 
			   "website".equals(dataType) ? updateWebsite(context, id, value) :
			   "Error: unknown type".getBytes();
	}	
		
	/**
	 * Changes the type of an existing row. For "im" it sets the protocol. For the other kinds it
	 * writes DATA2, the type column of phone, email, organization and postal rows, together with
	 * DATA3, the localized label for that type. For example, dataType "phone" with type 2 stores 2
	 * and the label the platform gives for phone type 2.
	 */
	public static byte[] updateLabel(Context context, HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		String id = RequestUtil.getParameter(query, "id");
		String type = RequestUtil.getParameter(query, "type");	
		String dataType = RequestUtil.getParameter(query, "dataType");
		int iType = -1;
	    String label = "";
	    byte[] result = null;
	    try {
	    	// A non-integer or missing "type" is refused before any label lookup or provider call.
	    	iType = Integer.parseInt(type);
		}catch(NumberFormatException e) {
			return "Error: invalid type".getBytes();
		}				
		if("im".equals(dataType)) {			
			result = updateImLabel(context, id, iType);
		}else {
			// Any other dataType is refused, so the DATA2 and DATA3 of another kind of row, such as
			// a name, are never overwritten.
			if("phone".equals(dataType))
				label = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(iType));
			else if("email".equals(dataType))
				label = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(iType));
			else if("org".equals(dataType))
				label = context.getString(ContactsContract.CommonDataKinds.Organization.getTypeLabelResource(iType));
			else if("address".equals(dataType))
				label = context.getString(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(iType));
			else if("phone".equals(dataType))
				label = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(iType));
			else
				return "Error: unknown type".getBytes();
			// The selection here uses only the row id, unlike the single-field updates, so the
			// target row's MIME type is not checked by this update.
			try {	
			   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
			   ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					       		   .withSelection(Data._ID + "=?", 
					       				   		  new String[]{id})
					       		   .withValue(Data.DATA2, iType)
					       		   .withValue(Data.DATA3, label)
					       		   .build());
			   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			  	   result = Result.TRUE;
			}catch(Exception e) {
				result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		    }
	    }
		
		return result;
	}	
	
	/*This function should ONLY be used for updating an Instant Message data id*/
	public static byte[] updateImLabel(Context context, String id, int protocol) {
		// Writes the given number into CommonDataKinds.Im.PROTOCOL of the Data row with that id.
		// No type or label column is touched, and the selection matches on the id alone.
		byte[] result = null;    
	    try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				       		   .withSelection(Data._ID + "=?", 
				       				   		  new String[]{id})
				       		   .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    }
		return result;
	}
	
	/**
	 * Sets the given name of a structured-name row; StructuredName.DATA2 is the GIVEN_NAME column,
	 * and the family name is left as it was.
	 */
	public static byte[] updateFirstName(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   // Both the row id and the MIME type are bound as "?" arguments, so the values never
		   // become part of the selection text.
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredName.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredName.DATA2, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    }
		return result;
	}	
	
	/**
	 * Sets the family name; StructuredName.DATA3 is the FAMILY_NAME column.
	 */
	public static byte[] updateLastName(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredName.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredName.DATA3, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 
		return result;
	}
	
	/**
	 * Replaces the number; Phone.DATA1 is the NUMBER column, and the type and label stay
	 * unchanged.
	 */
	public static byte[] updatePhone(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Phone.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.Phone.DATA1, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 
		return result;
	}
	
	/**
	 * Replaces the address; Email.DATA1 is the address column.
	 */
	public static byte[] updateEmail(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Email.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.Email.DATA1, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces only the street; StructuredPostal.DATA4 is the STREET column, and the other address
	 * parts are kept.
	 */
	public static byte[] updateStreet(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA4, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces only the city; StructuredPostal.DATA7 is the CITY column.
	 */
	public static byte[] updateCity(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA7, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the state; StructuredPostal.DATA8 is REGION, the same column insertAddress uses for
	 * the state.
	 */
	public static byte[] updateState(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA8, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the postal code; StructuredPostal.DATA9 is the POSTCODE column.
	 */
	public static byte[] updateZip(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.DATA9, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the company; Organization.DATA1 is the COMPANY column, and the title is kept.
	 */
	public static byte[] updateCompany(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Organization.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.Organization.DATA1, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the job title; Organization.DATA4 is the TITLE column.
	 */
	public static byte[] updateTitle(Context context, String id, String value) {
		byte[] result = null;	
		try {	
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Organization.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.Organization.DATA4, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the SIP address; SipAddress.DATA1 is the SIP_ADDRESS column.
	 */
	public static byte[] updateInternetCall(Context context, String id, String value) {
		byte[] result = null;	
		try {			
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.SipAddress.MIMETYPE+"=?", 
				       				   		  new String[]{id, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE})
				       		   .withValue(ContactsContract.CommonDataKinds.SipAddress.DATA1, value)
				       		   .build());
		   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  	   result = Result.TRUE;
		}catch(Exception e) {
			result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 		
		return result;
	}
	
	/**
	 * Replaces the nickname; Nickname.DATA1 is the NAME column.
	 */
	public static byte[] updateNickname(Context context, String id, String value) {
		byte[] result = null;			
	    try {	
	   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
	   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
			       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Nickname.MIMETYPE+"=?", 
			       				   		  new String[]{id, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE})
			       		   .withValue(ContactsContract.CommonDataKinds.Nickname.DATA1, value)
			       		   .build());
	   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	  	   result = Result.TRUE;
	}catch(Exception e) {
		result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 
		return result;
	}
	
	/**
	 * Replaces the note text in Note.NOTE.
	 */
	public static byte[] updateNote(Context context, String id, String value) {
		byte[] result = null;	
	    try {	
	   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
	   ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
			       		   .withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Note.MIMETYPE+"=?", 
			       				   		  new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE})
			       		   .withValue(ContactsContract.CommonDataKinds.Note.NOTE, value)
			       		   .build());
	   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	  	   result = Result.TRUE;
	}catch(Exception e) {
		result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 			
		return result;
	}
	
	/**
	 * Replaces the URL; Website.DATA1 is the URL column.
	 */
	public static byte[] updateWebsite(Context context, String id, String value) {
		byte[] result = null;	
	    try {	
	    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
	    	ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
			       		   			.withSelection(ContactsContract.Data._ID + "=? and "+ ContactsContract.CommonDataKinds.Website.MIMETYPE+"=?", 
			       				   		  new String[]{id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE})
			       		   			.withValue(ContactsContract.CommonDataKinds.Website.DATA1, value)
			       		   			.build());
	   	   context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	  	   result = Result.TRUE;
	}catch(Exception e) {
		result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 			
		return result;
	}
	
	/**
	 * Replaces the IM account handle in Im.DATA1 while keeping the protocol, which updateLabel
	 * with dataType "im" changes instead.
	 */
	public static byte[] updateIm(Context context, String id, String value) {
		byte[] result = null;	
	    try {	
	    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
	    	ops.add(ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
	    			       		   		  .withSelection(ContactsContract.Data._ID + "=? and "+ CommonDataKinds.Im.MIMETYPE+"=?",
	    			       		   		  			 new String[]{id, CommonDataKinds.Im.CONTENT_ITEM_TYPE})
	    			       		   		  .withValue(CommonDataKinds.Im.DATA1, value)
	    			       		   		  .build());
	    	context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	    	result = Result.TRUE;
	    }catch(Exception e) {
	    	result = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
	    } 			
	    return result;
	}
}
