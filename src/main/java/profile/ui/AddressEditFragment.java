/*
 * Edits one saved address in a form of three text fields, with an AddressModel as the working
 * copy. onCreate takes the address from the arguments or creates a new one with a fresh id.
 * initViews fills the fields from the model, and locate writes a device position into it. save
 * copies the fields back and sends the model with addAddress or editAddress, chosen by isNew.
 * Coordinates live in the model between a locate and a save.
 */
package profile.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.fragment.BaseFragment2;
import app.common.AppConstants;
import app.core.model.AddressModel;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.activities.ProfileEditActivity;

import rx.android.schedulers.AndroidSchedulers;

import java.util.UUID;

/**
 * A saved address as a plain form: the address, the apartment and the courier's instructions.
 * "Use my location" fills the address from where the device is. The position stays with the
 * address text it came with: typing another address drops it. Save adds or edits the address;
 * once the server has it the screen closes with RESULT_OK, so the list reloads.
 */
public class AddressEditFragment extends BaseFragment2
{
    private static final String TAG = "AddressEditFragment";

    private AddressModel address;
    /**
     * Set once in onCreate. True means the address arrived null, so save must add it rather than
     * edit it.
     */
    private boolean isNew;
    private EditText fullAddressInput;
    private EditText apartmentInput;
    private EditText instructionsInput;
    private View saveButton;


    /**
     * A null address opens an empty form for a new one.
     */
    @NonNull
    public static AddressEditFragment newInstance(@Nullable AddressModel address)
    {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_address_edit);
        args.putParcelable(AppConstants.EXTRA_PROFILE_ADDRESS, address);

        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        address = requireArguments().getParcelable(AppConstants.EXTRA_PROFILE_ADDRESS);
        isNew = address == null;
        if (isNew) {
            // The id is chosen on the device, so the address already has one when addAddress sends
            // it.
            address = new AddressModel(UUID.randomUUID().toString());
        }
    }


    @Override
    protected void initViews(@NonNull View root)
    {
        fullAddressInput = findView(R.id.addressEdit_full);
        apartmentInput = findView(R.id.addressEdit_apartment);
        instructionsInput = findView(R.id.addressEdit_instructions);
        saveButton = findView(R.id.addressEdit_save);

        fullAddressInput.setText(address.fullAddress);
        // The apartment is kept in the model's comment field.
        apartmentInput.setText(address.comment);
        instructionsInput.setText(address.instructions);

        setClickListener(R.id.addressEdit_locate, v -> locate());
        saveButton.setOnClickListener(v -> save());
    }


    private void locate()
    {
        // first() takes the first fix and ends the stream, so one tap writes the address once.
        // Results come on the main thread because they touch the input field.
        addSubscription(Application.getComponent()
                .getLocationProvider()
                .getLocation(getActivity())
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(location -> {
                    AddressModel located = new AddressModel(location);
                    // Only the address text and the coordinates are copied, so the id, apartment
                    // and instructions stay as they were.
                    address.fullAddress = located.fullAddress;
                    address.latitude = located.latitude;
                    address.longitude = located.longitude;
                    fullAddressInput.setText(address.fullAddress);
                }, this::showError));
    }


    private void save()
    {
        String fullAddress = fullAddressInput.getText().toString().trim();
        // Coordinates belong to the text they were found with. A stored "1 High St" with a
        // position and a typed "2 High St" drops the position. A null stored text and an empty
        // field compare as equal, so nothing is dropped.
        if (!TextUtils.equals(fullAddress, TextUtils.isEmpty(address.fullAddress) ? "" : address.fullAddress)) {
            address.latitude = null;
            address.longitude = null;
        }
        // Overwritten only after the comparison above, which needs the old text.
        address.fullAddress = fullAddress;
        address.comment = apartmentInput.getText().toString().trim();
        address.instructions = instructionsInput.getText().toString().trim();

        // Disabled while the request runs so that a second tap cannot send it twice; the error
        // path turns it back on.
        saveButton.setEnabled(false);
        addSubscription((isNew
                ? Application.getComponent().getProfileApi().addAddress(address)
                : Application.getComponent().getProfileApi().editAddress(address))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ((ProfileEditActivity) requireActivity()).finishWithResult(),
                        error -> {
                            saveButton.setEnabled(true);
                            showError(error);
                        }));
    }


    @Override
    protected String getScreenName()
    {
        return TAG;
    }
}
