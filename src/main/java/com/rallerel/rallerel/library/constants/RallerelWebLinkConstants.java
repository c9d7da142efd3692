/*
 * Gathers the absolute web addresses the app opens for help, company, legal and advice pages as
 * compile-time String constants. Unlike the service URLs in ServerConstants, which are built from
 * a stored base, these are fixed and do not change with the server setting.
 */
package com.rallerel.rallerel.library.constants;

public class RallerelWebLinkConstants {
	public static final String WEB_LINK_FAQ="http://support.company.example/forums";
	public static final String WEB_LINK_TEAM="https://www.company.example/team";
	public static final String WEB_LINK_MONEY="https://www.company.example/money";
	public static final String WEB_LINK_FEATURES="https://www.company.example/features";
	public static final String WEB_LINK_PRESS="https://secure.company.example/press";
	public static final String WEB_LINK_JOBS="https://secure.company.example/jobs";
	public static final String WEB_LINK_PRIVACY="https://www.company.example/privacy";
	public static final String WEB_LINK_TERMS ="http://www.company.example/terms";
	public static final String WEB_LINK_SECURITY="http://www.company.example/security";
	public static final String WEB_LINK_SUPPORT="http://support.company.example";
	public static final String WEB_LINK_ADVICE="https://www.company.example/advice";
	/**
	 * Wraps a PDF address in an embedded document-viewer URL, using the same prefix that
	 * ServerConstants keeps as URL_SERVICE_GOOGLE_DOCS.
	 */
	public static final String WEB_LINK_ADV2="http://docs.google.com/gview?embedded=true&url=https://cdn.company.example/advisor/adv/ADV_Form.pdf";
}
