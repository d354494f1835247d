/*
 * Lists the entries of the navigation drawer, each tying an icon, a label string, a menu item id,
 * a fragment factory and a tag. getByMenuId maps a selected menu id back to its entry.
 * fragmentFactory builds a fresh fragment on each call, and getLabelText chooses between the label
 * resource and a runtime override.
 */
package app.core.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.browse.BrowseFragment;
import app.history.HistoryFragment;
import app.menu.items.MenuHolderFragment;
import app.menu.items.StoreFragment;
import app.messages.MessagesFragment;
import app.order.details.OrderHolderFragment;
import profile.ui.ProfileFragment;
import app.promo.PromoFragment;
import app.regions.RegionsFragment;

import com.mirotra.customer.R;

import rx.functions.Func0;

public enum NavDrawerItem {
	REGIONS(R.drawable.ic_svg_addresses, R.string.navDrawer_regions, R.id.navDrawer_regions, RegionsFragment::newInstance, "regions"),
	BROWSE(R.drawable.ic_nav_browse, R.string.navDrawer_browse, R.id.navDrawer_browse, BrowseFragment::newInstance, "browse"),
	/**
	 * Lambdas wrap factories that take arguments, passing null or fixed values so every entry
	 * still fits Func0.
	 */
	MENU(R.drawable.ic_nav_menu, R.string.navDrawer_menu, R.id.navDrawer_menu, () -> MenuHolderFragment.newInstance(null), "menu"),
	CART(R.drawable.ic_nav_shopping_cart, R.string.navDrawer_cart, R.id.navDrawer_cart, () -> OrderHolderFragment.newInstance(null, null, 1), "cart"),
	HISTORY(R.drawable.ic_nav_history, R.string.navDrawer_history, R.id.navDrawer_history, HistoryFragment::newInstance, "history"),
	PROFILE(R.drawable.ic_nav_profile, R.string.navDrawer_profile, R.id.navDrawer_profile, ProfileFragment::newInstance, "profile"),
	PROMO(R.drawable.ic_nav_promo, R.string.navDrawer_promo, R.id.navDrawer_promo, () -> PromoFragment.newInstance(false), "promo"),
	ABOUT(R.drawable.ic_nav_about, R.string.navDrawer_about, R.id.navDrawer_about, StoreFragment::newInstance, "about"),
	MESSAGES(R.drawable.ic_nav_messages, R.string.navDrawer_messages, R.id.navDrawer_messages, MessagesFragment::newInstance, "messages");

	/**
	 * Not final, unlike the other ids, so it can be reassigned at runtime; enum constants are
	 * single instances, so such a change is seen everywhere.
	 */
	public int drawableId;
	private final int labelStringId;
	public final int navDrawerId;
	public final Func0<Fragment> fragmentFactory;
	public final String tag;

	/**
	 * Shared app-wide for the same reason; when null or empty, getLabelText falls back to the
	 * string resource.
	 */
	public String overriddenText;

	/**
	 * Linear scan over all entries; returns null when no entry has that menu id.
	 */
	public static NavDrawerItem getByMenuId(int menuItemId) {
		for (NavDrawerItem item : NavDrawerItem.values()) {
			if (item.navDrawerId == menuItemId) {
				return item;
			}
		}
		return null;
	}

	NavDrawerItem(int drawableId, int labelStringId, int navDrawerId, Func0<Fragment> fragmentFactory, String tag) {
		this.drawableId = drawableId;
		this.labelStringId = labelStringId;
		this.navDrawerId = navDrawerId;
		this.fragmentFactory = fragmentFactory;
		this.tag = tag;
	}

	public String getLabelText(Context context) {
		if (context == null) {
			// No context means the resource can't be resolved, so the result is null.
			return null;
		}
		return TextUtils.isEmpty(overriddenText) ? context.getString(labelStringId) : overriddenText;
	}
}
