/*
 * Drives a RecyclerView of modifier rows for one order item, with a ModifierSelector built from
 * the modifiers and preselected groups holding every section's rows, counts and progress. Each
 * user action from a view holder goes through onRowClick, onItemClicked, toggleSection or
 * updateSelection. The adapter asks the selector for a new row list, diffs it into the list and
 * updates the host fragment's Next and Done buttons. It then recomputes the end row's height
 * through setListHeight and the height listener, and scrolls with the scroller callback. The
 * read-only methods walk the selector's expanded and ordered keys to build summary lines, the
 * total price and the request JSON.
 */
package app.catalog.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.items.ModifiersFragment;
import app.client.core.base.order.model.ModifierItem;
import app.client.core.base.order.state.ItemState;
import app.client.core.base.order.state.SectionKey;
import app.order.modifier.ModifierSelector;
import app.core.model.Currency2;
import app.core.util.AppLog;
import app.core.util.ImageLoader;
import app.core.util.StoreFormatter;
import app.core.view.BaseViewHolder;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.ImageLoadCallback;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.ScalingButton;
import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.ModifierOption;
import com.mirotra.customer.R;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModifierAdapter extends RecyclerView.Adapter<ModifierAdapter.ModifierViewHolder> {
    public static final SectionKey historyKey = new SectionKey("historyItem", 0);

    /**
     * Used for resources and the layout inflater, and must stay valid for the adapter's lifetime.
     */
    Activity activity;
    private List<ModifierItem> items;
    /**
     * The single listener that setListHeight notifies; each ListEndViewHolder bind replaces it, so
     * only the most recently bound end row follows later height changes.
     */
    private Action1<Integer> heightListener;
    /**
     * Called with an adapter position and an offset of a quarter modifier row.
     */
    private Action2<Integer, Integer> scroller;
    private ModifierSelector model;
    private ModifiersFragment host;
    /**
     * Starts from the modifier_height dimension; the related and common row holders replace it
     * with a measured height only while it is zero.
     */
    private int modifierRowHeight;
    /**
     * Zero until a SectionTitleViewHolder measures its row, so section heights computed before
     * that leave out the title.
     */
    private int titleHeight;
    private final int groupRowHeight;
    /**
     * Last height applied by setListHeight; it lets repeated values be skipped and gives a newly
     * bound end row its height.
     */
    private int currentListHeight;
    private final Currency2 currency;

    /**
     * Builds the selector, sorts its row lists, then chooses between advancing to the first
     * ordered key and showing the rootKey rows.
     */
    public ModifierAdapter(Activity activity,
                           List<Modifier> modifiers,
                           List<ModifierGroup> preSelectedGroups,
                           Action2<Integer, Integer> scroller,
                           ModifiersFragment host,
                           Currency2 currency) {

        this.scroller = scroller;
        this.host = host;
        this.modifierRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_height);
        this.groupRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_history_group_height);
        this.currency = currency;

        items = new ArrayList<>();
        this.activity = activity;

        // Must exist before the rows are built, since every step below reads or advances it.
        model = new ModifierSelector(modifiers, preSelectedGroups);

        // The end item is created here but appended only after the sort loop, so items holds the
        // two initial rows in that order when the selector builds on it.
        ModifierItem endItem = new ModifierItem(false);
        items.add(new ModifierItem(true));

        // Sorts each selector list in place; a pair of related-modifier rows compares by
        // displayOrder, and any other pair compares as equal.
        for (List<ModifierItem> itemList : model.allEntries()) {
            //Put related modifiers in their display order
            Collections.sort(itemList, (o1, o2) -> {
                if(o1.type == ItemType.ITEM_RELATED_MODIFIER && o1.type == o2.type) {
                    return o1.modifier.displayOrder.compareTo(o2.modifier.displayOrder);
                } else {
                    return 0;
                }
            });
        }

        items.add(endItem);

        // With no rootKey rows, the section at nextIndex of the ordered keys is sized with one row
        // fewer and reloadItems advances into it; otherwise the rootKey rows are appended and
        // sized by their full count.
        if(model.entriesByName("rootKey") == null || model.entriesByName("rootKey").isEmpty()) {
            setSectionHeight(model.getOrderedKeys().get(model.nextIndex), true);
            reloadItems();
        } else {
            loadKey("rootKey");
            updateKeyHeight("rootKey");
        }

        // Ids come from getItemId, which uses ModifierItem.hashCode.
        setHasStableIds(true);
    }

    /**
     * Gives the end row the whole host view height, then shrinks it by the history section one
     * second later if history rows exist by then; does nothing while the host has no view.
     */
    private void updateHeightDelayed() {
        if(host.getView() != null) {

            setListHeight(host.getView().getHeight());

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // with one, such as the main thread.
            new Handler().postDelayed(() -> {
                if (model.entriesFor(ModifierSelector.historyKey) != null)
                    setSectionHeight(ModifierSelector.historyKey, false);
            }, 1000);
        }
    }

    /**
     * Sizes the end row so the given section plus its title fills the screen; for example a 1600
     * px view, 100 px title, 120 px rows and 5 entries with subtractOne gives 1600 - (100 + 4 *
     * 120) = 1020.
     */
    private void setSectionHeight(SectionKey key, boolean subtractOne) {
        // The key must have an entry list in the selector, since its size is read before any null
        // check.
        int sectionCount = model.entriesFor(key).size();
        int horizontalSectionCount = subtractOne ? (sectionCount - 1) : sectionCount;
        if(host.getView() != null) {
            int availableHeight = host.getView().getHeight();
            // History sections use the group row height; every other section uses the modifier row
            // height.
            int sectionHeight = titleHeight + ((key.equals(ModifierSelector.historyKey) ? groupRowHeight : modifierRowHeight) * horizontalSectionCount);
            int listHeight =  availableHeight - sectionHeight;
            setListHeight(listHeight);

            AppLog.log("list height to set: " + listHeight);
        }
    }

    /**
     * Same calculation as setSectionHeight but looked up by name and counting every row; an
     * unknown name falls back to updateHeightDelayed.
     */
    private void updateKeyHeight(String key) {
        List<ModifierItem> pendingList = model.entriesByName(key);
        if(pendingList == null) {
            updateHeightDelayed();
            return;
        }

        int pendingCount = pendingList.size();

        if(host.getView() != null) {
            int availableHeight = host.getView().getHeight();
            // Compares against the history key's name because this method works with names, not
            // SectionKey objects.
            int sectionHeight = titleHeight  + ((key.equals(ModifierSelector.historyKey.name) ? groupRowHeight : modifierRowHeight) * pendingCount);
            int listHeight =  availableHeight - sectionHeight;
            setListHeight(listHeight);

            AppLog.log("list height to set: " + listHeight);
        }
    }

    /**
     * An in-range position scrolls directly; otherwise the row before the last one gives the
     * current section, and the scroll targets its parent section.
     */
    private void scrollToPosition(int pos) {
        if(pos < getItemCount() && pos >= 0)
            scroller.call(pos, modifierRowHeight/4);
        else {
            // Needs at least two items; the last item is the end row, so size - 2 is the last
            // content row.
            ModifierItem previous = items.get(items.size() - 2);

            SectionKey key = new SectionKey(previous.key, previous.level);
            SectionKey parentKey = model.parentKey(key);

            // Example: 12 rows whose parent section has 4 entries gives 12 - 4 - 1 = 7.
            int parentPos = (getItemCount() - model.entriesFor(parentKey).size()) - 1;
            scroller.call(parentPos, modifierRowHeight/4);
        }
    }

    /**
     * The Next button is shown while ordered sections remain. This method never hides it.
     */
    private void reloadItems() {
        if(model.nextIndex < model.getOrderedKeys().size())
            setNextButtonVisible(true);

        // The selector builds the next list from the current one, and dispatchDiff swaps it in.
        List<ModifierItem> newItems = model.advance(items);
        dispatchDiff(items, newItems);
    }

    private void setDoneButtonVisible(boolean visible) {
        host.setDoneVisible(visible);
    }

    private void reloadPending() {
        // Without history rows there is nothing to prepend, so the list stays as it is.
        if(model.entriesFor(ModifierSelector.historyKey) == null)
            return;

        List<ModifierItem> newItems = model.prependRoot(items);
        dispatchDiff(items, newItems);
    }

    private void loadKey(String key) {
        // An unknown key leaves both the rows and the Next button unchanged.
        if(model.entriesByName(key) == null)
            return;

        List<ModifierItem> newItems = model.appendRowsByName(key, items);
        dispatchDiff(items, newItems);
        // Unlike reloadItems, this can hide Next as well as show it.
        setNextButtonVisible(model.hasRequiredByName(key));
    }

    private void setNextButtonVisible(boolean visible) {
        host.setNextVisible(visible);
    }

    /**
     * Read by the view holders so every price row formats with the adapter's currency.
     */
    private Currency2 getCurrency() {
        return currency;
    }

    /**
     * items is replaced before dispatchUpdatesTo, so binds triggered by the dispatch read the new
     * list. The old and new sizes are reported, items are matched with equals, and their content
     * is compared with isSameContent.
     */
    private void dispatchDiff(List<ModifierItem> oldList, final List<ModifierItem> newList) {
        // calculateDiff runs synchronously on the calling thread, so large lists cost time on that
        // thread before the update is dispatched.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                ModifierItem oldItem = oldList.get(oldItemPosition);
                ModifierItem newItem = newList.get(newItemPosition);
                // Identity uses equals; getItemId uses hashCode, so the two must agree for stable
                // ids to match the diff.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                ModifierItem oldItem = oldList.get(oldItemPosition);
                ModifierItem newItem = newList.get(newItemPosition);
                return oldItem.isSameContent(newItem);
            }
        });

        items = newList;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Runs when a group row is clicked, with that row's section key.
     */
    private void updateSelection(SectionKey currentKey, ModifierItem item) {
        List<ModifierItem> newList = model.selectModifier(currentKey, item, items);

        // Next is visible either while an update is pending in the selector or when the section
        // has a required modifier.
        setNextButtonVisible(model.pendingUpdate || model.hasRequiredModifier(currentKey));

        // The diff must come before the scroll, because scrollToPosition checks the position
        // against getItemCount, which reads the new items list.
        dispatchDiff(items, newList);
        setSectionHeight(currentKey, true);
        scrollToPosition(model.rowCount());
    }

    /**
     * clickedItem may be null, as resetSelection passes. Next is hidden first, and
     * chooseModifier can show it again through the callback.
     */
    public void onItemClicked(ModifierItem clickedItem, SectionKey currentKey) {
        setNextButtonVisible(false);

        // The two callbacks let chooseModifier show Next and resize the end row for a section
        // while it builds the new list.
        List<ModifierItem> newList = model.chooseModifier(clickedItem, currentKey, items,
                visible -> setNextButtonVisible(visible), section -> setSectionHeight(section, true));

        dispatchDiff(items, newList);

        // The Done button shows only when everything is resolved and nextIndex has moved past the
        // last ordered key.
        setDoneButtonVisible(model.allResolved() && (model.nextIndex - 1) >= model.getOrderedKeys().size());

        // Once everything is resolved, the end row goes back to full height and later shrinks to
        // the history section.
        if(model.allResolved() && (model.nextIndex - 1) >= model.getOrderedKeys().size())
            updateHeightDelayed();

        // With no current key left, the list scrolls back to the first row.
        if(model.getCurrentKey() != null)
            scrollToPosition(model.rowCount());
        else
            scrollToPosition(0);
    }

    /**
     * Toggles one row in a section while an update is pending in the selector; sections that allow
     * only one choice are cleared first.
     */
    public void toggleSection(ModifierItem item, SectionKey modifierKey) {
        // Read before clearSelection, so the toggle flips the state the row had when it was
        // clicked.
        boolean wasSelected = item != null && item.isSelected();

        if(model.hasPluralModifier(modifierKey) == false)
            model.clearSelection(modifierKey);

        // A null item only clears the section and leaves the Next button as it was.
        if(item == null)
            return;

        item.setSelected(!wasSelected);

        // Next shows when the section requires a modifier or the row has just become selected.
        setNextButtonVisible(model.hasRequiredModifier(modifierKey) || item.isSelected());
    }

    public void resetSelection() {
        // The null item makes onItemClicked hide Next and rebuild the rows for the current key
        // without a choice.
        onItemClicked(null, model.getCurrentKey());
    }

    /**
     * Listeners run after the Next button update. View holder subscriptions then recompute their
     * enabled states.
     */
    public void commitChanges() {
        // Next follows whether the current key has any selection at all.
        setNextButtonVisible(model.hasSelection(model.getCurrentKey()));
        model.notifyListeners();
    }

    /**
     * Plural sections adjust the selector count by the row's own key and level, not by the section
     * key passed in; other sections toggle during a pending update or make a full choice
     * otherwise.
     */
    public void onRowClick(ModifierItem item, SectionKey key) {
        if(model.hasPluralModifier(key)) {
            boolean selected = item.isSelected();
            if(selected)
                model.decrementCount(new SectionKey(item.key, item.level));
            else
                model.incrementCount(new SectionKey(item.key, item.level));

            // The count changes before the selection flips, so commitChanges and the listeners see
            // both updated.
            item.setSelected(!selected);
            commitChanges();
        } else if(model.pendingUpdate)
            toggleSection(item, key);
        else
            onItemClicked(item, key);
    }

    public void clearHeightListener() {
        heightListener = null;
    }

    public void setListHeight(int height) {
        // The height never drops below the confirm button's height.
        int minimumHeight = activity.getResources().getDimensionPixelSize(R.dimen.confirm_modifiers_choice_button_height);

        // Example with a 150 px minimum: a request for 90 notifies 150 and stores 150; another
        // request for 90 differs from the stored 150 and notifies 150 again. A request equal to
        // the stored value, including 0 before any height was set, does nothing.
        if(currentListHeight != height) {
            if(height > minimumHeight) {
                if(heightListener != null) {
                    AppLog.log("list height was set: " + height);
                    heightListener.call(height);
                }

                // The value is stored even with no listener, so the next end-row bind still
                // applies it.
                currentListHeight = height;
            } else {
                if(heightListener != null) {
                    heightListener.call(minimumHeight);
                    AppLog.log("list height was set: " + minimumHeight);
                }

                currentListHeight = minimumHeight;
            }
        }

    }

    public void setHeightListener(Action1<Integer> heightListener) {
        this.heightListener = heightListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's hashCode, so a row's hash must not change while it is shown or
        // RecyclerView will treat it as a new row.
        ModifierItem entry = items.get(position);
        return entry.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's sequential id is the view type; onCreateViewHolder maps it back with
        // ItemType.getById.
        return items.get(position).type.id;
    }

    /**
     * Joins getModifierLines with newlines and no trailing separator; no lines give an empty
     * string.
     */
    public String getModifierSummary() {
        List<String> modifierGroups = getModifierLines();
        StringBuffer result = new StringBuffer();
        String separator = "";

        for (String group : modifierGroups) {
            result.append(separator).append(group);
            separator = "\n";
        }

        return result.toString();
    }

    public String toRequestJson() {
        // The payload carries the selected modifiers and the common options with a quantity,
        // serialized with the shared Gson from JsonUtils.
        OrderItem baseModifiers = new OrderItem();

        baseModifiers.modifiers = getSelectedModifiers();
        baseModifiers.options = getCommonModifierSelections();

        return JsonUtils.getGson().toJson(baseModifiers);
    }

    /**
     * Only common rows in ordered sections count, and only while their option quantity is above
     * zero.
     */
    public List<ModifierSelection> getCommonModifierSelections() {
        List<ModifierSelection> commonModifiers = new ArrayList<>();

        for(SectionKey currentKey : model.getOrderedKeys()) {
            // Unlike the loops over expanded keys, this has no null check, so every ordered key
            // must have an entry list.
            List<ModifierItem> items = model.entriesFor(currentKey);

            for (ModifierItem entry : items) {
                if(entry.type != ItemType.ITEM_COMMON_MODIFIER_PLURAL && entry.type != ItemType.ITEM_COMMON_MODIFIER)
                    continue;

                ModifierOption entryOption = entry.option;
                if(entryOption.quantity > 0)
                    commonModifiers.add(entryOption.toSelection());
            }
        }

        return commonModifiers;
    }

    /**
     * Builds the summary in two passes: selected modifiers from expanded, non-ordered sections,
     * then common options with a quantity from ordered sections.
     */
    public List<String> getModifierLines() {
        List<String> modifierGroups = new ArrayList<>();
        for (SectionKey currentKey : model.getExpandedKeys()) {
            if(model.isOrdered(currentKey))
                continue;

            List<ModifierItem> items = model.entriesFor(currentKey);
            if(items == null)
                continue;

            for (ModifierItem item : items) {
                if (item.isSelected() && item.modifier != null) {
                    StringBuilder line = new StringBuilder();
                    line.append(item.modifier.name).append(" (");
                    // A quantity of 1 gives "name (price)"; a quantity of 2 gives "name (2 x
                    // price)", with the price formatted by StoreFormatter.formatCurrency rather
                    // than the adapter's currency.
                    if(item.modifier.quantity > 1)
                        line.append(String.valueOf(item.modifier.quantity)).append(" x ");
                    line.append(StoreFormatter.formatCurrency(item.modifier.price)).append(")");
                    modifierGroups.add(line.toString());
                }
            }
        }

        for(SectionKey currentKey : model.getOrderedKeys()) {
            List<ModifierItem> items = model.entriesFor(currentKey);
            for (ModifierItem i : items) {
                if(i.type != ItemType.ITEM_COMMON_MODIFIER_PLURAL && i.type != ItemType.ITEM_COMMON_MODIFIER)
                    continue;

                if(i.option.quantity > 0)  {
                    StringBuilder line = new StringBuilder();
                    line.append(i.option.name).append(" (");
                    if(i.option.quantity > 1)
                        line.append(String.valueOf(i.option.quantity)).append(" x ");
                    line.append(StoreFormatter.formatCurrency(i.option.price)).append(")");
                    modifierGroups.add(line.toString());
                }
            }
        }

        return modifierGroups;
    }

    /**
     * Uses the same two passes as getModifierLines, so the summary and the total cover the same
     * rows.
     */
    public BigDecimal getTotalPrice() {
        BigDecimal result = BigDecimal.ZERO;

        for (SectionKey currentKey : model.getExpandedKeys()) {
            if(model.isOrdered(currentKey))
                continue;

            List<ModifierItem> items = model.entriesFor(currentKey);
            if(items == null)
                continue;

            for (ModifierItem item : items) {
                if (item.isSelected() && item.modifier != null) {
                    // Example: a selected modifier at 1.50 with quantity 2 adds 3.00; an option at
                    // 0.75 with quantity 1 then brings the total to 3.75.
                    result = result.add(item.modifier.price.multiply(BigDecimal.valueOf(item.modifier.quantity)));
                }
            }
        }

        for(SectionKey currentKey : model.getOrderedKeys()) {
            List<ModifierItem> items = model.entriesFor(currentKey);
            for (ModifierItem i : items) {
                if(i.type != ItemType.ITEM_COMMON_MODIFIER_PLURAL && i.type != ItemType.ITEM_COMMON_MODIFIER)
                    continue;

                if(i.option.quantity > 0)
                    result = result.add(i.option.price.multiply(BigDecimal.valueOf(i.option.quantity)));
            }
        }

        return result;
    }

    /**
     * Each selected item with a modifier sends its key and modifier quantity.
     */
    public List<ModifierSelection> getSelectedModifiers() {
        // Ordered sections are skipped here; their options are reported by
        // getCommonModifierSelections.
        List<ModifierSelection> selections = new ArrayList<>();
        for (SectionKey currentKey : model.getExpandedKeys()) {
            if(model.isOrdered(currentKey))
                continue;

            List<ModifierItem> items = model.entriesFor(currentKey);
            if(items == null)
                continue;

            for (ModifierItem item : items) {
                if (item.isSelected() && item.modifier != null)
                    selections.add(new ModifierSelection(item.key, item.modifier.quantity));
            }
        }

        return selections;
    }

    @Override
    public void onBindViewHolder(ModifierViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ModifierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the id from getItemViewType, which picks both the layout and the holder
        // class.
        ItemType itemType = ItemType.getById(viewType);
        View layout = LayoutInflater.from(activity).inflate(itemType.layoutId, parent, false);

        return itemType.getViewHolder(layout, this);
    }

    /**
     * Same as the other constructor, but first tries to restore a previous request's choices into
     * the selector.
     */
    public ModifierAdapter(Activity activity,
                           List<Modifier> modifiers,
                           List<ModifierGroup> preSelectedGroups,
                           Action2<Integer, Integer> scroller,
                           ModifiersFragment host,
                           Currency2 currency,
                           OrderItem requestModifiers) {

        this.scroller = scroller;
        this.host = host;
        this.modifierRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_height);
        this.groupRowHeight = activity.getResources().getDimensionPixelSize(R.dimen.modifier_history_group_height);
        this.currency = currency;

        items = new ArrayList<>();
        this.activity = activity;

        model = new ModifierSelector(modifiers, preSelectedGroups);

        // Try to restore the selection from a previous request, otherwise start over
        boolean pendingRestored = model.applyOptions(requestModifiers, model.keyFor("rootKey"));
        if(!pendingRestored)
            model = new ModifierSelector(modifiers, preSelectedGroups);

        ModifierItem endItem = new ModifierItem(false);
        items.add(new ModifierItem(true));

        for (List<ModifierItem> itemList : model.allEntries()) {
            //Put related modifiers in their display order
            Collections.sort(itemList, (o1, o2) -> {
                if(o1.type == ItemType.ITEM_RELATED_MODIFIER && o1.type == o2.type) {
                    return o1.modifier.displayOrder.compareTo(o2.modifier.displayOrder);
                } else {
                    return 0;
                }
            });
        }

        items.add(endItem);

        // A restored selection prepends the pending rows and computes the Done button at once. A
        // fresh start builds the rows the same way as the other constructor.
        if(!pendingRestored) {
            if(model.entriesByName("rootKey") == null || model.entriesByName("rootKey").isEmpty()) {
                setSectionHeight(model.getOrderedKeys().get(model.nextIndex), true);
                reloadItems();
            } else {
                loadKey("rootKey");
                updateKeyHeight("rootKey");
            }
        } else {
            reloadPending();
            updateKeyHeight("rootKey");
            // Done uses the same condition as onItemClicked, because a restored selection may
            // already be complete.
            setDoneButtonVisible(model.allResolved() && (model.nextIndex - 1) >= model.getOrderedKeys().size());
        }

        setHasStableIds(true);
    }

    /**
     * Each constant pairs a row layout with the factory for its view holder.
     */
    public enum ItemType {
        ITEM_SECTION(R.layout.restaurant_li_modifier_title) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new SectionTitleViewHolder(v, adapter);
            }
        },
        ITEM_RELATED_MODIFIER(R.layout.restaurant_li_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new RelatedModifierViewHolder(v, adapter);
            }
        },
        ITEM_RELATED_MODIFIER_PLURAL(R.layout.restaurant_li_common_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new RelatedModifierPluralViewHolder(v, adapter);
            }
        },
        ITEM_COMMON_MODIFIER_PLURAL(R.layout.restaurant_li_common_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new CommonModifierPluralViewHolder(v, adapter);
            }
        },
        ITEM_COMMON_MODIFIER(R.layout.restaurant_li_modifier) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new CommonModifierViewHolder(v, adapter);
            }
        },
        ITEM_LIST_END(R.layout.restaurant_li_end) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new ListEndViewHolder(v, adapter);
            }
        },
        ITEM_LIST_START(R.layout.restaurant_li_end) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new ListStartViewHolder(v, adapter);
            }
        },
        ITEM_MODIFIER_GROUP(R.layout.restaurant_li_modifier_group) {
            @Override
            public ModifierViewHolder getViewHolder(View v, ModifierAdapter adapter) {
                return new ModifierGroupViewHolder(v, adapter);
            }
        };

        // Hands out sequential view type ids in declaration order
        private static class IdCounter {
            /**
             * Enum constructors can't read the enum's own static fields, so the counter lives in a
             * nested class and starts at zero with the first constant.
             */
            public static int nextId;
        }

        /**
         * A linear search over the eight constants; an unknown id returns null.
         */
        public static ItemType getById(int id) {
            for (ItemType type : ItemType.values())
                if (id == type.id)
                    return type;
            return null;
        }

        /**
         * Several constants share a layout; the list start and end both use restaurant_li_end, so
         * only the holder class tells them apart.
         */
        public int layoutId;
        public int id;

        ItemType(int layoutId) {
            this.layoutId = layoutId;
            // Declaration order fixes the ids, from 0 for ITEM_SECTION to 7 for
            // ITEM_MODIFIER_GROUP, so reordering the constants changes every view type.
            this.id = IdCounter.nextId++;
        }

        public abstract ModifierViewHolder getViewHolder(View layout, ModifierAdapter adapter);
    }

    /**
     * The adapter argument isn't stored here; subclasses that need it keep their own reference.
     */
    static abstract class ModifierViewHolder extends BaseViewHolder {
        public abstract void bind(ModifierItem item);

        public ModifierViewHolder(View itemView, ModifierAdapter adapter) {
            super(itemView);
        }

        @Override
        protected void findViews() {
        }
    }

    /**
     * The start row has no content to bind.
     */
    private static class ListStartViewHolder extends ModifierViewHolder {

        ListStartViewHolder(View layout, ModifierAdapter adapter) {
            super(layout, adapter);
        }

        @Override
        public void bind(ModifierItem item) {

        }
    }

    /**
     * The end row's minimum height pads the list according to setListHeight.
     */
    private static class ListEndViewHolder extends ModifierViewHolder {
        View rowView;
        ModifierAdapter adapter;

        ListEndViewHolder(View layout, ModifierAdapter adapter) {
            super(layout, adapter);
            this.rowView = layout;
            this.adapter = adapter;
        }

        @Override
        public void bind(ModifierItem item) {
            // Registers this row for later height changes, then applies the current height at
            // once.
            adapter.setHeightListener(height -> rowView.setMinimumHeight(height));
            rowView.setMinimumHeight(adapter.currentListHeight);
        }
    }
    /**
     * Shows a section title and measures the first laid-out title row for the height calculations.
     */
    public static class SectionTitleViewHolder extends ModifierViewHolder {
        TextView titleView;
        ModifierAdapter adapter;
        View rowView;

        public SectionTitleViewHolder(View row, ModifierAdapter adapter) {
            super(row, adapter);
            this.rowView = row;
            this.adapter = adapter;

            // Measure the title row once to use in list height calculations
            row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback, so each holder measures once.
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Only the first measurement counts: the height including vertical margins is
                    // stored only while titleHeight is zero.
                    if(adapter.titleHeight == 0)
                        adapter.titleHeight = row.getHeight() + ((RecyclerView.LayoutParams) row.getLayoutParams()).bottomMargin
                                + ((RecyclerView.LayoutParams) row.getLayoutParams()).topMargin;
                }
            });
        }

        @Override
        protected void findViews() {
            titleView = (TextView) findView(R.id.modifiersTitle);
        }

        @Override
        public void bind(ModifierItem item) {
            titleView.setText(item.title);
        }

    }

    /**
     * A single-choice related modifier row whose indicator selects through onRowClick and is
     * enabled according to the selector's group limits.
     */
    public static class RelatedModifierViewHolder extends ModifierViewHolder {
        ImageView icon;
        TextView priceView;
        TextView labelView;
        TextView placeholderView;
        View selectedIndicator;
        ModifierAdapter adapter;
        View rowView;
        private Action0 subscription;

        public RelatedModifierViewHolder(View row, ModifierAdapter adapter) {
            super(row, adapter);

            this.adapter = adapter;
            this.rowView = row;

            row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The measured height with margins is used only if the dimension resource gave
                    // zero.
                    if(adapter.modifierRowHeight == 0)
                        adapter.modifierRowHeight = row.getHeight() + ((RecyclerView.LayoutParams) row.getLayoutParams()).bottomMargin
                                + ((RecyclerView.LayoutParams) row.getLayoutParams()).topMargin;
                }
            });
        }

        /**
         * Example: with room in the group but quantity 2 and maxQuantity 2, this returns false.
         */
        private boolean canIncrement(ModifierItem modifierItem) {
            return  (adapter.model.canAdd(new SectionKey(modifierItem.key, modifierItem.level),
                    modifierItem.modifier.groupMaxQuantity) && modifierItem.modifier.quantity < modifierItem.modifier.maxQuantity);
        }

        private boolean hasQuantity(ModifierItem modifierItem) {
            return modifierItem.modifier.quantity > 0;
        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            labelView = (TextView) findView(R.id.modifier_label);
            selectedIndicator = findView(R.id.modifier_selectedIndicator);
        }

        @Override
        public void bind(ModifierItem item) {
            // Clearing first keeps a recycled item from driving an indicator on another holder.
            item.clearSelectionListeners();
            item.addSelectionListener(isSelection -> selectedIndicator.setSelected(isSelection));

            selectedIndicator.setOnClickListener(view -> {
                // The click resolves the section from the row's own key and level.
                SectionKey parentKey = adapter.model.parentKey(new SectionKey(item.key, item.level));
                adapter.onRowClick(item, parentKey);
            });

            // The previous subscription is removed before the new one is added, so a recycled
            // holder stays subscribed only once.
            if(subscription != null)
                adapter.model.removeListener(subscription);

            // A selected row stays enabled while its quantity is above zero; an unselected row is
            // enabled only while canIncrement allows another unit.
            subscription = () -> selectedIndicator.setEnabled(item.isSelected() ? hasQuantity(item) : canIncrement(item));

            adapter.model.addListener(subscription);

            selectedIndicator.setEnabled(item.isSelected() ? hasQuantity(item) : canIncrement(item));

            labelView.setText(item.modifier.name);
            // The placeholder shows the name's first character, or "M" when the name is null.
            placeholderView.setText(item.modifier.name != null ? item.modifier.name.substring(0,1) : "M");

            // This reads the drawable left from the previous bind, before the load below replaces
            // it.
            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            String modifierImageUrl = null;
            if(item.modifier.image != null && (modifierImageUrl = item.modifier.image.url) != null) {
                RequestCreator picasso = ImageLoader.loadImage(
                        modifierImageUrl,
                        rowView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size),
                        true
                );
                picasso.placeholder(R.color.transparent);
                picasso.error(R.color.transparent);
                picasso.into(icon, new ImageLoadCallback(placeholderView));
            } else {
                // Canceling stops an earlier Picasso load from filling this recycled icon after it
                // was cleared.
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            priceView.setText(StoreFormatter.formatCurrencyFor(item.modifier.price, adapter.getCurrency()));
        }
    }

    /**
     * A related modifier row with add and remove buttons that change the modifier quantity
     * directly and keep the selector's counts in step.
     */
    public static class RelatedModifierPluralViewHolder extends ModifierViewHolder {
        ImageView icon;
        TextView priceView;
        TextView labelView;
        TextView placeholderView;
        TextView countView;
        ScalingButton addButton;
        ScalingButton removeButton;

        View rowView;

        ModifierAdapter adapter;
        private Action0 subscription;

        public RelatedModifierPluralViewHolder(View row, ModifierAdapter adapter) {
            super(row, adapter);
            this.rowView = row;
            this.adapter = adapter;
        }

        private boolean canIncrement(ModifierItem modifierItem) {
            return  (adapter.model.canAdd(new SectionKey(modifierItem.key, modifierItem.level),
                    modifierItem.modifier.groupMaxQuantity) && modifierItem.modifier.quantity < modifierItem.modifier.maxQuantity);
        }

        private boolean hasQuantity(ModifierItem modifierItem) {
            return modifierItem.modifier.quantity > 0;
        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            labelView = (TextView) findView(R.id.modifier_label);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            countView = (TextView) findView(R.id.modifiersCount);
            addButton = (ScalingButton) findView(R.id.commonModifierAdd);
            removeButton = (ScalingButton) findView(R.id.commonModifierRemove);
        }

        @Override
        public void bind(ModifierItem item) {
            // Keeps only this holder's count listener on the item.
            item.clearCountListeners();
            item.addCountListener(count -> countView.setText(String.valueOf(count)));

            labelView.setText(item.modifier.name);
            placeholderView.setText(item.modifier.name.substring(0,1));
            priceView.setText(StoreFormatter.formatCurrencyFor(item.modifier.price, adapter.getCurrency()));

            countView.setText(String.valueOf(item.modifier.quantity));
            if(subscription != null)
                adapter.model.removeListener(subscription);

            // Runs whenever the selector notifies its listeners, so limits reached by another row
            // disable this row's add button too.
            subscription = () -> {
                addButton.setEnabled(canIncrement(item));
                removeButton.setEnabled(hasQuantity(item));
            };
            adapter.model.addListener(subscription);

            addButton.setEnabled(canIncrement(item));
            removeButton.setEnabled(hasQuantity(item));

            addButton.setOnClickListener(view -> {
                if(canIncrement(item)) {
                    // Example: from quantity 0 one add gives 1 and marks the modifier selected;
                    // one remove from 1 gives 0 and clears the selection.
                    int count = ++item.modifier.quantity;
                    countView.setText(String.valueOf(count));
                    adapter.model.incrementCount(new SectionKey(item.key, item.level));
                    item.modifier.selected = true;
                    // Notifies every subscribed row after both the quantity and the selector count
                    // have changed.
                    adapter.commitChanges();
                }
            });

            removeButton.setOnClickListener(view -> {
                if(hasQuantity(item)) {
                    int count = --item.modifier.quantity;
                    countView.setText(String.valueOf(count));
                    adapter.model.decrementCount(new SectionKey(item.key, item.level));

                    if(item.modifier.quantity == 0)
                        item.modifier.selected = false;
                    adapter.commitChanges();
                }
            });

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            String modifierImageUrl = null;
            if(item.modifier.image != null && (modifierImageUrl = item.modifier.image.url) != null) {
                RequestCreator picasso = ImageLoader.loadImage(
                        modifierImageUrl,
                        rowView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size),
                        true
                );

                picasso.placeholder(R.color.transparent);
                picasso.error(R.color.transparent);
                picasso.into(icon, new ImageLoadCallback(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * A common option row that switches its option between quantity 0 and 1.
     */
    public static class CommonModifierViewHolder extends ModifierViewHolder {
        ImageView icon;
        TextView priceView;
        TextView labelView;
        TextView placeholderView;
        View selectedIndicator;
        ModifierAdapter adapter;
        View rowView;

        public CommonModifierViewHolder(View row, ModifierAdapter adapter) {
            super(row, adapter);

            this.adapter = adapter;

            this.rowView = row;

            row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if(adapter.modifierRowHeight == 0)
                        adapter.modifierRowHeight = row.getHeight() + ((RecyclerView.LayoutParams) row.getLayoutParams()).bottomMargin
                                + ((RecyclerView.LayoutParams) row.getLayoutParams()).topMargin;
                }
            });
        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            labelView = (TextView) findView(R.id.modifier_label);
            selectedIndicator = findView(R.id.modifier_selectedIndicator);
        }

        @Override
        public void bind(ModifierItem item) {
            item.clearSelectionListeners();
            item.addSelectionListener(isSelection -> selectedIndicator.setSelected(isSelection));
            // The click changes only the item and its option, so the totals and the request see
            // the new quantity the next time they read it.
            selectedIndicator.setOnClickListener(view -> {
                if(item.option.quantity > 0) {
                    item.setSelected(false);
                    item.option.quantity = 0;
                } else {
                    item.setSelected(true);
                    item.option.quantity = 1;
                }

            });

            labelView.setText(item.option.name);
            placeholderView.setText(item.option.name.substring(0,1));

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            String modifierImageUrl = null;
            if(item.option.image != null && (modifierImageUrl = item.option.image.url) != null) {
                RequestCreator picasso = ImageLoader.loadImage(
                        modifierImageUrl,
                        rowView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size),
                        true
                );

                picasso.placeholder(R.color.transparent);
                picasso.error(R.color.transparent);
                picasso.into(icon, new ImageLoadCallback(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            priceView.setText(StoreFormatter.formatCurrencyFor(item.option.price, adapter.getCurrency()));
        }
    }

    /**
     * A common option row with add and remove buttons that change only the option quantity and the
     * count text.
     */
    public static class CommonModifierPluralViewHolder extends ModifierViewHolder {
        ImageView icon;
        TextView priceView;
        TextView labelView;
        TextView placeholderView;
        TextView countView;
        ScalingButton addButton;
        ScalingButton removeButton;
        ModifierAdapter adapter;
        View rowView;

        public CommonModifierPluralViewHolder(View row, ModifierAdapter adapter) {
            super(row, adapter);
            this.rowView = row;
            this.adapter = adapter;

        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.modifier_icon);
            priceView = (TextView) findView(R.id.modifier_price);
            labelView = (TextView) findView(R.id.modifier_label);
            placeholderView = (TextView) findView(R.id.modifier_placeholder);
            countView = (TextView) findView(R.id.modifiersCount);
            addButton = (ScalingButton) findView(R.id.commonModifierAdd);
            removeButton = (ScalingButton) findView(R.id.commonModifierRemove);
        }

        @Override
        public void bind(ModifierItem item) {
            labelView.setText(item.option.name);
            placeholderView.setText(item.option.name.substring(0,1));

            priceView.setText(StoreFormatter.formatCurrencyFor(item.option.price, adapter.getCurrency()));

            countView.setText(String.valueOf(item.option.quantity));

            addButton.setOnClickListener(view -> {
                // Example with maxQuantity 3: clicks take the count from 0 to 1, 2 and 3, and a
                // fourth click is ignored.
                if(item.option.quantity < item.option.maxQuantity) {
                    int count = ++item.option.quantity;
                    countView.setText(String.valueOf(count));
                }

            });

            removeButton.setOnClickListener(view -> {
                int quantity = item.option.quantity;
                // Zero is the floor, so removing at zero does nothing.
                if(quantity != 0) {
                    item.option.quantity = --quantity;
                    countView.setText(String.valueOf(quantity));
                }
            });

            if (icon.getDrawable() != null && icon.getDrawable() instanceof BitmapDrawable)
                placeholderView.setVisibility(View.VISIBLE);

            String modifierImageUrl = null;
            if(item.option.image != null && (modifierImageUrl = item.option.image.url) != null) {
                RequestCreator picasso = ImageLoader.loadImage(
                        modifierImageUrl,
                        rowView.getContext().getResources().getDimensionPixelSize(R.dimen.menu_list_image_size),
                        true
                );

                picasso.placeholder(R.color.transparent);
                picasso.error(R.color.transparent);
                picasso.into(icon, new ImageLoadCallback(placeholderView));
            } else {
                ImageLoader.getPicasso().cancelRequest(icon);
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * A group row rendered entirely from the item's ItemState; a click runs updateSelection with
     * that state's section key.
     */
    public static class ModifierGroupViewHolder extends ModifierViewHolder {
        ImageView icon;
        TextView nameView;
        TextView quantityView;
        TextView priceView;
        TextView selectedView;

        private ModifierAdapter adapter;

        public ModifierGroupViewHolder(View itemView, ModifierAdapter adapter) {
            super(itemView, adapter);
            this.adapter = adapter;
        }

        @Override
        protected void findViews() {
            icon = (ImageView) findView(R.id.modifierGroupIcon);
            nameView = (TextView) findView(R.id.modifierName);
            quantityView = (TextView) findView(R.id.modifierQuantity);
            priceView = (TextView) findView(R.id.modifierPrice);
            selectedView = (TextView) findView(R.id.selectedLabel);
        }

        @Override
        public void bind(ModifierItem item) {
            ItemState state = item.state;

            icon.setVisibility(state.iconVisible ? View.VISIBLE : View.INVISIBLE);

            // This sets the default visibility, and the null checks below can still hide the
            // quantity and price when their values are missing.
            if(state.selected) {
                selectedView.setVisibility(View.VISIBLE);
                quantityView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            } else {
                selectedView.setVisibility(View.GONE);
                quantityView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(view -> adapter.updateSelection(state.sectionKey, item));
            // The icon follows the selection only when the state shows an icon.
            item.addSelectionListener(selected -> {
                if (state.iconVisible)
                    icon.setSelected(selected);
            });

            if(state.name != null) {
                nameView.setText(state.name);
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }

            if(state.quantity != null) {
                quantityView.setText(StoreFormatter.formatQuantity(state.quantity));
                // A present quantity is still hidden while the row is selected, in line with the
                // branch above.
                quantityView.setVisibility(state.selected ? View.GONE : View.VISIBLE);
            } else {
                quantityView.setVisibility(View.GONE);
            }

            if(state.price != null) {
                priceView.setText(StoreFormatter.formatCurrencyFor(state.price, adapter.getCurrency()));
                priceView.setVisibility(state.selected ? View.GONE : View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }
    }
}
