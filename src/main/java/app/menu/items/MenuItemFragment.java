/*
 * Shows one store menu item in a bottom sheet: image, name, prices, points badge, description, and
 * either an add button or a quantity stepper. The item and store arrive as JSON arguments, are
 * parsed in onCreate, and onViewCreated binds every view from them. Add and remove clicks go to
 * the presenter from the hosting activity. addToCart either adds the item at once or sends it to a
 * measure or modifiers screen and closes the sheet. Tapping a loaded image opens a full-screen
 * PhotoViewer, and this fragment, as its listener, supplies the inline place the viewer animates
 * from and back to.
 */
package app.menu.items;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import app.core.analytics.Analytics;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.store.cart.CartItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.ScalingButton;
import com.mirotra.customer.core.common.views.PhotoViewer;
import com.mirotra.customer.core.common.views.ImageReceiver;
import com.mirotra.customer.core.store.network.model.ImageInfo;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.math.BigDecimal;
import java.util.List;

public class MenuItemFragment extends BottomSheetDialogFragment implements PhotoViewer.PhotoViewerListener {

    public static final String TAG = "MenuItemFragment";

    /**
     * Casts the host activity, so the host must implement StoreMenuComponentProvider; after detach
     * getActivity() is null and the call fails with a NullPointerException.
     */
    private StoreMenuPresenter getPresenter() {
        return ((StoreMenuComponentProvider) getActivity()).getPresenter();
    }

    /**
     * Built from menuItemDto in onCreate; stays null when the menuItem argument is missing, empty
     * or parses to null.
     */
    private CartItem item;
    /**
     * Kept next to item because addToCart copies the chosen quantity into it before passing it to
     * openModifiers.
     */
    private MenuItem2 menuItemDto;
    private StoreDetails storeDto;

    ImageView itemImage;
    TextView itemName;
    private TextView placeholderText;
    private TextView priceText;
    private TextView promoPriceText;
    private TextView descriptionText;
    private View pointsApplyableView;
    Button addButton;
    private View imageLayout;

    /**
     * Filled lazily on the first openPhotoViewer call and reused afterwards.
     */
    private List<ImageInfo> photoItems;
    /**
     * Index the viewer opens at; reset to 0 in onViewCreated and moved by onCloseAction to the
     * photo last shown.
     */
    private int photoIndex;
    /**
     * Rebuilt on every open and handed back through getPlaceForPhoto.
     */
    private PhotoViewer.PhotoPlace photoPlace;

    private LinearLayout quantityBlock;
    private TextView itemCountText;
    private ScalingButton removeButton;
    private ScalingButton addItemButton;

    public MenuItemFragment() {
    }

