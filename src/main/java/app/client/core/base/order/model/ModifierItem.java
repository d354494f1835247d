/*
 * Models every row type of the modifier list as one mutable class: each constructor fills only the
 * fields its type uses and leaves the rest null. Selection and quantity are stored on the backing
 * Modifier or ModifierOption when there is one. Every change is pushed to listeners that a bound
 * view registers after clearing the old ones. isSameContent compares what two rows show.
 */
package app.client.core.base.order.model;

import app.catalog.adapter.ModifierAdapter;
import app.client.core.base.order.state.ItemState;
import app.client.core.base.order.state.SectionKey;

import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierOption;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One row of the modifier list: a section title, a related modifier, a group option, a row of
 * the chosen-modifiers list, or one of the two list markers. key and level name the row's own
 * section key (a modifier's id and view number, an option's id at level 0); relatedKey names the
 * section a related modifier opens. Rows compare by identity, so the same row object is the same
 * list entry.
 */
public class ModifierItem {
    public ModifierAdapter.ItemType type;
    public String title;
    public Modifier modifier;
    public ModifierOption option;
    public ItemState state;
    public String key;
    public Integer level;
    public String relatedKey;

    /**
     * Selection of a row with no modifier; a modifier row ignores it and uses modifier.selected.
     */
    private boolean selected;
    /**
     * Listeners are held until the matching clear call, so a rebound view must clear first or the
     * old view keeps getting calls.
     */
    private final List<Action1<Boolean>> selectionListeners = new ArrayList<>();
    private final List<Action1<Integer>> countListeners = new ArrayList<>();

    /**
     * A section title row.
     */
    public ModifierItem(String title) {
        this.type = ModifierAdapter.ItemType.ITEM_SECTION;
        this.title = title;
    }

    /**
     * The start marker (true) or the end marker (false) of the list.
     */
    public ModifierItem(boolean start) {
        this.type = start ? ModifierAdapter.ItemType.ITEM_LIST_START : ModifierAdapter.ItemType.ITEM_LIST_END;
    }

    public ModifierItem(Modifier modifier, boolean plural) {
        this.type = plural ? ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER_PLURAL : ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER;
        this.modifier = modifier;
        // key and relatedKey both take relatedModifierId here.
        this.key = modifier.relatedModifierId;
        this.level = modifier.viewNumber;
        this.relatedKey = modifier.relatedModifierId;
    }

    public ModifierItem(ModifierOption option, boolean plural) {
        this.type = plural ? ModifierAdapter.ItemType.ITEM_COMMON_MODIFIER_PLURAL : ModifierAdapter.ItemType.ITEM_COMMON_MODIFIER;
        this.option = option;
        this.key = option.id;
        this.level = 0;
        // An option counts as chosen when its quantity is positive, e.g. 2 gives true and 0 gives
        // false; later quantity changes do not update this flag.
        this.selected = option.quantity > 0;
    }

    /**
     * A row of the chosen-modifiers list.
     */
    public ModifierItem(ItemState state) {
        this.type = ModifierAdapter.ItemType.ITEM_MODIFIER_GROUP;
        this.state = state;
        // A state without a section key leaves key and level null.
        this.key = state.sectionKey != null ? state.sectionKey.name : null;
        this.level = state.sectionKey != null ? state.sectionKey.level : null;
    }

    /**
     * A modifier row keeps its selection on the modifier itself, so changes made to the modifier
     * directly are seen here. A chosen modifier counts at least once, an unchosen one not at all.
     */
    public boolean isSelected() {
        return modifier != null ? modifier.selected : selected;
    }

    public void setSelected(boolean selected) {
        if (modifier != null) {
            modifier.selected = selected;
            if (!selected) {
                // Examples: unselecting with quantity 3 sets it to 0; selecting with quantity 0
                // sets 1, and selecting with quantity 3 keeps 3.
                modifier.quantity = 0;
            } else if (modifier.quantity == 0) {
                modifier.quantity = 1;
            }
        } else {
            // Non-modifier rows only flip the flag; an option's quantity is left as it is.
            this.selected = selected;
        }
        // Notifies from a copy, so a listener may add or clear listeners during the call without
        // breaking the loop.
        for (Action1<Boolean> listener : new ArrayList<>(selectionListeners)) {
            listener.call(selected);
        }
    }

    public void setQuantity(int quantity) {
        if (modifier != null) {
            modifier.quantity = quantity;
        } else if (option != null) {
            // Quantity changes leave the selection alone; a row with neither modifier nor option
            // stores nothing but still notifies.
            option.quantity = quantity;
        }
        for (Action1<Integer> listener : new ArrayList<>(countListeners)) {
            listener.call(quantity);
        }
    }

    /**
     * True for a chosen related modifier, whose own section may follow.
     */
    public boolean isRelated() {
        return (type == ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER
                || type == ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER_PLURAL) && isSelected();
    }

    /**
     * Starts a new observation of the selection: listeners of an earlier bind are dropped.
     */
    public void clearSelectionListeners() {
        selectionListeners.clear();
    }

    /**
     * The listener gets the current selection at once and every later change.
     */
    public void addSelectionListener(Action1<Boolean> listener) {
        selectionListeners.add(listener);
        listener.call(isSelected());
    }

    /**
     * Starts a new observation of the quantity: listeners of an earlier bind are dropped.
     */
    public void clearCountListeners() {
        countListeners.clear();
    }

    public void addCountListener(Action1<Integer> listener) {
        countListeners.add(listener);
        // As with selection, the new listener first gets the current quantity.
        listener.call(getQuantity());
    }

    private int getQuantity() {
        if (modifier != null) {
            return modifier.quantity;
        }
        // Rows with no modifier and no option, such as titles and markers, report 0.
        return option != null ? option.quantity : 0;
    }

    /**
     * Same row type showing the same thing in the same selection state.
     */
    public boolean isSameContent(ModifierItem other) {
        // Modifier, option and state are compared by identity and title by value; two rows over
        // the same Modifier also share its selection and quantity.
        return other != null
                && type == other.type
                && isSelected() == other.isSelected()
                && getQuantity() == other.getQuantity()
                && Objects.equals(title, other.title)
                && modifier == other.modifier
                && option == other.option
                && state == other.state;
    }
}
