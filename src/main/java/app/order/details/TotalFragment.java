/*
 * Lists the order total followed by one choice for each tip option of the store, each labelled
 * with its percent and the money it adds. Tapping the total goes back, and tapping a tip hands it
 * to setTip.
 */
package app.order.details;

import android.os.Bundle;

import app.core.util.StoreFormatter;
import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.TipAmount;
import com.mirotra.customer.core.payment.network.model.TipSetting;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The order total and the tips the store offers on it.
 */
public class TotalFragment extends OrderChoicesFragment {

    public static TotalFragment newInstance(BigDecimal total) {
        TotalFragment fragment = new TotalFragment();
        Bundle args = choicesArgs(R.string.tips_title, true);
        // The total travels as a plain string so that BigDecimal keeps its exact scale; a null
        // total becomes 0.
        args.putString("total", total != null ? total.toPlainString() : "0");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        BigDecimal total = new BigDecimal(getArguments().getString("total", "0"));
        DraftOrder draft = presenter.getDraftOrder();
        // With no draft, or no store on it, only the total row is listed.
        TipSetting tips = draft != null && draft.order.store != null ? draft.order.store.getTipSettingWithNoTip() : null;
        addChoice(getString(R.string.order_total_value, StoreFormatter.formatCurrency(total)), false, v -> presenter.goBack());
        if (tips == null) {
            return;
        }
        for (TipAmount tip : tips.tips) {
            // Example: a total of 23.45 at 15 percent is 351.75 / 100 = 3.5175, rounded half up to
            // 3.52, the same formula setTip uses.
            BigDecimal amount = total.multiply(BigDecimal.valueOf(tip.percent)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            // A 0 percent option is the no-tip choice and shows no amount.
            String label = tip.percent == 0 ? getString(R.string.tips_none)
                    : getString(R.string.tips_percent, tip.percent, StoreFormatter.formatCurrency(amount));
            addChoice(label, false, v -> presenter.setTip(tip));
        }
    }
}
