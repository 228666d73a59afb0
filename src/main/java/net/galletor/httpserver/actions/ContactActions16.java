/*
 * Keeps a process-wide index of contacts by phone number in static maps and answers lookups
 * against it. loadAllContacts, or ContactActions20's loader, which fills the same fields, must run
 * first; until then lookups find nothing and resolve to "". A name is resolved by cleaned number,
 * with a suffix fallback over CLEAN_NUMBERS, or by person id with a fallback to the number.
 * getPhoneList serializes the index once into MOBILES, and the remaining helpers split and trim
 * recipient strings.
 */
package net.galletor.httpserver.actions;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import net.galletor.httpserver.model.Mobile;
import net.galletor.httpserver.util.ContactUtil;
import net.galletor.rmcommon.ErrorMessageUtil;

public class ContactActions16 {

	/**
	 * Cleaned number to contact; when two rows clean to the same number, the row loaded later
	 * replaces the earlier one.
	 */
	public static HashMap<String, Mobile> CONTACTS = new HashMap<String, Mobile>();
	/**
	 * Cleaned numbers in load order, with duplicates kept; the suffix match scans them in this
	 * order, so the first match wins.
	 */
	public static ArrayList<String> CLEAN_NUMBERS = new ArrayList<String>();
	/**
	 * Person id to contact; a person with several numbers maps to the last row loaded for it.
	 */
	public static HashMap<Integer, Mobile> CONTACTS_IDMAP = new HashMap<Integer, Mobile>();
	/**
	 * Cached serialization of CONTACTS built by getPhoneList; it is reused as long as it is
	 * non-null.
	 */
	public static String MOBILES;
	public static final String ADDRESS_SEP = ", ";

	public static String getContactNameByAddress(String address) {
		String name = "";
		Mobile contact;

		contact = CONTACTS.get(ContactUtil.cleanPhoneNumber(address));

		if (contact != null) {
			name = contact.name;

		} else {
			// Addresses shorter than 6 digits get no partial matching and resolve to "". The
			// address is cleaned like the stored numbers that it is matched against.
			address = ContactUtil.cleanPhoneNumber(address);
			int aLen = address.length();
			if (aLen < 6)
				return name;
			// match numbers that differ only by a prefix (e.g. country code)
			Iterator<String> it = CLEAN_NUMBERS.iterator();
			int sLen;
			while (it.hasNext()) {
				String number = it.next();
				sLen = number.length();
				// A stored number shorter than 6 characters is skipped.
				if (sLen < 6)
					continue;

				// Only one side may be a trailing part of the other. With address 441234567890 (12
				// characters) and stored 1234567890 (10), lastIndexOf gives 2, which equals 12 -
				// 10, so the stored number is the tail of the address and matches. A number found
				// earlier in the string would give a p below that bound. Equal lengths are skipped
				// because the exact lookup has already failed.
				if (aLen > sLen) {
					int p = address.lastIndexOf(number);
					if (p > 0 && p >= aLen - sLen) {
						contact = CONTACTS.get(number);
						if (contact != null) {
							name = contact.name;
							break;
						}
					}
				} else if (aLen < sLen) {
					// Mirror case: the address is the tail of a longer stored number, for example
					// a local number typed without the prefix that the stored number has.
					int p = number.lastIndexOf(address);
					if (p > 0 && p >= sLen - aLen) {
						contact = CONTACTS.get(number);
						if (contact != null) {
							name = contact.name;
							break;
						}
					}
				}
			}
		}
		return name;
	}

	/**
	 * The person id is tried first; addr is consulted only when the id is not in CONTACTS_IDMAP.
	 */
	public static String getContactNameByPersonId(int personId, String addr) {
		String name = "";
		Mobile contact;

		contact = CONTACTS_IDMAP.get(personId);

		if (contact != null) {
			name = contact.name;

		} else {
			name = getContactNameByAddress(addr);
		}

		return name;
	}

	/**
	 * Reads the legacy Contacts.Phones table sorted by name. On a null or empty cursor it returns
	 * before clearing anything, so the previous index stays in place.
	 */
	public static void loadAllContacts(Context context) {

		Cursor cursor = context.getContentResolver().query(
				Contacts.Phones.CONTENT_URI, null, null,
				null,
				"name COLLATE LOCALIZED ASC");

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			return;
		}

		CONTACTS.clear();
		CLEAN_NUMBERS.clear();
		CONTACTS_IDMAP.clear();
		Log.d("RWD", "Loading contacts");
		int count = 0;

		int nameIndex;
		int numberIndex;
		int idIndex;
		Mobile contact;

