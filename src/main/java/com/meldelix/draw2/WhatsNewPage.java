/*
 * Holds one what's-new page's header, title and body string ids and its image resource id, plus
 * the adapter that created it.
 */
package com.meldelix.draw2;

public class WhatsNewPage {
	final WhatsNewPagerAdapter adapter;
	protected final int headerRes;
	protected final int titleRes;
	protected final int bodyRes;
	protected final int imageRes;
	public WhatsNewPage(WhatsNewPagerAdapter passedAdapter, int header, int title, int body, int image) {
		adapter = passedAdapter;
		headerRes = header;
		titleRes = title;
		bodyRes = body;
		imageRes = image;
	}
}
