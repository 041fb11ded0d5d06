/*
 * Feeds the what's-new ViewPager a fixed list of six pages. Each page view is inflated when the
 * pager asks for it, its header, title and body are filled from localized strings and its image
 * from a drawable, and it is removed when the pager discards it. The page list is built once by
 * initPages, called from the constructor. Each view also serves as its own page key, and
 * getPageName supplies the names WhatsNewPageChangeListener logs.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewPagerAdapter extends PagerAdapter {
	protected final List<WhatsNewPage> pages;
	private final Context context;
	/**
	 * Looked up once when the adapter is created and used for every page text.
	 */
	private final LanguageManager localizer = LanguageManager.getInstance();

	public WhatsNewPagerAdapter(Context passedContext) {
		context = passedContext;
		pages = new ArrayList<WhatsNewPage>();
		// Runs inside the constructor, so an override in a subclass runs before that subclass's
		// own fields are set.
		initPages();
	}

	protected void initPages(){
		// The intro page has image id 0, unlike the others, and getPageName reports it as "splash"
		// rather than by its header.
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_intro_header, R.string.key_loginintro_intro_title, R.string.key_loginintro_intro_body, 0));
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_like_header, R.string.key_loginintro_like_title, R.string.key_loginintro_like_body, R.drawable.loginintro_more_social));
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_gallery_header, R.string.key_loginintro_gallery_title, R.string.key_loginintro_gallery_body, R.drawable.loginintro_galleries));
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_longer_words_header, R.string.key_loginintro_longer_words_title, R.string.key_loginintro_longer_words_body, R.drawable.loginintro_more_words));
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_new_tools_header, R.string.key_loginintro_new_tools_title, R.string.key_loginintro_new_tools_body, R.drawable.loginintro_be_creative));
		pages.add(new WhatsNewPage(this, R.string.key_loginintro_achievements_header, R.string.key_loginintro_achievements_title, R.string.key_loginintro_achievements_body, R.drawable.loginintro_get_rewarded));
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
        // Inflated without a parent and then added to the pager below, so the view itself can be
        // returned as the page key.
        final View view = View.inflate(context, R.layout.tutorial_whats_new_page, null);

        final WhatsNewPage page = pages.get(position);
        SMTextView pageHeader = (SMTextView) view.findViewById(R.id.page_header); 
        pageHeader.setText(localizer.getStringById(R.string.package_loginintro, page.headerRes));
        SMTextView pageTitle = (SMTextView) view.findViewById(R.id.page_title);
        pageTitle.setText(localizer.getStringById(R.string.package_loginintro, page.titleRes));
        // Title and body are drawn at half opacity, while the header stays at full opacity.
        UiUtils.setAlphaCompat(pageTitle, 0.5f);
        SMTextView pageBody = (SMTextView) view.findViewById(R.id.page_body);
        pageBody.setText(localizer.getStringById(R.string.package_loginintro, page.bodyRes));
        UiUtils.setAlphaCompat(pageBody, 0.5f); 
        ImageView pageImage = (ImageView) view.findViewById(R.id.page_image);
        pageImage.setImageResource(page.imageRes);
		((ViewPager) collection).addView(view);

		return(view);
	}

	/**
	 * The object is the view that instantiateItem returned, so it can be removed from the pager
	 * directly.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page's own view as its
		// key.
		return(view==object);
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}

	public String getPageName(int position) {
		String result;
		// Position 0 is always named "splash"; every other position uses its localized header
		// text.
		if (position == 0) {
			result = "splash";
		} else {
			WhatsNewPage page = pages.get(position);
			// An out-of-range position makes pages.get throw, so the position number is used only
			// for a null page stored in the list.
			result = page != null ? localizer.getStringById(R.string.package_loginintro, page.headerRes) : Integer.toString(position);
		}
		return result;
	}
}