		try {
			// loop all results
			while (cursor.moveToNext()) {
				// A failure in one row loses only that row; the outer catch handles failures of
				// the cursor itself, and finally closes the cursor in every case.
				try {
					contact = new Mobile();
					// index advances even for rows that are later skipped for a null phone, so the
					// numbering can have gaps.
					contact.index = count++;

					// Get field index
					nameIndex = cursor.getColumnIndex("display_name");
					numberIndex = cursor.getColumnIndex("number");

					// Retrieve data from cursor
					contact.name = cursor.getString(nameIndex);
					contact.phone = cursor.getString(numberIndex);
					if (contact.phone == null) {
						continue;
					}

					idIndex = cursor.getColumnIndex("person");
					contact.personId = cursor.getInt(idIndex);
					CONTACTS_IDMAP.put(contact.personId, contact);

					String number = ContactUtil
							.cleanPhoneNumber(contact.phone);
					CLEAN_NUMBERS.add(number);

					CONTACTS.put(number, contact);

				} catch (Exception e) {
					// for some reason some entries is missing.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("RWD", ErrorMessageUtil.getErrorMessage(e));

		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs the same query as loadAllContacts but clears nothing and never touches CLEAN_NUMBERS or
	 * CONTACTS_IDMAP. It only puts rows into CONTACTS, replacing entries that have the same
	 * cleaned number.
	 */
	public static void addContacts(Context context) {

		Cursor cursor = context.getContentResolver().query(
				Contacts.Phones.CONTENT_URI, null, null,
				null,
				"name COLLATE LOCALIZED ASC");

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			return;
		}

		Log.v("RWD", "Add contacts by API 1.6-");
		int count = 0;

		int nameIndex;
		int numberIndex;
		int idIndex;
		Mobile contact;

		try {
			// loop all results
			while (cursor.moveToNext()) {
				try {
					contact = new Mobile();
					contact.index = count++;

					// Get field index
					nameIndex = cursor.getColumnIndex("display_name");
					numberIndex = cursor.getColumnIndex("number");

					// Retrieve data from cursor
					contact.name = cursor.getString(nameIndex);
					contact.phone = cursor.getString(numberIndex);
					if (contact.phone == null) {
						continue;
					}

					idIndex = cursor.getColumnIndex("person");
					contact.personId = cursor.getInt(idIndex);

					CONTACTS.put(ContactUtil.cleanPhoneNumber(contact.phone),
							contact);

				} catch (Exception e) {
					// for some reason some entries is missing.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("RWD", ErrorMessageUtil.getErrorMessage(e));

		} finally {
			cursor.close();
		}
	}

	private static void printAll() {
		Collection<Mobile> list = CONTACTS.values();
		Iterator<Mobile> it = list.iterator();
		Mobile contact;

		while (it.hasNext()) {
			contact = it.next();

			Log.v("RWD", contact.personId + " " + contact.name + "  "
					+ contact.phone);
		}
	}

	/**
	 * Sorts a copy of the contacts by Mobile's natural order and keeps the serialized text in
	 * MOBILES. Later calls return that text even if CONTACTS has changed, until MOBILES is set
	 * back to null. The bytes use the platform default charset.
	 */
	public static byte[] getPhoneList() {
		if (MOBILES == null) {
			ArrayList<Mobile> contacts = new ArrayList<Mobile>();
			contacts.addAll(CONTACTS.values());
			Collections.sort(contacts);
			MOBILES = Mobile.mobilesToJSON(contacts);
		}

		return MOBILES.getBytes();
	}

	public static String[] getValidPhones(String to) {
		ArrayList<String> addrs = new ArrayList<String>();
		// Each of \r and \n is a separator on its own, so a run such as \r\n\r\n yields no empty
		// tokens, and tokens that are blank after trimming are dropped. For example, "a\r\n\r\n b
		// " gives ["a", "b"].
		StringTokenizer token = new StringTokenizer(to, "\r\n");
		String s;
		while (token.hasMoreTokens()) {
			s = token.nextToken().trim();
			if (s.length() > 0)
				addrs.add(s);
		}
		return addrs.toArray(new String[0]);
	}

	public static String filterOutPhoneNumber(String to) {
		// Takes the text between the first '<' and the next '>', so "Bob <555 1234>" gives "555
		// 1234"; without a closing '>', the whole string is only trimmed.
		int p = to.indexOf('<');
		int p2;
		if (p >= 0) {
			p2 = to.indexOf('>', p);
			if (p2 > p) {
				to = to.substring(p + 1, p2);
			}
		}

		return to.trim();
	}

}
