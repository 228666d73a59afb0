/*
 * Holds one contact's name fields, their row ids and six lists of sub-records, and renders them
 * all as one object literal with unquoted keys and single-quoted values. toJSON first calls
 * initEmpty, which fills null text fields with empty strings and null ids with "-1". It then
 * writes the scalar fields and calls one append helper per list, in a fixed order, with ", "
 * between them. Text values pass through URLEncoderUtil.encode, while ids and numeric types are
 * written raw. The nested classes PhoneNumber through Website are the list element types; their
 * text fields start as empty strings and their ids start null.
 */
package net.galletor.httpserver.model;

import java.util.ArrayList;
import java.util.List;

import net.galletor.httpserver.util.URLEncoderUtil;

public class ContactDetail{
	/**
	 * Text fields of the contact; toJSON replaces a null value here with an empty string before
	 * writing it.
	 */
	public String firstName;
	public String lastName;
	public String nickname;
	public String internetCall;
	public String notes;
	
	/**
	 * Row ids for the fields below. toJSON writes "-1" in place of a null structureId, nicknameId,
	 * internetCallId or notesId, while rawId is neither defaulted nor written.
	 */
	public String rawId;
	public String structureId;
	public String nicknameId;
	public String internetCallId;
	public String notesId;
	
	/**
	 * Each list starts empty; a list later set to null is still written, as an empty array, by its
	 * append helper.
	 */
	public List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
	public List<Email> emails = new ArrayList<Email>();
	public List<Address> addresses = new ArrayList<Address>();
	public List<ORG> orgs = new ArrayList<ORG>();
	public List<IM> IMs = new ArrayList<IM>();
	public List<Website> websites = new ArrayList<Website>();
	
