/*
 * Base for one-field order screens: a label, an EditText holding the passed text, and a save
 * button that hands the trimmed text to the subclass's onSave along with the presenter from the
 * activity. The label, text and editable flag travel in the arguments built by inputArgs. When the
 * screen is not editable, the field is disabled and the save button is hidden.
 */
package app.order.details;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.base.fragment.BaseFragment2;
import app.order.di.HasOrderComponent;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * A one-field order screen: a label, the text to edit and a save button.
 */
abstract class OrderInputFragment extends BaseFragment2 {

    /**
     * Protected so that subclasses can read or adjust the field once initViews has found it.
     */
    protected EditText input;

    static Bundle inputArgs(int labelRes, String text, boolean editable) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_input);
        args.putInt("label", labelRes);
        args.putString("text", text);
        args.putBoolean("is_editable", editable);
        return args;
    }

    protected ContactSource getPresenter() {
        return getActivity() instanceof HasOrderComponent ? ((HasOrderComponent) getActivity()).getContactSource() : null;
    }

    protected int getInputType() {
        // Multi-line plain text unless a subclass overrides this method.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    /**
     * Hands the text to the presenter; called only with a presenter.
     */
    protected abstract void onSave(ContactSource presenter, String text);

    @Override
    protected void initViews(View view) {
        Bundle args = getArguments();
        TextView label = view.findViewById(R.id.order_input_label);
        input = view.findViewById(R.id.order_input_text);
        Button saveButton = view.findViewById(R.id.order_input_save);
        // Editable by default when the arguments or the flag are missing.
        boolean editable = args == null || args.getBoolean("is_editable", true);
        if (args != null) {
            label.setText(args.getInt("label"));
            input.setText(args.getString("text"));
        }
        input.setInputType(getInputType());
        input.setEnabled(editable);
        saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setOnClickListener(v -> {
            ContactSource presenter = getPresenter();
            if (presenter != null) {
                // The text is trimmed first, so whitespace-only input reaches onSave as an empty
                // string; with no presenter the tap does nothing.
                onSave(presenter, input.getText().toString().trim());
            }
        });
    }
}
