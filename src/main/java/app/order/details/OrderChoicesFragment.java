/*
 * Base for order screens that show a title and a column of choice buttons built from the
 * presenter's draft. Subclasses pass their title and editable flag through choicesArgs and fill
 * the list in addChoices by calling addChoice. refresh clears and rebuilds the buttons; it runs
 * after the view is created and can be called again after the draft changes.
 */
package app.order.details;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.fragment.BaseFragment2;
import app.order.di.HasOrderComponent;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * An order screen that offers a list of choices, one button each.
 */
public abstract class OrderChoicesFragment extends BaseFragment2 {

    private LinearLayout choicesContainer;

    protected static Bundle choicesArgs(int titleRes, boolean editable) {
        Bundle args = new Bundle();
        // Every choices screen shares one layout, which must contain the title and container ids
        // read in initViews.
        args.putInt("layoutIdArg", R.layout.order_f_choices);
        args.putInt("title", titleRes);
        args.putBoolean("is_editable", editable);
        return args;
    }

    protected ContactSource getPresenter() {
        return getActivity() instanceof HasOrderComponent ? ((HasOrderComponent) getActivity()).getContactSource() : null;
    }

    protected boolean isEditable() {
        // Editable unless the arguments say otherwise; missing arguments or a missing key count as
        // editable.
        return getArguments() == null || getArguments().getBoolean("is_editable", true);
    }

    /**
     * Adds the choices with addChoice.
     */
    protected abstract void addChoices(ContactSource presenter);

    protected void addChoice(CharSequence text, boolean selected, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setSelected(selected);
        // On a read-only screen only the selected choice stays enabled, so the current value still
        // stands out.
        button.setEnabled(isEditable() || selected);
        button.setOnClickListener(onClick);
        // Buttons fill the width and stack in the order addChoice is called.
        choicesContainer.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void initViews(View view) {
        TextView title = view.findViewById(R.id.order_choices_title);
        choicesContainer = view.findViewById(R.id.order_choices_container);
        if (getArguments() != null) {
            title.setText(getArguments().getInt("title"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Rebuilds the choices from the presenter's current order.
     */
    public void refresh() {
        ContactSource presenter = getPresenter();
        // Does nothing before initViews has found the container, or while the activity has no
        // order component.
        if (choicesContainer == null || presenter == null) {
            return;
        }
        // Old buttons are removed first, so repeated refreshes never duplicate choices.
        choicesContainer.removeAllViews();
        addChoices(presenter);
    }
}
