/*
 * Builds the profile screen: an optional QR code with the card number, points, a bonuses entry,
 * name with avatar, birthday, each contact, and links to passcode settings and addresses. The
 * profile comes from loadProfile, while observeQrEnabled, observePoints and observeBonuses each
 * feed one more field. Each of them stores its value and calls render, which clears the container
 * and rebuilds every row from the current fields. render does nothing until profile is set, so
 * values that arrive earlier are kept and drawn on the first render after the load. Contact
 * actions reload the whole profile when they succeed.
 */
package profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.base.activity.BaseActivity;
import app.base.activity.DrawerActivity;
import app.base.fragment.BaseFragment2;
import app.common.AppConstants;
import app.core.analytics.Analytics;
import app.core.error.ErrorMessages;
import app.core.model.NavDrawerItem;
import app.core.tools.AppUtils;
import app.core.tools.QrCodeGenerator;
import app.core.ui.DimensionUtils;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.core.util.DrawableUtils;
import app.core.util.ImageLoader;
import app.core.util.IntentUtils;
import app.core.util.StoreFormatter;
import app.core.util.Toasts;
import app.profile.models.ContactVerificationArgs;
import app.promo.PromoFragment;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.MenuAction;
import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.profile.network.model.ProfileContact;
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.R;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

/**
 * Personal information (name, phones) and feed of bonuses
 */
public class ProfileFragment extends BaseFragment2
{
    private static final String TAG = "ProfileFragment";

    /**
     * Built in onViewCreated; loadProfile, deleteContact and setDefaultContact switch it between
     * loading, content and error. Unlike the addresses screen, it has no empty view.
     */
    private ContentStateController stateLayout;
    private TextView errorLabel;

    /**
     * Null until the first successful load; render and the toolbar edit button both wait for it.
     */
    private ContactProfileResponse profile;
    /**
     * False until observeQrEnabled reports true; it controls the QR block at the top of render.
     */
    private boolean showQr;

    /**
     * Null keeps the points row out of render, which is the case while points are hidden, disabled
     * or not yet loaded.
     */
    private Integer points;
    /**
     * Null or empty keeps the bonuses row out of render.
     */
    private List<Promo> bonuses;


    @NonNull
    public static ProfileFragment newInstance()
    {
        // The layout resource goes into the arguments under "layoutIdArg".
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void onContactClicked(ProfileContact contact)
    {
        // Only contacts not marked default (isDefault null or false) open the verification screen;
        // a tap on the default contact does nothing.
        if (contact.isDefault == null || contact.isDefault == false) {
            IntentUtils.openContactVerification((BaseActivity) getActivity(), new ContactVerificationArgs(contact));
        }
    }


    private boolean onContactLongClicked(ProfileContact contact)
    {
        if (contact == null) {
            // Returning true consumes the long press, so no click follows even when there is
            // nothing to show.
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> textAdapter = new ArrayAdapter<>(getActivity(),
                androidx.appcompat.R.layout.select_dialog_item_material);
        final List<MenuAction> items = new ArrayList<>();

        // The default contact gets no actions. Remove is offered for any other contact, and set as
        // login only when that contact is verified.
        if (contact.isDefault == null || contact.isDefault == false) {
            // remove
            items.add(new MenuAction(getString(R.string.remove_contact), ((dialog) -> confirmDeleteContact(contact))));

            if (contact.verified) {
                // set default for login
                items.add(new MenuAction(getString(R.string.set_as_login), ((dialog) -> setDefaultContact(contact))));
            }
        }

        // Titles are added synchronously in the same order as items, so the index passed to the
        // dialog click matches items.get(which).
        Observable.from(items)
                .forEach(item -> textAdapter.add(item.getTitle()));

        builder.setAdapter(textAdapter, ((dialog, which) -> {
            items.get(which)
                    .getHandler()
                    .handle(dialog);
            dialog.dismiss();
        }));

        // With no actions, as for the default contact, no dialog is shown at all.
        if (!items.isEmpty()) {
            builder.create()
                    .show();
        }

        return true;
    }


    private void loadProfile()
    {
        stateLayout.showLoading();
        // The request runs on the io scheduler and results come back on the main thread, where the
        // views are updated.
        addSubscription(Application.getComponent()
                .getProfileApi()
                .loadProfile(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Stored before render so render sees it; showContent then reveals the rebuilt
                    // rows.
                    this.profile = response;
                    render();
                    stateLayout.showContent();
                }, error -> {
                    // The error view holds try_again_button, which calls this method again.
                    stateLayout.showError();
                    errorLabel.setText(ErrorMessages.fromThrowable(error, this)
                            .getMessage());
                }));
    }


    private void deleteContact(final ProfileContact model)
    {
        // A null contact is ignored and the screen state stays as it is.
        if (model == null) {
            return;
        }
        stateLayout.showLoading();
        Application.getComponent()
                .getProfileApi()
                .removeContact(model)
                .subscribe(response -> {
                            // The toast comes before the attachment check; only the reload needs
                            // the view.
                            Toasts.showToast(this, R.string.done);
                            if (isViewAttached()) {
                                // The reload rebuilds the contact rows from the fresh profile and
                                // ends in the content or error state.
                                loadProfile();
                            }
                        },
                        // error
                        error -> {
                            if (isViewAttached()) {
                                // The old rows are still in place, so content is shown again
                                // behind the error dialog.
                                stateLayout.showContent();
                                showDialog(ErrorMessages.createErrorDialog(error, this));
                            }
                        });
    }


    private void setDefaultContact(final ProfileContact model)
    {
        // Same flow as deleteContact: after success the reload moves the default marker to the new
        // login contact.
        if (model == null) {
            return;
        }
        stateLayout.showLoading();
        Application.getComponent()
                .getProfileApi()
                .setDefaultContact(model)
                .subscribe(
                        // next
                        response -> {
                            Toasts.showToast(this, R.string.done);
                            if (isViewAttached()) {
                                loadProfile();
                            }
                        },
                        // error
                        error -> {
                            if (isViewAttached()) {
                                stateLayout.showContent();
                                showDialog(ErrorMessages.createErrorDialog(error, this));
                            }
                        });
    }


    private void addDivider(LinearLayout container)
    {
        View divider = new View(getActivity());
        divider.setBackgroundColor(getResources().getColor(R.color.bg_grey_light));
        // The height is 1dp converted to pixels and truncated to int. At density 1.5 that is 1.5,
        // drawn as 1 px; at 3.0 it is 3 px.
        ViewGroup.LayoutParams dividerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(getActivity(), 1));
        container.addView(divider, dividerLayoutParams);
    }


