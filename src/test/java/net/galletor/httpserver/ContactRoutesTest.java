/*
 * Runs the contact routes over HTTP against a contacts provider that the test registers with
 * Robolectric, using a session from ServerRule.login. Each test starts from the data written in
 * writeContacts: a system group, a Friends group, Ann and Bob in Friends, and Ann's extra data
 * rows and PNG photo. The tests then compare the reply text, mostly URL-encoded and in the
 * handler's object-literal form, against expected fragments.
 */
package net.galletor.httpserver;

import static net.galletor.httpserver.ServerRule.q;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galletor.httpserver.actions.ContactActions16;
import net.galletor.httpserver.actions.ContactActions20;
import net.galletor.rm.AppHost;
import net.galletor.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactRoutesTest {
	/**
	 * Shared by both groups, both raw contacts and the account later added to AccountManager;
	 * newContact with a different account name finds no default group.
	 */
	private static final String ACCOUNT = "me@example.com", TYPE = "com.example";

	@Rule
	public final ServerRule server = new ServerRule();
	private long friends, ann, bob, photo;
	private byte[] png;

	/**
	 * Takes column and value pairs in turn; a byte[] is stored as a blob and anything else as its
	 * String.valueOf text, so ids and type constants go in as strings. Returns the id at the end
	 * of the inserted row's URI.
	 */
	private long insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof byte[])
				values.put((String) pairs[i], (byte[]) pairs[i + 1]);
			else
				values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return ContentUris.parseId(server.host.app.getContentResolver().insert(uri, values));
	}

	/**
	 * Writes a raw contact with a structured name, a mobile number and membership of the Friends
	 * group, so friends must be set before the first call.
	 */
	private long contact(String given, String family, String mobile) {
		long raw = insert(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, ACCOUNT, RawContacts.ACCOUNT_TYPE, TYPE);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE,
				StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE,
				Phone.NUMBER, mobile, Phone.TYPE, Phone.TYPE_MOBILE);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE,
				GroupMembership.GROUP_ROW_ID, friends);
		return raw;
	}

	@Before
	public void writeContacts() throws Exception {
		// Registered before any insert, since insert resolves the ContactsContract URIs through
		// this authority.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		// Inserted first, so the titled groups get ids 1 and 2 and the two groups added in the
		// groups test get 3 and 4. The test expects this group listed under its SYSTEM_ID,
		// Contacts, with isSystem true.
		insert(Groups.CONTENT_URI, Groups.TITLE, "My Contacts", Groups.SYSTEM_ID, "Contacts",
				Groups.ACCOUNT_NAME, ACCOUNT, Groups.ACCOUNT_TYPE, TYPE);
		friends = insert(Groups.CONTENT_URI, Groups.TITLE, "Friends", Groups.ACCOUNT_NAME, ACCOUNT, Groups.ACCOUNT_TYPE, TYPE);
		ann = contact("Ann", "Lee", "+1 555 0100");
		bob = contact("Bob", "Stone", "555 0199");
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Email.CONTENT_ITEM_TYPE,
				Email.ADDRESS, "ann@example.com", Email.TYPE, Email.TYPE_WORK);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE,
				Organization.COMPANY, "Acme", Organization.TITLE, "Boss", Organization.TYPE, Organization.TYPE_WORK);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE,
				StructuredPostal.STREET, "1 Main St", StructuredPostal.CITY, "Springfield", StructuredPostal.REGION, "IL",
				StructuredPostal.POSTCODE, "62701", StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Im.CONTENT_ITEM_TYPE,
				Im.DATA, "ann_im", Im.PROTOCOL, Im.PROTOCOL_JABBER);
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "Annie");
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at work");
		insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Website.CONTENT_ITEM_TYPE, Website.URL, "http://ann.example");

		// A 96 by 96 solid red bitmap encoded as PNG; its bytes are kept to compare with the
		// large-photo reply.
		Bitmap face = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		photo = insert(Data.CONTENT_URI, Data.RAW_CONTACT_ID, ann, Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png);

		// MOBILES is static and would survive from one test to the next, so it is cleared before
		// the server starts.
		ContactActions16.MOBILES = null;
		server.start();
		// Logs in before any test request, since every route but the login route needs a session
		// while a password is set.
		server.login();
	}

	@Test
	public void listsGroupsMembersAndDetails() throws Exception {
		String groups = server.text("/getContactList.json");
		assertTrue(groups, groups.contains("id:'" + friends + "',name:'Friends+%3Cme%40example.com%3E',rawName:'Friends',hasChildren:true,isSystem:false"));
		assertTrue(groups, groups.contains("name:'Contacts+%3Cme%40example.com%3E',rawName:'Contacts',hasChildren:true,isSystem:true"));

		String members = server.text("/getContactList.json?id=" + friends);
		// The photo value is the id of Ann's photo data row; Bob has no photo, so his row is
		// checked only up to his name.
		assertTrue(members, members.contains("{rawId:'" + ann + "',id:'" + ann + "',name:'Ann+Lee',rawName:'Ann+Lee',hasChildren:false,isSystem:false,photo:'" + photo + "'}"));
		assertTrue(members, members.contains("{rawId:'" + bob + "',id:'" + bob + "',name:'Bob+Stone'"));

		String detail = server.text("/getContactDetail.json?id=" + ann);
		for (String part : new String[] { "firstName: 'Ann', lastName: 'Lee'", "nickname: 'Annie'", "notes: 'met+at+work'",
				"type: 2, label: 'Mobile', phoneNo: '%2B1+555+0100'", "type: 2, label: 'Work', address: 'ann%40example.com'",
				"type: 1, label: 'Home', street: '1+Main+St', city: 'Springfield', state: 'IL', zip: '62701'",
				"type: 1, label: 'Work', company: 'Acme', title: 'Boss'", "protocol: 7, protocolLabel: 'Jabber', account: 'ann_im'",
				"url: 'http%3A%2F%2Fann.example'" }) {
			assertTrue(part + " in " + detail, detail.contains(part));
		}

		AppHost.Reply face = server.get("/getPhotoLarge.json?id=" + photo);
		assertEquals(200, face.status);
		// Only the first 8 bytes, the PNG signature, are compared, so the reply must be a PNG but
		// need not hold the same bytes.
		assertArrayEquals(Arrays.copyOf(png, 8), Arrays.copyOf(face.body, 8));
		// An id with no photo row gets 404 rather than an empty 200.
		assertEquals(404, server.get("/getPhoto.json?id=999").status);
	}

	@Test
	public void listsGroupsWithoutATitleOrAnAccount() throws Exception {
		insert(Groups.CONTENT_URI, Groups.ACCOUNT_NAME, ACCOUNT, Groups.ACCOUNT_TYPE, TYPE);
		insert(Groups.CONTENT_URI, Groups.TITLE, "Local");
		String groups = server.text("/getContactList.json");
		// A group with no account shows <null> in its name and 'null' as rawId; the added group
		// with no title keeps its account but has an empty rawName.
		assertTrue(groups, groups.startsWith("{folders: [{rawId:'null',id:'4',name:'Local+%3Cnull%3E',rawName:'Local'"));
		assertTrue(groups, groups.contains("name:'+%3Cme%40example.com%3E',rawName:'',hasChildren:true"));
		assertTrue(groups, groups.contains("rawName:'Friends'"));
	}

	@Test
	public void namesAnAddressPastAShortNumber() {
		contact("Aid", "Line", "911");
		contact("Cy", "Park", "555 0142");
		ContactActions20.loadAllContacts(server.host.app);
		// The address 15550142 carries a leading 1, yet it must match Cy Park's 555 0142 and not
		// Aid Line's 911.
		assertEquals("Cy Park", ContactActions16.getContactNameByAddress("15550142"));
	}

	@Test
	public void findsPhonesAccountsAndLabelsAndCalls() throws Exception {
		// Mobiles come as "Name" <number> and are URL-encoded, so the + in +1 becomes %2B and
		// spaces become +.
		assertEquals("{mobiles: [{mobile: '\"Ann+Lee\" <%2B1+555+0100>'}, {mobile: '\"Bob+Stone\" <555+0199>'}]}",
				server.text("/getPhoneList.json"));
		// These plain-text replies end each line with CRLF, and the ids list is terminated by a
		// semicolon.
		assertEquals("Bob Stone <555 0199>\r\n", server.text("/getMobilesByIds.json?ids=" + q(bob + ";")));
		assertEquals("Ann Lee <+1 555 0100>\r\nBob Stone <555 0199>\r\n", server.text("/getMobilesByGroupId.json?id=" + friends));
		assertTrue(server.text("/getLabels.json").startsWith("{phone: [{type: 1, label: 'Home'},{type: 2, label: 'Mobile'}"));

		shadowOf(AccountManager.get(server.host.app)).addAccount(new Account(ACCOUNT, TYPE));
		assertEquals(ACCOUNT + " (" + TYPE + ")\r\n", server.text("/getAccounts.json"));

		assertEquals("true", server.text("/makeCall.json?phoneNo=5550100"));
		// The call is checked through the intent the app started: ACTION_CALL with a tel: URI
		// built from phoneNo.
		Intent call = shadowOf(server.host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}

	/**
	 * Returns the numeric id written just before the regex pattern in a detail reply, and fails
	 * the test when the pattern is absent; callers escape + as \+.
	 */
	private static String id(String detail, String pattern) {
		Matcher m = Pattern.compile("id: '(\\d+)', " + pattern).matcher(detail);
		assertTrue(detail, m.find());
		return m.group(1);
	}

	@Test
	public void createsChangesAndDeletesContacts() throws Exception {
		assertEquals("Error: can't found the default group!",
				server.text("/newContact.json?accountType=" + TYPE + "&accountName=" + q("other@example.com")));
		String created = server.text("/newContact.json?accountType=" + TYPE + "&accountName=" + q(ACCOUNT));
		// A created contact answers true(rawId); for true(12), substring(5, length - 1) =
		// substring(5, 7) gives 12.
		assertTrue(created, created.matches("true\\(\\d+\\)"));
		String raw = created.substring(5, created.length() - 1);
		String detail = "/getContactDetail.json?id=" + raw;

		assertEquals("true", server.text("/insertContactData.json?rawId=" + raw + "&dataType=phone&value=" + q("555 1234")));
		// A phone inserted with only a value comes back with type 1, Home.
		String phone = id(server.text(detail), "type: 1, label: 'Home', phoneNo: '555\\+1234'");
		assertEquals("true", server.text("/updateContactData.json?id=" + phone + "&dataType=phone&value=" + q("555 9999")));
		assertEquals("true", server.text("/updateLabel.json?id=" + phone + "&dataType=phone&type=2"));
		assertTrue(server.text(detail).contains("id: '" + phone + "', type: 2, label: 'Mobile', phoneNo: '555+9999'"));

		assertEquals("true", server.text("/insertLabel.json?rawId=" + raw + "&dataType=email&type=3"));
		// insertLabel with type 3 makes an empty email labelled Other, and that row's id is then
		// deleted.
		String email = id(server.text(detail), "type: 3, label: 'Other', address: ''");
		assertEquals("true", server.text("/deleteContactData.json?id=" + email));
		assertTrue(server.text(detail).contains("emails: []"));
		// A non-numeric id is refused with an error text instead of being used.
		assertEquals("Error: invalid raw id", server.text("/deleteContactData.json?id=abc"));
		// Finds the id of Ann's structured-name row through the structureId field of her detail.
		String name = server.text("/getContactDetail.json?id=" + ann).replaceAll("(?s).*structureId: '(\\d+)'.*", "$1");
		// fname has no label type, so updateLabel refuses it and Ann's name stays as it was.
		assertEquals("Error: unknown type", server.text("/updateLabel.json?id=" + name + "&dataType=fname&type=2"));
		assertTrue(server.text("/getContactDetail.json?id=" + ann).contains("firstName: 'Ann', lastName: 'Lee'"));

		// A raw id with text after the number is refused. The final check that Ann keeps her name
		// shows that neither delete touched other contacts.
		assertEquals("Error: invalid raw id", server.text("/delContact.json?rawId=" + q(raw + " OR 1=1")));
		assertEquals("true", server.text("/delContact.json?rawId=" + raw));
		// After deletion, the detail of the removed raw id still answers, but with no phone
		// numbers.
		assertTrue(server.text(detail).contains("phoneNumbers: []"));
		assertTrue(server.text("/getContactDetail.json?id=" + ann).contains("firstName: 'Ann'"));
	}
}
