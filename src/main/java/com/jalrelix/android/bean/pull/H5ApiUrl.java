/*
 * Holds twenty independent String entries, each with exactly one getter and setter that store and
 * return the value unchanged. All start null through the implicit no-argument constructor, and no
 * method validates, combines or defaults any of them. Field names carry prefixes such as misc_,
 * verify_, support_ and wallet_, and each accessor repeats its field name after get or set, so
 * each property name equals its field name. The class does not implement Serializable.
 */
package com.jalrelix.android.bean.pull;

public class H5ApiUrl {
	/**
	 * This wallet_detail is independent of the field with the same name in ApiURL; the two classes
	 * share no state.
	 */
	private String wallet_detail;
	private String verify_manage;
	private String verify_list;
	private String verify_show;
	private String support_showPayoff;
	private String misc_support;
	/**
	 * Most entries here carry the misc_ prefix. Their accessors appear in an order unrelated to
	 * this field list, so find a pair by name.
	 */
	private String misc_term;
	private String misc_faq;
	private String misc_projectWithdraw;
	private String misc_cashWithdraw;
	private String misc_projectFee;
	private String misc_payrule;
	private String misc_publishGuide;
	private String misc_supportNotes;
	private String misc_supportGuide;
	private String misc_projectFail;
	private String misc_projectSuccess;
	private String misc_projectPayoffNotes;
	private String misc_projectNotes;
	private String misc_serviceAgreement;

	/**
	 * Returns the stored value or null if never set; every getter in this class does the same.
	 */
	public String getVerify_manage() {
		return verify_manage;
	}

	/**
	 * Stores the value as given, with no check. Null is accepted and clears the entry, and the
	 * latest call wins; every setter here behaves this way.
	 */
	public void setVerify_manage(String verify_manage) {
		this.verify_manage = verify_manage;
	}

	public String getVerify_list() {
		return verify_list;
	}

	public void setVerify_list(String verify_list) {
		this.verify_list = verify_list;
	}

	public String getVerify_show() {
		return verify_show;
	}

	public void setVerify_show(String verify_show) {
		this.verify_show = verify_show;
	}

	public String getMisc_projectNotes() {
		return misc_projectNotes;
	}

	public void setMisc_projectNotes(String misc_projectNotes) {
		this.misc_projectNotes = misc_projectNotes;
	}

	public String getMisc_serviceAgreement() {
		return misc_serviceAgreement;
	}

	public void setMisc_serviceAgreement(String misc_serviceAgreement) {
		this.misc_serviceAgreement = misc_serviceAgreement;
	}

	public String getMisc_projectPayoffNotes() {
		return misc_projectPayoffNotes;
	}

	public void setMisc_projectPayoffNotes(String misc_projectPayoffNotes) {
		this.misc_projectPayoffNotes = misc_projectPayoffNotes;
	}

	public String getMisc_projectSuccess() {
		return misc_projectSuccess;
	}

	public void setMisc_projectSuccess(String misc_projectSuccess) {
		this.misc_projectSuccess = misc_projectSuccess;
	}

	public String getMisc_projectFail() {
		return misc_projectFail;
	}

	public void setMisc_projectFail(String misc_projectFail) {
		this.misc_projectFail = misc_projectFail;
	}

	public String getMisc_supportNotes() {
		return misc_supportNotes;
	}

	public void setMisc_supportNotes(String misc_supportNotes) {
		this.misc_supportNotes = misc_supportNotes;
	}

	public String getMisc_supportGuide() {
		return misc_supportGuide;
	}

	public void setMisc_supportGuide(String misc_supportGuide) {
		this.misc_supportGuide = misc_supportGuide;
	}

	public String getMisc_publishGuide() {
		return misc_publishGuide;
	}

	public void setMisc_publishGuide(String misc_publishGuide) {
		this.misc_publishGuide = misc_publishGuide;
	}

	public String getMisc_payrule() {
		return misc_payrule;
	}

	public void setMisc_payrule(String misc_payrule) {
		this.misc_payrule = misc_payrule;
	}

	/**
	 * support_showPayoff is the only support_ field in this class and is unrelated to the support_
	 * fields of ApiURL.
	 */
	public String getSupport_showPayoff() {
		return support_showPayoff;
	}

	public void setSupport_showPayoff(String support_showPayoff) {
		this.support_showPayoff = support_showPayoff;
	}

	public String getMisc_support() {
		return misc_support;
	}

	public void setMisc_support(String misc_support) {
		this.misc_support = misc_support;
	}

	public String getMisc_term() {
		return misc_term;
	}

	public void setMisc_term(String misc_term) {
		this.misc_term = misc_term;
	}

	public String getMisc_faq() {
		return misc_faq;
	}

	public void setMisc_faq(String misc_faq) {
		this.misc_faq = misc_faq;
	}

	public String getMisc_projectWithdraw() {
		return misc_projectWithdraw;
	}

	public void setMisc_projectWithdraw(String misc_projectWithdraw) {
		this.misc_projectWithdraw = misc_projectWithdraw;
	}

	public String getMisc_cashWithdraw() {
		return misc_cashWithdraw;
	}

	public void setMisc_cashWithdraw(String misc_cashWithdraw) {
		this.misc_cashWithdraw = misc_cashWithdraw;
	}

	public String getMisc_projectFee() {
		return misc_projectFee;
	}

	public void setMisc_projectFee(String misc_projectFee) {
		this.misc_projectFee = misc_projectFee;
	}

	/**
	 * The accessors for the first-declared field come last, so method order does not follow field
	 * order here.
	 */
	public String getWallet_detail() {
		return wallet_detail;
	}

	public void setWallet_detail(String wallet_detail) {
		this.wallet_detail = wallet_detail;
	}

}
