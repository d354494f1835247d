/*
 * A plain mutable holder filled by one of four constructors, one per kind of chosen-modifiers row;
 * fields that a kind does not use stay null or false.
 */
package app.client.core.base.order.state;

import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierOption;

import java.math.BigDecimal;

/**
 * What one row of the chosen-modifiers list shows: the section it belongs to, the section its
 * modifier opens (groupKey), and the name, quantity and price of the choice. selected marks a row
 * that stands for a section with nothing chosen; it shows the selected label instead of quantity
 * and price.
 */
public class ItemState {
    public SectionKey sectionKey;
    public String groupKey;
    public String name;
    public Integer quantity;
    public BigDecimal price;
    public boolean first;
    public boolean iconVisible;
    public boolean selected;

    /**
     * A chosen related modifier of the given section.
     */
    public ItemState(Modifier modifier, SectionKey sectionKey, boolean first) {
        this.sectionKey = sectionKey;
        this.groupKey = modifier.relatedModifierId;
        this.name = modifier.name;
        // A quantity of 1 or less is stored as null so no count is shown; e.g. 1 gives null and 3
        // gives 3.
        this.quantity = modifier.quantity > 1 ? modifier.quantity : null;
        this.price = modifier.price;
        this.first = first;
        // Only the first row of a section shows the icon.
        this.iconVisible = first;
    }

    /**
     * A chosen option of the given group.
     */
    public ItemState(ModifierOption option, SectionKey sectionKey, boolean first) {
        this.sectionKey = sectionKey;
        // For an option, groupKey is its own id.
        this.groupKey = option.id;
        this.name = option.name;
        this.quantity = option.quantity > 1 ? option.quantity : null;
        this.price = option.price;
        this.first = first;
        this.iconVisible = first;
    }

    /**
     * The heading row of a group. With nothing chosen in the group it shows the selected label.
     */
    public ItemState(SectionKey sectionKey, String name, boolean nothingChosen) {
        this.sectionKey = sectionKey;
        this.name = name;
        this.first = true;
        this.iconVisible = true;
        // Unlike the choice rows, a heading never sets quantity, price or groupKey, so they stay
        // null.
        this.selected = nothingChosen;
    }

    /**
     * The single row of a section where nothing is chosen.
     */
    public ItemState(SectionKey sectionKey) {
        // Passes a null name and nothingChosen true, so the row is a first, icon-bearing heading
        // that shows the selected label.
        this(sectionKey, null, true);
    }
}
