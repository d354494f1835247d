/*
 * Edits a profile's first name, last name and birthday. The profile arrives as JSON, and onCreate
 * parses it into a ContactProfileResponse that the form edits in place. save then sends that whole
 * object with updateProfile. The birthday is picked in a date dialog rather than typed, and both
 * the dialog and the stored value work in UTC.
 */
package profile.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.fragment.BaseFragment2;
import app.common.AppConstants;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.activities.ProfileEditActivity;
import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;

import rx.android.schedulers.AndroidSchedulers;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The profile's name and birthday as a plain form. Save sends them; once the server has them the
 * screen closes with RESULT_OK, so the profile reloads. The birthday is a day, kept as its UTC
 * midnight like the profile shows it.
 */
public class EditProfileFragment extends BaseFragment2
{
    private static final String TAG = "EditProfileFragment";

    /**
     * Working copy of the profile. The names are written into it on save, and the birthday as soon
     * as it is picked, so a failed save leaves those changes in place for the next try.
     */
    private ContactProfileResponse profile;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private TextView birthdayView;
    private View saveButton;


    /**
     * The profile travels as its JSON.
     */
    @NonNull
    public static EditProfileFragment newInstance(String profileJson)
    {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_edit);
        args.putString(AppConstants.EXTRA_PROFILE_INFO, profileJson);

        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        profile = JsonUtils.getGson().fromJson(requireArguments().getString(AppConstants.EXTRA_PROFILE_INFO), ContactProfileResponse.class);
    }


    @Override
    protected void initViews(@NonNull View root)
    {
        firstNameInput = findView(R.id.editProfile_firstName);
        lastNameInput = findView(R.id.editProfile_lastName);
        birthdayView = findView(R.id.editProfile_birthday);
        saveButton = findView(R.id.editProfile_save);

        firstNameInput.setText(profile.firstName);
        lastNameInput.setText(profile.lastName);
        showBirthday();

        birthdayView.setOnClickListener(v -> pickBirthday());
        saveButton.setOnClickListener(v -> save());
    }


    private void showBirthday()
    {
        // Reads profile.birthday each time it runs, so calling it after a pick shows the new day.
        birthdayView.setText(StoreFormatter.formatDate(profile.birthday, true));
    }


    private void pickBirthday()
    {
        // The picker opens at the stored day as read in UTC. 2000-05-10 00:00 UTC is still 9 May
        // in New York, so a local calendar would open a day early.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (profile.birthday != null) {
            calendar.setTime(profile.birthday);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the time of day and every other field, so the birthday is exactly the
            // UTC midnight of the chosen day.
            chosen.clear();
            // The picker gives a zero-based month, the same way Calendar counts it.
            chosen.set(year, month, day);
            profile.birthday = chosen.getTime();
            showBirthday();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // No day after today can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        showDialog(dialog);
    }


    /**
     * The server checks the values; a refusal is shown and the form stays open.
     */
    private void save()
    {
        // The names are trimmed before they are sent.
        profile.firstName = firstNameInput.getText().toString().trim();
        profile.lastName = lastNameInput.getText().toString().trim();

        // Disabled until the answer comes, so one tap sends one request; the error path turns it
        // back on.
        saveButton.setEnabled(false);
        addSubscription(Application.getComponent()
                .getProfileApi()
                .updateProfile(profile)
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