    /**
     * Returns true only when there are no related modifiers and every modifier group has an empty
     * options list. No groups at all also counts as no extras, e.g. zero related modifiers and one
     * group with no options gives true.
     */
    private boolean hasNoExtras() {
        if (!item.relatedModifiers.isEmpty()) {
            return false;
        }

        for (ModifierGroup group : item.modifierGroups) {
            if (!group.options.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The menu item is passed already serialized, while the store is serialized here with the same
     * Gson instance onCreate uses to read both keys back.
     */
    public static MenuItemFragment newInstance(@NonNull String menuItem, @NonNull StoreDetails storeDto) {
        MenuItemFragment fragment = new MenuItemFragment();
        Bundle args = new Bundle();
        args.putString("menuItem", menuItem);
        args.putString("store_dto", JsonUtils.getGson().toJson(storeDto));
        fragment.setArguments(args);
        return fragment;
    }

    private void resetAddButtonText() {
        addButton.setText(R.string.add_item);
    }

    /**
     * Needs itemImage to hold a BitmapDrawable, since the thumb cast below depends on it; the
     * image click listener checks this before calling. item.image must be non-null because its url
     * is read further down.
     */
    private void openPhotoViewer() {

        View v = getView();

        if (v == null) {
            return;
        }

        // Built once per fragment. photoItems is the same list object as item.images, so the
        // cover image moves to index 0 in the item itself and later opens keep that order. Without
        // a cover image the list stays null.
        if (photoItems == null) {
            ImageInfo imageInfo = item.image;
            if (imageInfo != null) {
                photoItems = item.images;
                photoItems.remove(imageInfo);
                photoItems.add(0, item.image);
            }
        }

        photoPlace = new PhotoViewer.PhotoPlace();

        // Window coordinates of the inline image let the viewer start and end its animation at the
        // image's spot on screen.
        int[] location = new int[2];
        itemImage.getLocationInWindow(location);
        photoPlace.viewX = location[0];
        photoPlace.viewY = location[1];
        photoPlace.parentView = imageLayout;
        photoPlace.imageReceiver = new ImageReceiver(itemImage, false);
        photoPlace.thumb = ((BitmapDrawable) itemImage.getDrawable()).getBitmap();
        photoPlace.radius = 0;

        //kinda cropCenter effect
        Rect drawRegion = new Rect();
        itemImage.getDrawingRect(drawRegion);
        Drawable drawable = itemImage.getDrawable();
        // Widens the view's rect to the drawable's aspect ratio. Example: a 200x100 drawable gives
        // drawRatio 0.5, a 300x300 view gives dialogRatio 1.0, so the else branch runs and
        // offsetHorizontal = (300 / 0.5 - 300) / 2 = 150, making a 600x300 region centered on the
        // view.
        float drawRatio = (float) drawable.getBounds().height() / drawable.getBounds().width();
        float dialogRatio = (float) drawRegion.height() / drawRegion.width();
        int offsetVertical = 0;
        int offsetHorizontal = 0;
        // A drawable taller in proportion than the view grows the region vertically instead;
        // max(...,0) keeps offsets from going negative.
        if (drawRatio > dialogRatio) {
            offsetVertical = Math.max((int) ((drawRegion.width() * drawRatio) - drawRegion.height()) / 2, 0);
        } else {
            offsetHorizontal = Math.max((int) ((drawRegion.height() / drawRatio) - drawRegion.width()) / 2, 0);
        }
        drawRegion.set(drawRegion.left - offsetHorizontal, drawRegion.top - offsetVertical, drawRegion.right + offsetHorizontal, drawRegion.bottom + offsetVertical);
        photoPlace.setDrawRegion(drawRegion);

        // Each clip addition equals the offset on that side, i.e. how far the widened region
        // reaches past the visible view.
        photoPlace.clipTopAddition = offsetVertical;
        photoPlace.clipBottomAddition = offsetVertical;
        photoPlace.clipLeftAddition = offsetHorizontal;
        photoPlace.clipRightAddition = offsetHorizontal;

        photoPlace.scaleX = itemImage.getScaleX();
        photoPlace.scaleY = itemImage.getScaleY();
        // On close, the photo last shown becomes the next start index, with 0 when it is not in
        // photoItems, and is loaded into the inline image without fade and with transparent
        // placeholder and error drawables.
        photoPlace.onCloseAction = (photoEntry) -> {
            photoIndex = photoItems.indexOf(photoEntry);
            if (photoIndex < 0) {
                photoIndex = 0;
            }
            RequestCreator imageRequestBuilder = ImageLoader.loadImage(photoEntry.url, 223, true);
            imageRequestBuilder.placeholder(R.color.transparent);
            imageRequestBuilder.error(R.color.transparent);
            imageRequestBuilder.noFade();
            imageRequestBuilder.into(itemImage, new ImageLoadCallback(placeholderText));

            itemImage.setVisibility(View.VISIBLE);
        };
        // After 140 ms the inline image is hidden and the placeholder letter shown; the image
        // stays invisible until onCloseAction makes it visible again.
        itemImage.postDelayed(() -> {
            placeholderText.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.INVISIBLE);

        }, 140);
        // Loads the cover image into the viewer's receiver at the width of this fragment's view.
        photoPlace.imageReceiver.setImage(item.image.url, false, v.getWidth(), false);

        PhotoViewer.getInstance().setParentActivity(getActivity());
        PhotoViewer.getInstance().setTitle(item.name);
        // Passing this fragment as listener makes the viewer call getPlaceForPhoto and the other
        // callbacks below.
        PhotoViewer.getInstance().openPhoto(this, photoIndex, photoItems, false);
    }


    @Override
    public PhotoViewer.PhotoPlace getPlaceForPhoto(int index) {
        // Every valid index maps to the one inline place. Indices outside item.images yield
        // null.
        if (index < item.images.size() && index > -1) {
            return photoPlace;
        }
        return null;
    }

    /**
     * Provides no thumbnails; the callbacks that follow report no checked photos, no selection, no
     * caption and no scale-to-fill, and ignore send, update, hide and switch events.
     */
    @Override
    public Bitmap getThumbForPhoto(int index) {
        return null;
    }

    @Override
    public boolean isPhotoChecked(int index) {
        return false;
    }

    @Override
    public void setPhotoChecked(int index) {

    }

    @Override
    public boolean cancelButtonPressed() {
        return false;
    }

    @Override
    public void sendButtonPressed(int index) {

    }

    @Override
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public void updatePhotoAtIndex(int index) {
    }

    @Override
    public boolean allowCaption() {
        return false;
    }

    @Override
    public void willHidePhotoViewer() {
    }

    @Override
    public boolean scaleToFill() {
        return false;
    }

    @Override
    public void willSwitchFromPhoto(final int index) {
    }

    /**
     * A missing or empty menuItem string leaves both menuItemDto and item null, which
     * onViewCreated checks before binding; a missing store leaves storeDto null, which hides the
     * add button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String json = args.getString("menuItem");
            String extraJson = args.getString("store_dto");
            if (!TextUtils.isEmpty(json)) {
                menuItemDto = JsonUtils.getGson().fromJson(json, MenuItem2.class);
                if (menuItemDto != null) {
                    item = new CartItem(menuItemDto);
                }
            }
            if (!TextUtils.isEmpty(extraJson)) {
                storeDto = JsonUtils.getGson().fromJson(extraJson, StoreDetails.class);
            }
        }
    }

    /**
     * When shown, the sheet is collapsed with a peek height equal to the full display height from
     * Resources.getSystem(), so the collapsed state takes the whole screen height;
     * MenuSheetCallback gets this fragment. If the design_bottom_sheet container is absent,
     * nothing is changed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            MenuSheetCallback sheetCallback = new MenuSheetCallback(this);

            if (bottomSheet != null) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.restaurant_f_menu_item, container, false);

        return view;
    }

    /**
     * Views and click listeners are wired before the null check, so the buttons exist even when
     * the item failed to parse; binding stops there in that case.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Analytics.trackScreen("shopapp.customer.menuItem.details");

        itemImage = (ImageView) v.findViewById(R.id.itemImage);
        imageLayout = v.findViewById(R.id.imageLayout);
        itemName = (TextView) v.findViewById(R.id.itemName);
        placeholderText = (TextView) v.findViewById(R.id.item_placeholderText);
        priceText = (TextView) v.findViewById(R.id.item_price);
        promoPriceText = (TextView) v.findViewById(R.id.item_priceWithPromo);
        descriptionText = (TextView) v.findViewById(R.id.item_description);
        pointsApplyableView = v.findViewById(R.id.item_pointsApplyable);
        addButton = (Button) v.findViewById(R.id.add_button);
        addButton.setOnClickListener(view -> addToCart());
        // The add button is shown only when a store is present and allows ordering.
        addButton.setVisibility(storeDto != null && storeDto.isOrderingAllowed() ? View.VISIBLE : View.GONE);

        quantityBlock = v.findViewById(R.id.quantityBlock);
        itemCountText = v.findViewById(R.id.menuItemCount);
        removeButton = v.findViewById(R.id.menuItemRemove);
        removeButton.setOnClickListener(view -> getPresenter().removeOneItem(item));
        addItemButton = v.findViewById(R.id.menuItemAdd);
        addItemButton.setOnClickListener(view -> addToCart());

        photoIndex = 0;

        if (menuItemDto == null || item == null) {
            return;
        }

        addButton.setText(R.string.add_item);

        final ImageInfo imageInfo = item.image;

        // Only a non-null url starts a load. The click opens the viewer only once a BitmapDrawable
        // has arrived, since the transparent placeholder and error drawables are not bitmaps.
        if (imageInfo != null && imageInfo.url != null) {
            RequestCreator imageRequestBuilder = ImageLoader.loadImage(imageInfo.url, 223, true);
            imageRequestBuilder.placeholder(R.color.transparent);
            imageRequestBuilder.error(R.color.transparent);
            imageRequestBuilder.into(itemImage, new ImageLoadCallback(placeholderText));
            itemImage.setOnClickListener(view -> {
                if (itemImage.getDrawable() != null && itemImage.getDrawable() instanceof BitmapDrawable) {
                    openPhotoViewer();
                }
            });
        } else {
            itemImage.setImageDrawable(null);
        }

        itemName.setText(item.name);
        placeholderText.setText(item.name.substring(0, 1));

        // A unit is passed to the formatter only for weightable items that have a unit of measure;
        // otherwise it gets null.
        String unit = null;
        if (item.weightable && item.uom != null) {
            unit = getString(item.uom.abbreviationRes);
        }
        // A DTO price of zero or less shows a "from" label built on the base price, e.g. price 0
        // shows from plus getBasePrice().
        if (menuItemDto.price.compareTo(BigDecimal.ZERO) > 0) {
            priceText.setText(StoreFormatter.formatPrice(item.price, storeDto.tenant.currency, unit));
        } else {
            priceText.setText(getString(R.string.from_price_item, StoreFormatter.formatPrice(item.getBasePrice(), storeDto.tenant.currency, unit)));
        }

        // A promo price that differs strikes through the regular price and shows the promo one,
        // e.g. 10 struck through next to 8; a promo of zero or less falls back to the "from" base
        // promo price.
        if (item.price.compareTo(item.priceWithPromo) != 0) {
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            promoPriceText.setVisibility(View.VISIBLE);
            if (item.priceWithPromo.compareTo(BigDecimal.ZERO) > 0) {
                promoPriceText.setText(StoreFormatter.formatPrice(item.priceWithPromo, storeDto.tenant.currency, unit));
            } else {
                promoPriceText.setText(getString(R.string.from_price_item, StoreFormatter.formatPrice(item.getBasePriceWithPromo(), storeDto.tenant.currency, unit)));
            }
        }

        // The price text shrinks uniformly between the text_10 and text_22 dimensions so long
        // prices fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceText, getContext().getResources().getDimensionPixelSize(R.dimen.text_10), getContext().getResources().getDimensionPixelSize(R.dimen.text_22), getContext().getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), TypedValue.COMPLEX_UNIT_PX);

        // The points badge appears only for a non-null, positive points quota.
        if (item.pointsQuota != null && item.pointsQuota.compareTo(BigDecimal.ZERO) > 0) {
            pointsApplyableView.setVisibility(View.VISIBLE);
        } else {
            pointsApplyableView.setVisibility(View.GONE);
        }

        descriptionText.setText(item.description);
        resetAddButtonText();

        // After 600 ms the presenter is asked to show this item's quantity, unless the sheet has
        // been closed by then. Handler() binds to the calling thread's looper, here the main thread.
        new Handler().postDelayed(() -> {
            if (getActivity() != null) getPresenter().showItemQuantity(menuItemDto.menuItemId);
        }, 600);
    }

    /**
     * A positive count swaps the add button for the quantity block showing that number; zero or
     * less shows the add button and hides the block.
     */
    public void updateItemCount(Integer count) {
        if (count > 0) {
            addButton.setVisibility(View.GONE);
            quantityBlock.setVisibility(View.VISIBLE);
            itemCountText.setText(String.valueOf(count));
        } else {
            addButton.setVisibility(View.VISIBLE);
            quantityBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Four outcomes. A non-weightable item without extras is added at once and the sheet stays
     * open. A weightable item with a positive amount and no extras is added with a formatted
     * quantity label. A weightable item without a positive amount opens the measure screen. Any
     * item with extras that needs no measurement opens modifiers. The last two close the sheet.
     */
    void addToCart() {
        StoreMenuPresenter presenter = getPresenter();

        // Reads as: not weightable, or a non-null amount above zero.
        boolean doesntNeedMeasurement = !item.weightable
                || (item.amount != null) && (item.amount.compareTo(BigDecimal.ZERO) > 0);
        if (doesntNeedMeasurement && hasNoExtras()) {
            String quantityWithUnits = null;
            if (item.weightable) {
                quantityWithUnits = StoreFormatter.formatQuantityWithUnit(getContext(), item.amount, item.uom);
            }
            presenter.addItem(item, item.amount, null, quantityWithUnits);
        } else {
            // Reaching this branch means the item is weightable, so the inner check always passes
            // here.
            if (!doesntNeedMeasurement) {
                if (item.weightable) {
                    presenter.openMeasure(item, item.amount);
                }
            } else {
                // Copies the cart quantity into the DTO so the modifiers screen starts from the
                // same quantity.
                menuItemDto.quantity = item.quantity;
                presenter.openModifiers(menuItemDto, item.amount);
            }
            dismiss();
        }
    }

}