	/**
	 * Calling this changes the object, because initEmpty overwrites null fields and later reads
	 * see "" or "-1" instead of null. The result has the shape {structureId: '..', firstName:
	 * '..', ..., phoneNumbers: [...], emails: [...], addresses: [...], orgs: [...], ims: [...],
	 * websites: [...]}.
	 */
	public String toJSON() {
		initEmpty();
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("structureId: ").append("'").append(structureId).append("'").append(", ")
		  .append("firstName: ").append("'").append(URLEncoderUtil.encode(firstName)).append("'").append(", ")
		  .append("lastName: ").append("'").append(URLEncoderUtil.encode(lastName)).append("'").append(", ")
		  .append("nicknameId: ").append("'").append(nicknameId).append("'").append(", ")
		  .append("nickname: ").append("'").append(URLEncoderUtil.encode(nickname)).append("'").append(", ")
		  .append("internetCallId: ").append("'").append(internetCallId).append("'").append(", ")
		  .append("internetCall: ").append("'").append(URLEncoderUtil.encode(internetCall)).append("'").append(", ")
		  .append("notesId: ").append("'").append(notesId).append("'").append(", ")
		  .append("notes: ").append("'").append(URLEncoderUtil.encode(notes)).append("'").append(", ")
		;
		// The scalar block above already ends with ", ", so the first list follows directly; each
		// later list needs the separator appended here, and none follows websites.
		appendPhoneNumbers(sb);
		sb.append(", ");
		appendEmails(sb);
		sb.append(", ");
		appendAddresses(sb);
		sb.append(", ");
		appendOrgs(sb);
		sb.append(", ");
		appendIMs(sb);
		sb.append(", ");
		appendWebsites(sb);
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Ids default to "-1" rather than to empty, so a missing id is written as '-1', while a
	 * missing text value is written as ''.
	 */
	private void initEmpty() {
		if (firstName == null) firstName = "";
		if (lastName == null) lastName = "";
		if (nickname == null) nickname = "";
		if (internetCall == null) internetCall = "";
		if (notes == null) notes = "";
		
		if (structureId == null) structureId = "-1";
		if (nicknameId == null) nicknameId = "-1";
		if (internetCallId == null) internetCallId = "-1";
		if (notesId == null) notesId = "-1";
	}
	
	/**
	 * A null or empty list both give phoneNumbers: []. Two numbers give phoneNumbers: [{id: '..',
	 * type: 2, label: '..', phoneNo: '..'},{...}], with no space after the comma between elements.
	 */
	private void appendPhoneNumbers(StringBuilder sb) {
		if (phoneNumbers == null) {
			sb.append("phoneNumbers: []");
			return;
		}
		
		sb.append("phoneNumbers: [");
		// A comma goes between elements, never after the last.
		boolean first = true;
		for (PhoneNumber number : phoneNumbers) {
			if (first)
				first = false;
			else
				sb.append(",");
			// type is an int and is written without quotes; a null id becomes the text null, since
			// StringBuilder appends a null String that way.
			sb.append("{").append("id: ").append("'").append(number.id).append("'").append(", ")
				.append("type: ").append(number.type).append(", ")
				.append("label: ").append("'").append(URLEncoderUtil.encode(number.label)).append("'").append(", ")
				.append("phoneNo: ").append("'").append(URLEncoderUtil.encode(number.phoneNo)).append("'")
				.append("}");
		}
		sb.append("]");
	}
	
	/**
	 * Same pattern as appendPhoneNumbers, with address in place of phoneNo.
	 */
	private void appendEmails(StringBuilder sb) {
		if (emails == null) {
			sb.append("emails: []");
			return;
		}
		
		sb.append("emails: [");
		boolean first = true;
		for (Email email : emails) {
			if (first)
				first = false;
			else
				sb.append(",");
			sb.append("{").append("id: ").append("'").append(email.id).append("'").append(", ")
				.append("type: ").append(email.type).append(", ")
				.append("label: ").append("'").append(URLEncoderUtil.encode(email.label)).append("'").append(", ")
				.append("address: ").append("'").append(URLEncoderUtil.encode(email.address)).append("'")
				.append("}");
		}
		sb.append("]");
	}
	
	/**
	 * Each element carries seven keys; only id and type are written unencoded.
	 */
	private void appendAddresses(StringBuilder sb) {
		if (addresses == null) {
			sb.append("addresses: []");
			return;
		}
		
		sb.append("addresses: [");
		boolean first = true;
		for (Address address: addresses) {
			if (first)
				first = false;
			else
				sb.append(",");
			sb.append("{").append("id: ").append("'").append(address.id).append("'").append(", ")
				.append("type: ").append(address.type).append(", ")
				.append("label: ").append("'").append(URLEncoderUtil.encode(address.label)).append("'").append(", ")
				.append("street: ").append("'").append(URLEncoderUtil.encode(address.street)).append("'").append(", ")
				.append("city: ").append("'").append(URLEncoderUtil.encode(address.city)).append("'").append(", ")
				.append("state: ").append("'").append(URLEncoderUtil.encode(address.state)).append("'").append(", ")
				.append("zip: ").append("'").append(URLEncoderUtil.encode(address.zip)).append("'")
				.append("}");
		}
		sb.append("]");
	}
	
	private void appendOrgs(StringBuilder sb) {
		if (orgs == null) {
			sb.append("orgs: []");
			return;
		}
		
		sb.append("orgs: [");
		boolean first = true;
		for (ORG org: orgs) {
			if (first)
				first = false;
			else
				sb.append(",");
			sb.append("{").append("id: ").append("'").append(org.id).append("'").append(", ")
				.append("type: ").append(org.type).append(", ")
				.append("label: ").append("'").append(URLEncoderUtil.encode(org.label)).append("'").append(", ")
				.append("company: ").append("'").append(URLEncoderUtil.encode(org.company)).append("'").append(", ")
				.append("title: ").append("'").append(URLEncoderUtil.encode(org.title)).append("'")
				.append("}");
		}
		sb.append("]");
	}
	
	/**
	 * The key is lower-case ims although the field is IMs; protocol takes the place of type and is
	 * written as a bare number.
	 */
	private void appendIMs(StringBuilder sb) {
		if (IMs == null) {
			sb.append("ims: []");
			return;
		}
		
		sb.append("ims: [");
		boolean first = true;
		for (IM im: IMs) {
			if (first)
				first = false;
			else
				sb.append(",");
			sb.append("{").append("id: ").append("'").append(im.id).append("'").append(", ")
				.append("protocol: ").append(im.protocol).append(", ")
				.append("protocolLabel: ").append("'").append(URLEncoderUtil.encode(im.protocolLabel)).append("'").append(", ")
				.append("account: ").append("'").append(URLEncoderUtil.encode(im.account)).append("'")
				.append("}")
				;
		}
		sb.append("]");
	}
	
	/**
	 * Website has no type, so each element holds only id and url.
	 */
	private void appendWebsites(StringBuilder sb) {
		if (websites == null) {
			sb.append("websites: []");
			return;
		}
		sb.append("websites: [");
		boolean first = true;
		for (Website w: websites) {
			if (first)
				first = false;
			else
				sb.append(",");
			sb.append("{").append("id: ").append("'").append(w.id).append("'").append(", ")
				  .append("url: ").append("'").append(URLEncoderUtil.encode(w.url)).append("'")
				  .append("}");
		}
		sb.append("]");
	}
	
	/**
	 * Text fields start as "" and stay non-null unless assigned, while id starts null.
	 */
	public static class PhoneNumber {
		public int type;
		public String label = "";
		public String phoneNo = "";
		public String id;
	}
	
	public static class Email {
		public int type;
		public String label = "";
		public String address = "";
		public String id;
	}
	
	public static class Address {
		public int type;
		public String label = "";
		public String street = "";
		public String city = "";
		public String state = "";
		public String zip = "";
		public String id;
	}
	
	public static class ORG {
		public int type;
		public String label = "";
		public String company = "";
		public String title = "";
		public String id;
	}
	
	public static class IM {
		public int protocol;
		public String protocolLabel = "";
		public String account = "";
		public String id;
	}
	
	public static class Website {
		public String id;
		public String url = "";
	}
	
	public static class Label {
		public int type;
		public String label;
	}

}
