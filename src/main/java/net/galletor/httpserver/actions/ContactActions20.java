/*
 * Loads the contact phone index through the ContactsContract API into ContactActions16's shared
 * static maps, so the lookups there work the same after either loader. loadAllContacts first
 * collects the contact ids of raw contacts that are not deleted into IDS.
 * queryAllPhoneNumbersForContact then reads every phone data row and keeps only the rows whose
 * contact id is in IDS, and IDS is emptied afterwards. getLabels separately builds a text object
 * that lists the type codes and localized labels for the phone, email, postal address,
 * organization and IM kinds.
 */
package net.galletor.httpserver.actions;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;

import java.util.ArrayList;

import net.galletor.httpserver.HttpExchange;
import net.galletor.httpserver.model.ContactDetail.Label;
import net.galletor.httpserver.model.Mobile;
import net.galletor.httpserver.util.ContactUtil;

public class ContactActions20 {

	/**
	 * Contact ids of raw contacts that are not marked deleted. It is filled only during
	 * loadAllContacts and read by queryAllPhoneNumbersForContact; a contact with several raw
	 * contacts appears more than once.
	 */
	private static ArrayList<Integer> IDS = new ArrayList<Integer>();

	/**
	 * The shared maps are cleared up front, so a null raw-contact cursor leaves the index empty
	 * instead of keeping the previous one.
	 */
	public static void loadAllContacts(Context context) {
		ContactActions16.CONTACTS.clear();
		ContactActions16.CLEAN_NUMBERS.clear();
		ContactActions16.CONTACTS_IDMAP.clear();
		IDS.clear();
		
		Log.v("RWD", "Load all contacts for 2.0+");
		String[] projection = { ContactsContract.RawContacts.CONTACT_ID, 
				ContactsContract.RawContacts.ACCOUNT_NAME, 
				ContactsContract.RawContacts.ACCOUNT_TYPE, 
				ContactsContract.RawContacts.DELETED };
		Cursor contactCursor = context.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, projection, null,
				null, null);

		// collect the ids of all contacts that are not deleted
		if (contactCursor != null) {
			int idIdx = contactCursor
					.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);

			int deletedIdx = contactCursor
					.getColumnIndex(ContactsContract.RawContacts.DELETED);

			int id, deleted;
			boolean isDeleted;
			if (contactCursor.moveToFirst()) {
				while (!contactCursor.isAfterLast()) {
					// contact id
					id = contactCursor.getInt(idIdx);

					deleted = contactCursor.getInt(deletedIdx);
					// Only a DELETED value of 1 excludes a raw contact; any other value keeps it.
					isDeleted = deleted == 1;

					if (!isDeleted) {
						IDS.add(id);
					}
					contactCursor.moveToNext();
				}
			}
			contactCursor.close();
			
