/*
 * Exposes the device's contacts provider to HTTP handlers that each read a query parameter from an
 * HttpExchange and answer with bytes: JSON, plain text lines, or a PNG written straight to the
 * response. getContacts lists the account groups as folders at the root, or the members of one
 * group, which getContactsByGroupId builds from group-membership rows. It takes names from the
 * ContactActions16.CONTACTS_IDMAP cache and falls back to getContactDetailByRawId.
 * getMobilesByGroupId turns a group into a raw-id list and passes it to getMobilesByIds. Most
 * failures come back as text starting with "Error: "; the photo handlers send HTTP status codes
 * instead.
 */
package net.galletor.httpserver.actions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.RequestUtil;
import net.galletor.httpserver.model.ContactDetail;
import net.galletor.httpserver.model.ContactFolder;
import net.galletor.httpserver.model.ContactGroup;
import net.galletor.httpserver.model.Mobile;
import net.galletor.httpserver.util.ImageUtil;
import net.galletor.rmcommon.ErrorMessageUtil;

/**
 * Holds no state; every method is static and queries the content resolver afresh.
 */
public class ContactActions
{
	//get contacts action: params: id
	public static byte[] getContacts(Context con, HttpExchange exchange) 
			{
		String param_id = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "id");

		ArrayList<ContactFolder> items = new ArrayList<ContactFolder>();
		if (param_id==null || param_id.equals("/"))
		{
			ArrayList<ContactGroup> groups = ContactActions.getGroups(con);
			for (ContactGroup r : groups)
			{
				// Groups whose deleted flag is 1 are dropped here, because getGroups returns them
				// all.
				if (r.deleted!=1) {
					//Skip deleted groups
					ContactFolder item = new ContactFolder();
					item.id = r.id;
					item.hasChildren = true;
					item.isSystem = r.systemId!=null;
					if (item.isSystem) {
						// For example, system id "Contacts" on account "acct" gives the display
						// name "Contacts <acct>", while rawName keeps just "Contacts".
						item.name = r.systemId + " <"+r.accountName+">";
						item.rawName = r.systemId;
					}
					else {
						item.rawName = r.title == null ? "" : r.title;
						item.name = item.rawName + " <"+r.accountName+">";
					}
					// A group with this exact title is flagged as system even without a system id,
					// but its name stays built from the title.
					if ("Starred in Android".equals(r.title))
						item.isSystem = true;
					item.accountName = r.accountName;
					items.add(item);
				}
			}
		}
		else {
			items = getContactsByGroupId(con, param_id);
		}

		// Sorted by ContactFolder's natural order, so the group listing and the member listing
		// come out in the same ordering.
		Collections.sort(items);

