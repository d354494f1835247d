/*
 * Hands out fixed layout resource ids for product, promo and category rows; the Application holds
 * one shared instance.
 */
package com.mirotra.customer.core.common.application;

import com.mirotra.customer.R;

/**
 * The row layouts of the store's menu lists.
 */
public class Layouts {

    public int getProductLayout() {
        return R.layout.restaurants_li_menu_item;
    }

    public int getPromoLayout() {
        return R.layout.catalog_li_promo_pager;
    }

    public int getCategoryLayout() {
        return R.layout.catalog_li_category;
    }
}
