/*
 * Supplies one fragment per visible category of the "mainShop" group to a view pager, along with
 * page titles and tab icons. The constructor loads the group's categories, drops those with a
 * positive hidden value, sorts the rest by their natural order and sizes the icon cache. Position
 * lookups go through wrapIndex, which takes the position modulo the category count. Currency
 * categories get a ShopCategoryFragment that carries the StringCallback given to setListener; all
 * others get a ShopProductCategoryFragment. Featured and currency categories take tab icons from
 * drawable resources, and the rest load bitmap files from the patcher path.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.net.DependencyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ShopCategoryPagerAdapter extends FragmentStatePagerAdapter implements ShopTabIconProvider {
    protected final Context context;
    protected List<SMShopCategoryVO> categories;
    protected final SparseArray<Drawable> drawableCache;
    private StringCallback listener;

    public ShopCategoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // removeAll and sort below act on the list object returned here.
        categories = SomethingApplication.getDataManager().getShopModel().getCategoriesForGroup("mainShop");
        // Hidden categories are collected first and removed after the loop, because changing a
        // standard Java list during its for-each iteration fails.
        List<SMShopCategoryVO> hidden = new ArrayList();
        for (SMShopCategoryVO category : categories) {
            if (category.hidden > 0) {
                hidden.add(category);
            }
        }
        categories.removeAll(hidden);
        Collections.sort(categories);
        // The size is only a capacity hint; entries are added by preloadDrawables.
        drawableCache = new SparseArray(categories.size());
    }

    private int wrapIndex(int pos) {
        int size = categories.size();
        // Returns 0 for an empty list instead of dividing by zero. With 4 categories, position 6
        // maps to 2.
        return size == 0 ? 0 : pos % size;
    }

    private SMShopCategoryVO getCategory(int pos) {
        return categories.get(wrapIndex(pos));
    }

    /**
     * The listener must be set before this runs for a currency fragment to receive it. "currency"
     * is matched ignoring case here, but exactly in getIconResId.
     */
    public Fragment getItem(int pos) {
        SMShopCategoryVO category = getCategory(pos);
        ShopProductCategoryFragment fragment;
        if ("currency".equalsIgnoreCase(category.displayType)) {
            ShopCategoryFragment currencyFragment = new ShopCategoryFragment(category);
            fragment = currencyFragment;
            currencyFragment.setCurrencyListener(listener);
        } else {
            fragment = new ShopProductCategoryFragment(category);
        }

        return fragment;
    }

    /**
     * The superclass can return a fragment restored from saved state instead of one built by
     * getItem, so the category is set again on each instantiated page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        Object created = super.instantiateItem(container, position);
        if (created instanceof ShopProductCategoryFragment) {
            ShopProductCategoryFragment categoryFragment = (ShopProductCategoryFragment) created;
            categoryFragment.setCategory(getCategory(position));
        }
        return created;
    }

    public int getCategoryUid(int pos) {
        return categories.get(wrapIndex(pos)).uid;
    }

    public int getCount() {
        // One page per category; the factor of 1 keeps positions equal to list indexes.
        return categories.size() * 1;
    }

    public CharSequence getPageTitle(int position) {
        return getCategoryTitle(categories.get(wrapIndex(position)));
    }

    /**
     * Fills the cache for each index. getTabIcon reads the cache but never stores into it, so
     * without this call icons are rebuilt on every request.
     */
    public void preloadDrawables() {
        int size = categories.size();
        for (int i = 0; i < size; i++) {
            drawableCache.put(i, getTabIcon(i));
        }
    }

    public String getCategoryTitle(SMShopCategoryVO category) {
        // Tool categories return an image file name built from their key; for example, key "brush"
        // gives "tool_brush-small.png". getTabIcon loads that file from the patcher path.
        if ("tool".equals(category.displayType)) {
            return String.format(Locale.ENGLISH, "tool_%s-small.png", new Object[]{category.key});
        }
        return category.name;
    }

    protected boolean matchesCategory(SMShopCategoryVO category, int uid, String key) {
        // The uid counts only when it is positive; otherwise a non-null key is compared ignoring
        // case.
        return (category.uid == uid && uid > 0) || (category.key != null && category.key.equalsIgnoreCase(key));
    }

    // Returns the closest page on either side of center whose category matches, or center if none does.
    public int findNearestMatch(int center, int uid, String key) {
        int n = 0;
        int i = getCount();
        int m = categories.size();
        if (m == 0) {
            return center;
        }
        int min = -1;
        // Forward scan from center to the last page.
        for (n = center; n < i; ++n) {
            if (matchesCategory(this.categories.get(n % m), uid, key)) {
                min = n;
                break;
            }
        }

        n = -1;
        // Backward scan from center down to page 0. Both scans start at center, so a matching
        // center is returned as itself.
        for (int j = center; j >= 0; --j) {
            if (matchesCategory(this.categories.get(j % m), uid, key)) {
                n = j;
                break;
            }
        }

        if (n < 0 || min < 0) {
            if (n == -1 && min == -1) {
                return center;
            }
            // Only one side matched and the other is still -1, so max picks the match.
            return Math.max(n, min);
        }

        // Ties go to the forward match. For example, center 5 with matches at 3 and 7 gives 2 < 2,
        // which is false, so 7 is returned.
        return ((center - n) < (min - center)) ? n : min;
    }

    public int getIconResId(int pos) {
        SMShopCategoryVO category = categories.get(wrapIndex(pos));
        // Featured categories use the featured icon. Currency categories use the coin icon when
        // uid is 50 and the star icon otherwise. Any other category gets 0, which sends getTabIcon
        // to bitmap loading.
        return "feature".equals(category.displayType) ? R.drawable.icon_shop_featured_off : "currency".equals(
                category.displayType) ? ((category.uid == 50) ? R.drawable.icon_shop_coin_off : R.drawable
                .icon_shop_star_off) : 0;
    }

    public Drawable getTabIcon(int pos) {
        int wrapped = wrapIndex(pos);

        Drawable drawable = drawableCache.get(wrapped);

        if (drawable == null) {
            SMShopCategoryVO category = categories.get(wrapIndex(pos));
            int resId = getIconResId(pos);
            if (resId > 0) {
                drawable = context.getResources().getDrawable(resId);
            } else {
                // The file is the patcher path plus getCategoryTitle, so categories that are not
                // tools use their name as the file name.
                Bitmap cached = SomethingApplication.getBitmapManager().loadFile(
                        DependencyManager.getPatcherPath() + getCategoryTitle(category), (BitmapFactory.Options) null);
                drawable = new BitmapDrawable(context.getResources(), cached);
            }
        }

        return drawable;
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