    private void confirmDeleteContact(final ProfileContact model)
    {
        final String title = getString(R.string.remove_contact);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(R.string.are_you_sure);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
        });
        // Only OK removes the contact; cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> deleteContact(model));
        builder.create()
                .show();
    }


    private void observeQrEnabled()
    {
        addSubscription(Application.getComponent()
                .getProfileApi()
                .observeQrEnabled()
                .subscribe(showQr -> {
                    // An unchanged value skips the rebuild, since render recreates every row.
                    if (this.showQr == showQr) {
                        return;
                    }

                    this.showQr = showQr;
                    render();
                }, AppLog::logException));
    }


    private void observeBonuses()
    {
        // When bonuses are hidden nothing is subscribed, bonuses stays null and the row never
        // appears.
        if (Application.getComponent()
                .getProfileApi()
                .isBonusesHidden()) {
            return;
        }

        // show new bonuses
        addSubscription(Application.getComponent()
                .getPromoService()
                .observeBonuses()
                .subscribe(promo -> {
                    boolean emptyOldPromo = bonuses == null || bonuses.isEmpty();
                    boolean emptyNewPromo = promo.data == null
                            || promo.data.results == null
                            || promo.data.results.isEmpty();

                    // The rebuild is skipped only when both lists are empty. If the old list had
                    // items and the new one is empty, the field is still replaced, and render
                    // drops the row.
                    if (emptyOldPromo && emptyNewPromo) {
                        // prevent rerendering
                        return;
                    }

                    // Missing data clears the field to null; otherwise the new results, possibly
                    // empty, replace the old ones.
                    this.bonuses = promo.data != null
                            ? promo.data.results
                            : null;
                    render();
                }, AppLog::logException));
    }


    private void observePoints()
    {
        // When points are hidden or disabled no request is made, and the points field stays null.
        if (AppUtils.isPointsHidden() || Application.getInstance()
                .getConfig()
                .isPointsDisabled()) {
            return;
        }

        addSubscription(Application.getComponent()
                .getProfileApi()
                .observeProfile()
                .flatMap(profileResponse -> {
                    // The profile's card number is used to load the balance. A null profile maps
                    // to null points, which hides the row.
                    if (profileResponse != null) {
                        return Application.getComponent()
                                .getAuthService()
                                .loadPoints(profileResponse.cardNumber)
                                .map(response -> response.data.points);
                    }
                    else {
                        return Single.<Integer>just(null);
                    }
                })
                .subscribe(points -> {
                    // Objects.equals treats two nulls as equal and avoids unboxing the Integer. An
                    // unchanged balance, or still no balance, therefore skips render.
                    if (Objects.equals(this.points, points)) {
                        return;
                    }

                    this.points = points;
                    render();
                }, AppLog::logException));
    }


    /**
     * Create a view with two lines, icon and title of the element
     */
    @SuppressWarnings({"ConstantConditions", "HardCodedStringLiteral"})
    private View createRow(LayoutInflater inflater, LinearLayout container, String title, String subTitle, int iconRes)
    {
        View itemView = inflater.inflate(R.layout.common_li_icon_title_subtitle, container, false);

        TextView titleView = itemView.findViewById(android.R.id.title);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.text_color));
        // Text set from null or an empty string has length 0, so that line is removed. The
        // passcode row passes a null subtitle and shows only its title.
        if (titleView.getText()
                .length() == 0) {
            titleView.setVisibility(View.GONE);
        }

        TextView subTitleView = itemView.findViewById(android.R.id.text1);
        subTitleView.setText(subTitle);
        subTitleView.setTextColor(getResources().getColor(R.color.text_color));
        if (subTitleView.getText()
                .length() == 0) {
            subTitleView.setVisibility(View.GONE);
        }

        // An iconRes of 0 leaves the icon view as inflated; the name row relies on this and sets
        // the avatar itself.
        if (iconRes != 0) {
            ImageView iconView = itemView.findViewById(android.R.id.icon);
            iconView.setImageDrawable(DrawableUtils.getTintedDrawable(iconRes, R.color.icon_color));
        }

        return itemView;
    }


    private void render()
    {
        // The fields are read once into locals. A missing activity, view or profile means there is
        // nothing to draw yet.
        final FragmentActivity activity = getActivity();
        final View view = getView();
        final ContactProfileResponse profile = this.profile;

        if (activity == null || view == null || profile == null) {
            // there is nothing to render
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout container = view.findViewById(R.id.container);
        // Each render starts from an empty container, so rows are never duplicated when several
        // sources call render.
        container.removeAllViews();

        // qr code
        if (showQr) {
            // The QR encodes the card number after a fixed app link prefix, and the same number is
            // shown as text above it.
            View qrView = inflater.inflate(R.layout.profile_li_qr, container, false);

            TextView cardView = qrView.findViewById(R.id.profile_cardNumber);
            cardView.setText(getString(R.string.profile_label_cardNumber, profile.cardNumber));

            ImageView qrCode = qrView.findViewById(R.id.profile_barcode);
            qrCode.setImageBitmap(QrCodeGenerator.generate("exampleapp://c/" + profile.cardNumber));

            container.addView(qrView);
        }

        // points
        if (points != null) {
            View pointsView = inflater.inflate(R.layout.common_li_simple, container, false);

            TextView pointsTextView = pointsView.findViewById(android.R.id.title);
            // The number of points both chooses the plural form and fills the digit. For example,
            // 1 and 5 can use different wordings in the same language.
            pointsTextView.setText(getResources().getQuantityString(R.plurals.point_with_digit, points, points));
            container.addView(pointsView);
            addDivider(container);
        }

        // bonuses
        if (bonuses != null && !bonuses.isEmpty()) {
            // updateState is called on each bonus before isAvailable is read. For example, three
            // bonuses of which two are available give a count of 2.
            int bonusCount = 0;
            for (Promo bonus : bonuses) {
                bonus.updateState();
                if (bonus.isAvailable()) {
                    bonusCount++;
                }
            }

            View bonusesView = inflater.inflate(R.layout.profile_li_bonuses, container, false);

            View availableView = bonusesView.findViewById(android.R.id.icon);
            // The icon is enabled only when at least one bonus is available; with a count of 0 the
            // badge is hidden too.
            availableView.setEnabled(bonusCount > 0);

            TextView bonusCountView = bonusesView.findViewById(android.R.id.text1);
            if (bonusCount > 0) {
                bonusCountView.setText(String.valueOf(bonusCount));
                bonusCountView.setVisibility(View.VISIBLE);
            }
            else {
                bonusCountView.setVisibility(View.GONE);
            }

            // Opens the promo list inside the drawer activity under the promo drawer item's tag.
            bonusesView.setOnClickListener(v -> getDrawerActivity().replaceFragment(PromoFragment.newInstance(true),
                    NavDrawerItem.PROMO.tag, true));

            container.addView(bonusesView);
            addDivider(container);
        }

        // name
        View nameView = createRow(inflater, container, profile.getFullName(), getString(R.string.all_hint_userName),
                0);
        // The name row passes no icon to createRow. Its icon view gets either the loaded avatar,
        // with the user icon as placeholder, or the tinted user icon.
        ImageView avatarImageView = nameView.findViewById(android.R.id.icon);
        if (profile.avatar != null) {
            RequestCreator avatarCreator = ImageLoader.loadImage(profile.avatar
                    .url, 44, true);

            avatarCreator.placeholder(R.drawable.ic_user);
            avatarCreator.into(avatarImageView);
        }
        else {
            avatarImageView.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.ic_user, R.color.icon_color));
        }


        container.addView(nameView);
        addDivider(container);

        // birthday
        container.addView(createRow(inflater, container, StoreFormatter.formatDate(profile.birthday, true),
                getString(R.string.all_hint_birthday), R.drawable.ic_gift));
        addDivider(container);

        // contacts
        final List<ProfileContact> contacts = profile.getContacts();
        // A null contact list adds no contact rows.
        if (contacts != null) {
            for (ProfileContact contact : contacts) {
                View contactView = inflater.inflate(R.layout.profile_li_contact, container, false);
                // Each row's listeners capture their own contact: taps go to onContactClicked and
                // long presses to onContactLongClicked.
                contactView.setOnClickListener(v -> onContactClicked(contact));
                contactView.setOnLongClickListener(v -> onContactLongClicked(contact));

                TextView contactTitleView = contactView.findViewById(android.R.id.title);
                contactTitleView.setTextColor(getResources().getColor(R.color.text_color));
                // Phone numbers are shown in international format; other contact types are shown
                // as stored.
                if (contact.contactType == ProfileContact.Type.PHONE) {
                    contactTitleView.setText(StoreFormatter.formatPhoneInternational(contact.contactValue));
                }
                else {
                    contactTitleView.setText(contact.contactValue);
                }

                ImageView contactIconView = contactView.findViewById(android.R.id.icon);

                contactIconView.setImageDrawable(DrawableUtils.getTintedDrawable(contact.contactType.iconRes, R.color.icon_color));
                // Boolean.TRUE.equals handles a null isDefault, which leaves the marker hidden.
                if (Boolean.TRUE.equals(contact.isDefault)) {
                    // show marker
                    View markerView = contactView.findViewById(R.id.defaultMarker);
                    markerView.setVisibility(View.VISIBLE);
                }

                container.addView(contactView);
                addDivider(container);
            }
        }

        // configure passcode
        View passcodeView = createRow(inflater, container, getString(R.string.configure_passcode), null,
                R.drawable.ic_lock);
        // The passcode and addresses rows are added on every render, whatever the profile holds.
        passcodeView.setOnClickListener(v -> IntentUtils.openPasscodeSettings(activity));
        container.addView(passcodeView);
        addDivider(container);

        // my addresses
        View addressesView = createRow(inflater, container, getString(R.string.my_addresses),
                getString(R.string.all_hint_editAddresses), R.drawable.ic_svg_addresses);
        addressesView.setOnClickListener(v -> IntentUtils.openAddresses(activity));
        container.addView(addressesView);
        addDivider(container);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results reload. The three request codes cover editing the profile and
        // verifying or adding a contact.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == AppConstants.REQUEST_EDIT_PROFILE
                || requestCode == AppConstants.REQUEST_VERIFY_CONTACT
                || requestCode == AppConstants.REQUEST_ADD_CONTACT) {
            loadProfile();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Screen tracking runs once per fragment creation, not each time the view is rebuilt.
        Analytics.trackScreen("examplevendor.customer.profile");
    }


    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        super.onViewCreated(root, savedInstanceState);

        // Throws at once if the host is not a DrawerActivity, since the toolbar setup below needs
        // it.
        final DrawerActivity drawerActivity = Objects.requireNonNull(getDrawerActivity());

        this.errorLabel = root.findViewById(R.id.error_label);
        root.findViewById(R.id.try_again_button)
                .setOnClickListener(v -> loadProfile());

        drawerActivity.setToolbar((Toolbar) root.findViewById(R.id.app_toolbar));
        drawerActivity.setTitle(R.string.profileActivityTitle);
        View editButton = LayoutInflater.from(getContext())
                .inflate(R.layout.common_ui_edit_button, null);
        editButton.setOnClickListener(v -> {
            // Taps before the first load do nothing because profile is still null.
            if (profile != null) {
                IntentUtils.openEditProfile(getActivity(), profile);
            }
        });
        ImageView editImage = editButton.findViewById(R.id.edit);
        editImage.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.ic_notes, R.color.icon_color));
        drawerActivity.addToolbarButton(editButton);

        // Must exist before loadProfile below, which calls showLoading on it immediately.
        this.stateLayout = (new ContentStateController.ContentStateBuilder())
                .setLoadingView(root.findViewById(R.id.loading_ui))
                .setContentView(root.findViewById(R.id.content_ui))
                .setErrorView(root.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // The observers may report before the profile arrives; their values are stored and drawn
        // once render has a profile.
        observeQrEnabled();
        loadProfile();
        observePoints();
        observeBonuses();
    }


    @Override
    protected String getScreenName()
    {
        return TAG;
    }
}