			// Must run while IDS is filled. Because IDS is cleared right after, a later direct
			// call sees an empty IDS and adds nothing.
			queryAllPhoneNumbersForContact(context);
			IDS.clear();
		}
	}

	/**
	 * Loads the phone numbers of all contacts collected in IDS.
	 */
	public static void queryAllPhoneNumbersForContact(Context context) {
		// Does not clear the shared maps itself and relies on loadAllContacts having done so; rows
		// come sorted by display name.
		String[] projection = { // The columns to return for each row
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE, };

		Cursor cursorPhoneNumber = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");

		Mobile contact;
		// Numbering starts at 1 here, whereas the legacy loader starts at 0.
		int count = 1;

		if (cursorPhoneNumber.moveToFirst()) {
			int rawIDColumnIndex = cursorPhoneNumber
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);

			int contactIDColumnIndex = cursorPhoneNumber
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

			int contactNumberColumnIndex = cursorPhoneNumber
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			int contactDisplayNameColumnIndex = cursorPhoneNumber
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

			int contactPhotoColumnIndex = cursorPhoneNumber
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);

			int contactID, contactRawId;

			String number;
			// Every branch that continues must call moveToNext itself, otherwise the loop would
			// read the same row forever.
			while (!cursorPhoneNumber.isAfterLast()) {
				//personId
				contactRawId = cursorPhoneNumber.getInt(rawIDColumnIndex);
				
				contactID = cursorPhoneNumber.getInt(contactIDColumnIndex);
				// IDS.contains is a linear scan, so this filter costs rows times ids comparisons.
				// It drops numbers of contacts whose raw contacts are all deleted.
				if (!IDS.contains(contactID)) {
					cursorPhoneNumber.moveToNext();
					continue;
				}
				
				contact = new Mobile();

				
				// index is assigned before the null-phone check, so skipped rows leave gaps in the
				// numbering.
				contact.index = count++;
				// personId holds the raw contact id, so CONTACTS_IDMAP is keyed by raw contact,
				// and a raw contact with several numbers keeps the last row read.
				contact.personId = contactRawId;
				
				contact.phone = cursorPhoneNumber
						.getString(contactNumberColumnIndex);
				contact.photoId = cursorPhoneNumber.getString(contactPhotoColumnIndex);
				if (contact.phone == null) {
					cursorPhoneNumber.moveToNext();
					continue;
				}
				
				contact.name = cursorPhoneNumber
						.getString(contactDisplayNameColumnIndex);
				
				ContactActions16.CONTACTS_IDMAP.put(contact.personId, contact);

				number = ContactUtil.cleanPhoneNumber(contact.phone);
				ContactActions16.CONTACTS.put(number, contact);
				
				ContactActions16.CLEAN_NUMBERS.add(number);

				cursorPhoneNumber.moveToNext();
			}
		}

		// The count is the number of distinct raw contact ids, not of numbers, since several
		// numbers can share one id.
		Log.v("RWD", "Total contacts: "+ContactActions16.CONTACTS_IDMAP.size());
		cursorPhoneNumber.close();
	}

	/**
	 * Produces text such as {phone: [{type: <code>, label: '<text>'},...], email: [...], address:
	 * [...], organization: [...], im: [...]}. Keys are unquoted and labels single-quoted, so the
	 * result is a JavaScript object literal rather than strict JSON. It holds 24 entries in all (7
	 * + 3 + 3 + 2 + 9), and the bytes use the platform default charset.
	 */
	public static byte[] getLabels(Context context, HttpExchange exchange) {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		appendLabels(builder, "phone", getPhoneLabels(context));
		builder.append(", ");
		appendLabels(builder, "email", getMailLabels(context));
		builder.append(", ");
		appendLabels(builder, "address", getAddrLabels(context));
		builder.append(", ");
		appendLabels(builder, "organization", getOrgLabels(context));
		builder.append(", ");
		appendLabels(builder, "im", getIMLabels(context));
		builder.append("}");

		return builder.toString().getBytes();
	}

	private static void appendLabels(StringBuilder builder, String type,
			Label[] LABELS) {
		// A comma goes before every entry except the first, so an empty array would come out as
		// "type: []".
		builder.append(type + ": [");
		boolean firstRecord = true;
		for (Label m : LABELS) {
			if (firstRecord) {
				firstRecord = false;
			} else {
				builder.append(",");
			}

			builder.append("{").append("type: ").append(m.type).append(", ")
					.append("label: ").append("'").append(m.label).append("'")
					.append("}");
		}
		builder.append("]");
	}

	/**
	 * A fixed set of seven phone types, each paired with its label text from the platform resource
	 * for the current locale.
	 */
	private static Label[] getPhoneLabels(Context context) {
		int i = 0;
		Label[] LABELS = new Label[7];

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_HOME;
		// The left side is evaluated first, so i++ selects the current slot and then advances i;
		// the i - 1 on the right therefore reads the type just stored in that same slot. Every
		// block repeats this pattern, and the array size must equal the number of blocks,
		// otherwise the last store goes out of bounds.
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_MOBILE;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_WORK;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_FAX_WORK;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_FAX_HOME;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_PAGER;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Phone.TYPE_OTHER;
		LABELS[i++].label = context.getString(Phone
				.getTypeLabelResource(LABELS[i - 1].type));

		return LABELS;
	}

	private static Label[] getMailLabels(Context context) {
		int i = 0;
		Label[] LABELS = new Label[3];

		LABELS[i] = new Label();
		LABELS[i].type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
		LABELS[i++].label = context.getString(ContactsContract.CommonDataKinds.Email
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
		LABELS[i++].label = context.getString(ContactsContract.CommonDataKinds.Email
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
		LABELS[i++].label = context.getString(ContactsContract.CommonDataKinds.Email
				.getTypeLabelResource(LABELS[i - 1].type));

		return LABELS;
	}

	private static Label[] getAddrLabels(Context context) {
		int i = 0;
		Label[] LABELS = new Label[3];

		LABELS[i] = new Label();
		LABELS[i].type = StructuredPostal.TYPE_HOME;
		LABELS[i++].label = context.getString(StructuredPostal
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = StructuredPostal.TYPE_WORK;
		LABELS[i++].label = context.getString(StructuredPostal
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = StructuredPostal.TYPE_OTHER;
		LABELS[i++].label = context.getString(StructuredPostal
				.getTypeLabelResource(LABELS[i - 1].type));

		return LABELS;
	}

	private static Label[] getOrgLabels(Context context) {
		int i = 0;
		Label[] LABELS = new Label[2];

		LABELS[i] = new Label();
		LABELS[i].type = Organization.TYPE_WORK;
		LABELS[i++].label = context.getString(Organization
				.getTypeLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = Organization.TYPE_OTHER;
		LABELS[i++].label = context.getString(Organization
				.getTypeLabelResource(LABELS[i - 1].type));

		return LABELS;
	}

	private static Label[] getIMLabels(Context context) {
		int i = 0;
		Label[] LABELS = new Label[9];

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_AIM;
		// IM entries use protocol codes and getProtocolLabelResource rather than Im type codes, so
		// type holds a protocol value here.
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_ICQ;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_JABBER;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_MSN;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_NETMEETING;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_QQ;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_SKYPE;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		LABELS[i] = new Label();
		LABELS[i].type = CommonDataKinds.Im.PROTOCOL_YAHOO;
		LABELS[i++].label = context.getString(Im
				.getProtocolLabelResource(LABELS[i - 1].type));

		return LABELS;
	}

}