		return ContactFolder.toJSON(items).getBytes();
	}

	//Get contact detail action - params: contact raw id
	public static byte[] getContactDetail(Context con, HttpExchange exchange)
	{
		String param_id = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "id");

		byte[] ret = null;
		try {
			ContactDetail contactDetail = getContactDetailByRawId(con, param_id);
			if (contactDetail!=null)
				ret = contactDetail.toJSON().getBytes();
			else
				ret = ("Error: can't find this contact on phone side now, "
						+ "please refresh contact window and try again.").getBytes();
		}
		catch (Exception e)
		{
			ret = ("Error: "+ErrorMessageUtil.getErrorMessage(e)).getBytes();
		}

		return ret;
	}

	/**
	 * Reads every Data row of one raw contact and folds them into a single ContactDetail by MIME
	 * type. Name, SIP, nickname and note are single fields, so a later row of that kind overwrites
	 * an earlier one. Phones, emails, organisations, IMs, addresses and websites are appended to
	 * lists. Rows of any other MIME type are ignored. Each stored row id lets the caller refer
	 * back to the exact data row.
	 */
	public static ContactDetail getContactDetailByRawId(Context con, String id)
			throws Exception
	{
		ContentResolver cr = con.getContentResolver();

		String[] CONTACT_DATA_PROJECTION = new String[] {
				Data._ID,Data.MIMETYPE,Data.DATA1,Data.DATA2,
				Data.DATA3,Data.DATA4,Data.DATA5,Data.DATA6,
				Data.DATA7,Data.DATA8,Data.DATA9
		};

		String selection = "raw_contact_id=?";
		Cursor cursor = 
			cr.query(
				Data.CONTENT_URI,//Uri uri,
				CONTACT_DATA_PROJECTION,//String[] projection,
				selection,//String selection,
				new String[] { String.valueOf(id) },//String[] selectionArgs, 
				null//String sortOrder
		);
		
		// The only path that returns null, which getContactDetail reports as the contact not being
		// found.
		if(cursor == null)
			return null;
		
		int iId = cursor.getColumnIndex(Data._ID);
		int iMime = cursor.getColumnIndex(Data.MIMETYPE);
		int iDATA1 = cursor.getColumnIndex(Data.DATA1);
		int iDATA2 = cursor.getColumnIndex(Data.DATA2);
		int iDATA3 = cursor.getColumnIndex(Data.DATA3);
		int iDATA4 = cursor.getColumnIndex(Data.DATA4);
		int iDATA5 = cursor.getColumnIndex(Data.DATA5);
		int iDATA7 = cursor.getColumnIndex(Data.DATA7);
		int iDATA8 = cursor.getColumnIndex(Data.DATA8);
		int iDATA9 = cursor.getColumnIndex(Data.DATA9);

		ContactDetail ret = new ContactDetail();
		ret.rawId = id;

		if(cursor.moveToFirst())
		{
			while(!cursor.isAfterLast())
			{
				String mime = cursor.getString(iMime);
				if (mime.equals(StructuredName.CONTENT_ITEM_TYPE))//name
				{
					ret.structureId = cursor.getString(iId);
					// For structured names DATA2 is the given name and DATA3 the family name.
					ret.firstName = cursor.getString(iDATA2);
					ret.lastName = cursor.getString(iDATA3);
				}
				else if (mime.equals(Phone.CONTENT_ITEM_TYPE))//phone number
				{
					ContactDetail.PhoneNumber num = new ContactDetail.PhoneNumber();
					num.id = cursor.getString(iId);
					num.phoneNo = cursor.getString(iDATA1);
					num.type = cursor.getInt(iDATA2);
					// getTypeLabel returns the custom label from DATA3 when the type is the custom
					// type, and otherwise the localized name of the built-in type.
					num.label = Phone.getTypeLabel(
							con.getResources(),
							num.type, 
							cursor.getString(iDATA3)
						).toString();
					ret.phoneNumbers.add(num);
				}
				else if (mime.equals(Email.CONTENT_ITEM_TYPE))//email
				{
					ContactDetail.Email email = new ContactDetail.Email();
					email.id = cursor.getString(iId);
					email.address = cursor.getString(iDATA1);
					email.type = cursor.getInt(iDATA2);
					email.label = Email.getTypeLabel(
							con.getResources(), 
							email.type, 
							cursor.getString(iDATA3)).toString();
					ret.emails.add(email);
				}
				else if (mime.equals(Organization.CONTENT_ITEM_TYPE))//org
				{
					ContactDetail.ORG org = new ContactDetail.ORG();
					org.id = cursor.getString(iId);
					org.company = cursor.getString(iDATA1);
					org.type = cursor.getInt(iDATA2);
					// For organisations DATA1 is the company and DATA4 the job title.
					org.title = cursor.getString(iDATA4);
					org.label = Organization.getTypeLabel(
							con.getResources(),
							org.type, 
							cursor.getString(iDATA3)).toString();
					ret.orgs.add(org);
				}
				else if (mime.equals(SipAddress.CONTENT_ITEM_TYPE))//sip
				{
					ret.internetCallId = cursor.getString(iId); 
					ret.internetCall = cursor.getString(iDATA1);
				}
				else if (mime.equals(Im.CONTENT_ITEM_TYPE))//im
				{
					ContactDetail.IM im = new ContactDetail.IM();
					im.id = cursor.getString(iId);
					im.account = cursor.getString(iDATA1);
					// The IM protocol lives in DATA5, and getProtocolLabelResource maps it to a
					// string resource id that is resolved here.
					im.protocol = cursor.getInt(iDATA5);
					im.protocolLabel = con.getString(
							Im.getProtocolLabelResource(im.protocol));
					ret.IMs.add(im);
				}
				else if (mime.equals(Nickname.CONTENT_ITEM_TYPE))//nickname
				{
					ret.nicknameId = cursor.getString(iId);
					ret.nickname = cursor.getString(iDATA1);
				}
				else if (mime.equals(Note.CONTENT_ITEM_TYPE))//note
				{
					ret.notesId = cursor.getString(iId);
					ret.notes = cursor.getString(iDATA1);
				}
				else if (mime.equals(StructuredPostal.CONTENT_ITEM_TYPE))//address
				{
					ContactDetail.Address addr = new ContactDetail.Address();
					addr.id = cursor.getString(iId);

					// For postal rows DATA4 is the street, DATA7 the city, DATA8 the region and
					// DATA9 the postcode.
					addr.street = cursor.getString(iDATA4);
					addr.city = cursor.getString(iDATA7);
					addr.state = cursor.getString(iDATA8);
					addr.zip = cursor.getString(iDATA9);

					addr.type = cursor.getInt(iDATA2);
					addr.label = Email.getTypeLabel(
							con.getResources(), 
							addr.type, 
							cursor.getString(iDATA3)).toString();

					ret.addresses.add(addr);
				}
				else if (mime.equals(Website.CONTENT_ITEM_TYPE))//web
				{
					ContactDetail.Website web = new ContactDetail.Website();
					web.id = cursor.getString(iId);
					web.url = cursor.getString(iDATA1);
					ret.websites.add(web);
				}

				// The cursor advances at the end of every branch, so the loop stops once it moves
				// past the last row.
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return ret;
	}

	public static void loadPhoneNumbersByContactId(Context con, String id
			) throws IOException
	{
	}
	
	//Get contact photo icon
	public static void getPhotoById(Context con, HttpExchange exchange)
			throws IOException
	{
		//get id parameter from url query
		String id = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "id");

		getPhotoById(con, exchange, id, false);
	}
	
	//get the original contact photo
	public static void getLargePhotoById(Context con, HttpExchange exchange)
			throws IOException
	{
		//get id parameter from url query
		String id = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "id");

		getPhotoById(con, exchange, id, true);
	}
	
	/**
	 * Reads the DATA15 blob of the Data row with this _ID. If the provider gives no cursor, the
	 * row is missing, or the bytes do not decode, it sends 404 with no body; otherwise it sends
	 * 200 with a PNG. The large flag chooses plain decoding or ImageUtil's icon conversion.
	 */
	public static void getPhotoById(Context con, HttpExchange exchange,
			String id, boolean large) throws IOException
	{
		ContentResolver cr = con.getContentResolver();
		
		String PHOTO_PROJECTION[] = new String[] {
			Data.DATA15
		};
		
		String selection = Data._ID + "=?";
		Cursor cursor = cr.query(
			Data.CONTENT_URI,//Uri uri,
			PHOTO_PROJECTION,//String[] projection,
			selection,//String selection,
			new String[] { String.valueOf(id) },//String[] selectionArgs,
			null//String sortOrder
		);
		
		Bitmap bitmap;
		if(cursor == null){
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);
			return;
		}
		OutputStream rp = exchange.getResponseBody();
		
		if(cursor.moveToFirst())
		{
			byte[] data =
				cursor.getBlob(cursor.getColumnIndex(Data.DATA15));
			// The cursor is closed as soon as the blob is copied out, before any decoding work.
			cursor.close();
			// A row without a blob decodes to no bitmap, like an undecodable one.
			ByteArrayInputStream is = new ByteArrayInputStream(data == null ? new byte[0] : data);
			bitmap = large ? 
					BitmapFactory.decodeStream(is) :
					ImageUtil.createContactPhotoIcon(con, is);
					
			if (bitmap == null) {
				exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);
				rp.close();
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
		
			// Android ignores the quality argument for PNG because the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, rp);
			rp.close();
		}
		else {
			cursor.close();
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);
		}
	}
	
	/**
	 * Queries group-membership rows for one group; each row yields one folder entry. Its id is the
	 * aggregate contact id and its rawId the raw contact id. Display data comes from the int-keyed
	 * CONTACTS_IDMAP cache when present.
	 */
	public static ArrayList<ContactFolder> getContactsByGroupId(Context con, String group)
	{
		ArrayList<ContactFolder> items = new ArrayList<ContactFolder>();
		
		ContentResolver cr = con.getContentResolver();

		String[] PROJECTION = new String[] {
				Data.RAW_CONTACT_ID,Data.CONTACT_ID
		};

		// The MIME type is a constant written into the SQL; only the group id is bound as an
		// argument.
		String selection = Data.MIMETYPE
		+ "='" + GroupMembership.CONTENT_ITEM_TYPE + "'" +
		" AND "+ GroupMembership.GROUP_ROW_ID + "=?";

		Cursor cursor = cr.query(
			Data.CONTENT_URI,//Uri uri,
			PROJECTION,//String[] projection,
			selection,//String selection,
			new String[] { String.valueOf(group) },//String[] selectionArgs,
			null//String sortOrder
		);

		if(cursor != null)
		{
			int rawIndex = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
			int cidIndex = cursor.getColumnIndex(Data.CONTACT_ID);

			if(cursor.moveToFirst())
			{
				while(!cursor.isAfterLast())
				{
					ContactFolder item = new ContactFolder();
					
					String raw = cursor.getString(rawIndex);
					int iraw = Integer.parseInt(raw);
					
					Mobile m = ContactActions16.CONTACTS_IDMAP.get(iraw);
					if(m==null) {//not in the cached mobile map, load the detail instead
						try
						{
							ContactDetail detail = getContactDetailByRawId(con, raw);
							item.index = 0;
							// Built from the structured name, e.g. first "Ann" with no last name
							// gives "Ann " and both missing gives " ".
							item.name = (detail.firstName == null ? "" : detail.firstName) + " "+ (detail.lastName == null ? "" : detail.lastName);
							item.rawName = item.name;
							item.photoId = null;
						}
						catch (Exception e)
						{
							Log.e("RWD", "get contact detail by rawid failed: "+raw);
							// Advancing before continue is required; without it the loop would
							// re-read the same failing row forever. The member is left out of the
							// result.
							cursor.moveToNext();
							continue;
						}
						// Logged even though the fallback succeeded; the item is still added
						// below.
						Log.e("RWD", "Can't find raw contact id: "+raw);
					}
					else
					{
						item.index = m.index;
						item.name = m.name;
						item.rawName = m.name;
						item.photoId = m.photoId;
					}
					item.rawId = raw;
					item.id = cursor.getString(cidIndex);
					item.hasChildren = false;
					
					items.add(item);
					
					cursor.moveToNext();
				}
			}
			
			cursor.close();
			Collections.sort(items);
		}
		return items;
	}

	/**
	 * Returns every group of every account, including deleted ones, in ascending title order.
	 * Account type is projected but not read into the result.
	 */
	public static ArrayList<ContactGroup> getGroups(Context con)
	{
		ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
		ContentResolver cr = con.getContentResolver();

		String[] GROUPS_PROJECTION = new String[] {
				Groups._ID, Groups.TITLE, Groups.SYSTEM_ID,
				Groups.DELETED, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE
		};

		Cursor groupc = cr.query(Groups.CONTENT_URI, //Uri uri
				GROUPS_PROJECTION,//String[] projection
				null,//String selection
				null,//String[] selectionArgs
				Groups.TITLE + " asc"//String sortOrder
		);

		if(groupc != null)
		{
			int iTitle = groupc.getColumnIndex(Groups.TITLE);
			int iSysId = groupc.getColumnIndex(Groups.SYSTEM_ID);
			int iDel = groupc.getColumnIndex(Groups.DELETED);
			int iGId = groupc.getColumnIndex(Groups._ID);
			int iaccountName = groupc.getColumnIndex(			
					Groups.ACCOUNT_NAME);
			if (groupc.moveToFirst())
			{
				while(!groupc.isAfterLast())
				{
					ContactGroup group = new ContactGroup();
					
					group.id = groupc.getString(iGId);
					group.title = groupc.getString(iTitle);
					group.systemId = groupc.getString(iSysId);
					group.deleted = groupc.getInt(iDel);
					group.accountName = groupc.getString(iaccountName);

					groups.add(group);
					groupc.moveToNext();
				}
			}
			groupc.close();
		}
		return groups;
	}
	
	/**
	 * Among the groups of one account name and type, returns the id of the first in title order
	 * whose system id starts with "Contacts". It returns null when none match or no cursor comes
	 * back. Null arguments become the text "null" and match nothing.
	 */
	public static String getDefaultGroupId(Context con, String accountName,
			String accountType)
	{
		String defGroupId = null;
		ContentResolver cr = con.getContentResolver();

		String[] GROUPS_PROJECTION = new String[] {
				Groups._ID, Groups.TITLE, Groups.SYSTEM_ID
		};
		
		String where = Groups.ACCOUNT_NAME+"=?" +
						" AND " + Groups.ACCOUNT_TYPE + "=?";

		Cursor groupc = cr.query(Groups.CONTENT_URI, //Uri uri
				GROUPS_PROJECTION,//String[] projection
				where,//String selection
				new String[] { String.valueOf(accountName),
						String.valueOf(accountType) },//String[] selectionArgs
				Groups.TITLE + " asc"//String sortOrder
		);
		
		if(groupc != null)
		{
			int iTitle = groupc.getColumnIndex(Groups.TITLE);
			int iSysId = groupc.getColumnIndex(Groups.SYSTEM_ID);
			int iGId = groupc.getColumnIndex(Groups._ID);
			if (groupc.moveToFirst())
			{
				// One ContactGroup is reused as scratch for each row; only its id escapes, through
				// defGroupId.
				ContactGroup group = new ContactGroup();
				while(!groupc.isAfterLast())
				{
					group.id = groupc.getString(iGId);
					group.title = groupc.getString(iTitle);
					group.systemId = groupc.getString(iSysId);
					if (group.systemId != null && 
							group.systemId.startsWith("Contacts"))
					{
						defGroupId  = group.id;
						break;
					}
					groupc.moveToNext();
				}
			}
			groupc.close();
		}
		return defGroupId;
	}
	
	//make a call Action, params: phoneNo
	public static byte[] makeCall(Context con, HttpExchange exchange)
	{
		String phoneNo = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "phoneNo");
		
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.setData(Uri.parse("tel:"+phoneNo));
			con.startActivity(callIntent);
		}
		catch (Exception e)
		{
			String msg = ErrorMessageUtil.getErrorMessage(e);
			return ("Error: "+msg).getBytes();
		}
		return "true".getBytes();
	}
	
	//get all account names and types, one per line
	public static byte[] getAccounts(Context con, HttpExchange exchange)
	{
		AccountManager am = AccountManager.get(con);
		Account[] accounts = am.getAccounts();
		StringBuilder sb = new StringBuilder();
		for(Account account : accounts) {
			sb.append(account.name).append(" (").append(account.type).append(")").append("\r\n");
		}
		return sb.toString().getBytes();
	}

	//get all mobiles by specified group id
	public static byte[] getMobilesByGroupId(Context con, HttpExchange exchange)
	{
		String param_id = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "id");
		
		ArrayList<ContactFolder> folders = ContactActions.getContactsByGroupId(con, param_id);
		StringBuilder ids = new StringBuilder("");
		for(ContactFolder f : folders)
		{
			ids.append(f.rawId).append(";");
		}
		return getMobilesByIds(con, ids.toString());
	}
	
	//get all mobiles by multiple ids
	public static byte[] getMobilesByIds(Context con, HttpExchange exchange)
	{
		String ids = RequestUtil.getParameter(
				exchange.getRequestURI().getRawQuery(), "ids");
		
		return getMobilesByIds(con, ids == null ? "" : ids);
	}
	
	/**
	 * Builds an OR filter over raw contact ids. For example "12;15;" becomes raw_contact_id='12'
	 * OR raw_contact_id='15' after the trailing " OR " (four characters) is cut. Each id is quoted
	 * with sqlEscapeString, and empty pieces from ";;" are skipped.
	 */
	public static byte[] getMobilesByIds(Context con, String idsLst)
	{
		String[] ids = idsLst.split(";");
		StringBuilder where = new StringBuilder("");
		for(String id : ids)
		{
			if(id.length()>0)
			where.append(Data.RAW_CONTACT_ID+"="+DatabaseUtils.sqlEscapeString(id)).append(" OR ");
		}
		int l = where.length();
		if(l > 0)
			where.delete(l-4, l);
		else {
			// Reached when no non-empty id remains, including an empty or missing ids parameter.
			return ("Error: no mobile numbers found!").getBytes();
		}
		
		StringBuilder receivers = new StringBuilder("");
		try
		{
			String[] PEOPLE_PROJECTION = new String[] {
					Phone.DISPLAY_NAME, Phone.NUMBER,
					Phone.TYPE
			};
				
			Cursor phone = con.getContentResolver().query(
				Phone.CONTENT_URI,//Uri uri,
				PEOPLE_PROJECTION,//String[] projection,
				where.toString(),//String selection,
				null,//String[] selectionArgs,
				Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"//String sortOrder
			);
			
			// Rows come back ordered by display name under localized collation; only mobile-type
			// numbers are kept.
			if(phone.moveToFirst())
			{
				final int contactNumberColumnIndex =
					phone.getColumnIndex(Phone.NUMBER);
				final int contactDisplayNameColumnIndex =
					phone.getColumnIndex(Phone.DISPLAY_NAME);
				final int contactPhoneTypeIndex =
					phone.getColumnIndex(Phone.TYPE);

				while(!phone.isAfterLast())
				{
					int type = phone.getInt(contactPhoneTypeIndex);
					if(type == Phone.TYPE_MOBILE)
					{
						String name = phone.getString(contactDisplayNameColumnIndex);

						// Keeps one number per display name, the first mobile row in cursor order.
						// The CRLF prefix and " <" suffix anchor the match to a whole name. For
						// example, with receivers "Joan <1>\r\n", the name "Jo" searches for
						// "\r\nJo <", finds nothing, and is added.
						if(("\r\n" + receivers).indexOf("\r\n" + name + " <") == -1)
							receivers.append(name).append(" <").append(
									phone.getString(contactNumberColumnIndex)
								).append(">\r\n");
					}
					phone.moveToNext();
				}
			}
			phone.close();
		}
		catch (Exception e)
		{
			String msg = ErrorMessageUtil.getErrorMessage(e);
			return ("Error: "+msg).getBytes();
		}

		// One "name <number>" line per person, each ending in CRLF; an empty body means no mobile
		// numbers matched.
		return receivers.toString().getBytes();
	}
}
