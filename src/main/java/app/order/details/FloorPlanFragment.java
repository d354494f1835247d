/*
 * Lists every table of every floor plan in the draft's store as a choice, named from the plan name
 * and table number; a tap sends that table's id to the presenter.
 */
package app.order.details;

import android.os.Bundle;

import app.client.shared.core.common.model.floor.FloorPlan;
import app.client.shared.core.common.model.floor.FloorTable;
import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * The tables of the store's floor plans; choosing one seats the order there.
 */
public class FloorPlanFragment extends OrderChoicesFragment {

    public static FloorPlanFragment newInstance(String floorPlanId, boolean isEditable) {
        FloorPlanFragment fragment = new FloorPlanFragment();
        Bundle args = choicesArgs(R.string.order_table, isEditable);
        args.putString("floor_plan_id", floorPlanId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        DraftOrder draft = presenter.getDraftOrder();
        // With no draft, store or floor plans, the list stays empty; plans without tables are
        // skipped below.
        if (draft == null || draft.order.store == null || draft.order.store.floorPlans == null) {
            return;
        }
        for (FloorPlan plan : draft.order.store.floorPlans) {
            if (plan.tables == null) {
                continue;
            }
            for (FloorTable table : plan.tables) {
                // A table is marked selected when its number, not its id, equals the order's
                // tableId, while a tap sends the id.
                boolean selected = table.number != null && table.number.equals(draft.order.tableId);
                // A missing plan name shows as empty text and a missing table number as 0.
                String name = getString(R.string.floor_table_name, plan.name != null ? plan.name : "", table.number != null ? table.number : 0);
                addChoice(name, selected, v -> presenter.setTable(table.id));
            }
        }
    }
}
