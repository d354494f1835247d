/*
 * Keeps the customer's orders in a local cache keyed by order id and syncs them with the order
 * service, table, payment and history APIs. Most methods read or change a cached order, send it to
 * the server and apply the reply back onto the same Order2 object. saveOrder is the central sync
 * step. While an order is DRAFT it stays cached, and once the server reports another status it is
 * evicted. findRecentDraft chooses the cart: the most recently updated draft from the last 24
 * hours, evicting older ones as it scans. The one orderCache field is the only state the methods
 * share, and only reloadOrder is synchronized.
 */
package app.data.repository;

import android.text.TextUtils;

import app.core.analytics.Analytics;
import app.core.cache.OrderCache;
import app.core.error.ErrorMessages;
import app.core.network.RequestRunner;
import app.customer.android.lib.core.api.ApiClient;
import app.common.util.CollectionUtils;
import app.core.ui.RetryHelper;
import app.core.util.AppLog;
import app.core.util.EventBus;
import app.core.util.StoreFormatter;
import app.payment.model.PaymentProperties;
import app.menu.api.MenuApi;
import app.table.response.TableAssignResponse;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.PosExceptionExposedToUser;
import com.mirotra.customer.core.common.errors.UserCancelRetryAction;
import com.mirotra.customer.core.common.network.errors.ErrorInfo;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.order.network.model.AvailableFreeItem;
import com.mirotra.customer.core.order.network.model.GroupedItem;
import com.mirotra.customer.core.order.network.model.ItemStockError;
import com.mirotra.customer.core.order.network.model.ModifierStockError;
import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderDto;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.core.order.network.model.PaymentPropertiesRequest;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.MenuItem2;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.ModifierOption;
import com.mirotra.customer.R;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderModel {

    private static final String TAG = "OrderModel";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age limit findRecentDraft uses for keeping a draft.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;


    /**
     * Starts as an InMemoryOrderCache. Every read and write in this class goes through this field,
     * with no locking around it.
     */
    private OrderCache<String, Order2> orderCache;

    public OrderModel() {
        //set default
        orderCache = new InMemoryOrderCache();
    }

    /**
     * Mutates and returns localOrder, whose id stays as it was. Items are matched with
     * OrderItem.equals. For a match, quantities add up and totalPrice is taken from the incoming
     * item: local A qty 2 plus incoming A qty 1 with totalPrice 5 gives A qty 3, totalPrice 5.
     * Items with no match are appended, and the list is created if it was null.
     */
    private Order2 mergeInto(Order2 order, Order2 localOrder) {

        localOrder.info = order.info;

        if (order.items != null) {
            for (OrderItem orderItem : order.items) {
                if (localOrder.items != null && localOrder.items.contains(orderItem)) {
                    OrderItem localOrderItem = localOrder.items.get(localOrder.items.indexOf(orderItem));
                    localOrderItem.quantity = localOrderItem.quantity + orderItem.quantity;
                    localOrderItem.totalPrice = orderItem.totalPrice;
                } else {
                    if (localOrder.items == null)
                        localOrder.items = new ArrayList<>();
                    localOrder.items.add(orderItem);

                }
            }
        }
        return localOrder;
    }

    /**
     * Only an INVENTORY_ITEM_ENDED code with a non-empty info list adds stock text. Any other case
     * returns the server message unchanged, which may be null.
     */
    private String buildStockMessage(final Order2 order, PosErrorCode code, String message, List<ErrorInfo> posErrorInfoList) {

        if (code == PosErrorCode.INVENTORY_ITEM_ENDED && posErrorInfoList != null && !posErrorInfoList.isEmpty()) {
            List<String> partiallyAvailableErrors = new ArrayList<>();
            List<String> unavailableErrors = new ArrayList<>();

            final String outof = Application.getInstance().getString(R.string.orderDetails_label_outof);

            for (ErrorInfo posErrorInfo : posErrorInfoList) {
                if (posErrorInfo instanceof ItemStockError) {
                    ItemStockError itemStockError = (ItemStockError) posErrorInfo;

                    // If the item is not in the local order, its name becomes an empty string but
                    // the entry is still listed.
                    OrderItem orderItem = order.findItem(itemStockError.itemId);
                    String orderItemName = orderItem != null ? orderItem.name : "";

                    // A non-zero available quantity counts as partially available. A null or zero
                    // quantity counts as out of stock.
                    if (itemStockError.availableQuantity != null && itemStockError.availableQuantity.compareTo(BigDecimal.ZERO) != 0) {
                        String totalStockName = StoreFormatter.formatNumber(itemStockError.availableQuantity, null, true);
                        String totalName = orderItem != null ? StoreFormatter.formatNumber(BigDecimal.valueOf(orderItem.quantity), null, true) : "";
                        // With the ordered quantity known, the outof format takes available then
                        // ordered, for example 2 and 5. Without it, only the available number is
                        // shown.
                        totalStockName = TextUtils.isEmpty(totalName) ? totalStockName : String.format(outof, totalStockName, totalName);

                        partiallyAvailableErrors.add(orderItemName + " " + totalStockName);

                    } else {
                        unavailableErrors.add(orderItemName);
                    }

                } else if (posErrorInfo instanceof ModifierStockError) {
                    ModifierStockError stockError = (ModifierStockError) posErrorInfo;

                    OrderItem orderItem = order.findItem(stockError.itemId);
                    // The modifier's name comes from the menu item found by the order's store id
                    // and menu item id. It is empty when the item or menu entry cannot be found.
                    MenuItem2 menuItem = orderItem != null ? MenuApi.getInstance().findMenuItem(order.getStoreId(), orderItem.menuItemId) : null;
                    ModifierSelection orderModifier = orderItem != null ? orderItem.findModifier(stockError.modifierId) : null;
                    String modifierName = menuItem != null ? menuItem.getModifierName(stockError.modifierId) : "";

                    if (stockError.availableQuantity != null && stockError.availableQuantity.compareTo(BigDecimal.ZERO) != 0) {
                        String totalStockName = StoreFormatter.formatNumber(stockError.availableQuantity, null, true);
                        // Ordered modifier total is the modifier quantity per item times the item
                        // quantity, for example 2 per item × 3 items = 6.
                        String totalName = orderModifier != null ? StoreFormatter.formatNumber(BigDecimal.valueOf(orderModifier.quantity * orderItem.quantity), null, true) : "";
                        totalStockName = TextUtils.isEmpty(totalName) ? totalStockName : String.format(outof, totalStockName, totalName);

                        partiallyAvailableErrors.add(modifierName + " " + totalStockName);

                    } else {
                        unavailableErrors.add(modifierName);
                    }
                }
            }

            // The partially available section comes first, then the out-of-stock section, and both
            // are appended after the server message when there is one.
            String toastMessage = "";

            if (partiallyAvailableErrors.size() > 0) {
                toastMessage += String.format(Application.getInstance().getString(R.string.orderDetails_label_partiallyAvailable), TextUtils.join("\n", partiallyAvailableErrors));
            }


            if (unavailableErrors.size() > 0) {
                toastMessage += String.format(Application.getInstance().getString(R.string.orderDetails_label_outOfStock), TextUtils.join("\n", unavailableErrors));
            }

            return TextUtils.isEmpty(message) ? toastMessage : (message + toastMessage);
        } else {
            return message;
        }
    }

    /**
     * Assigns table to the order
     */

    public Single<TableAssignResponse> assignTable(String orderId, Integer tableId) {
        // The cached order's tableId is changed only after the server accepts the assignment, and
        // only if the order is cached. A failed request leaves the cache untouched.
        return Application.getComponent().getOrderService().assignTable(orderId, tableId)
                .doOnSuccess(tableAssignResponse -> {

                    //sync persisted order
                    Order2 order = orderCache.get(orderId);

                    if (order != null) {
                        order.tableId = tableId;
                        orderCache.update(order);
                    }

                });
    }

    /**
     * Both this and clearAll empty the whole cache.
     */
    public void clearOrders() {
        orderCache.clear();
    }

    public void removeOrder(String orderId) {
        orderCache.remove(orderId);
    }


    /**
     * Checkouts and clears order on success
     */
    public Single<Order2> checkout(final String orderId) {
        // Checkout needs the cached copy. An order that is not cached fails at once without any
        // network call.
        final Order2 order = orderCache.get(orderId);

        if (order == null) {
            return Single.error(new NullPointerException("Order to checkout by id is null"));
        }

        // The order is pushed first with a non-forced save, so a sync error fails the checkout
        // before the checkout call is made. On success the order leaves the cache, and the
        // checkout reply is applied to the same object that is returned.
        return saveOrder(order, false).flatMap((orderDto) -> {
            return Application.getComponent().getOrderService().checkout(orderId);

        }).map(orderResponsePos -> {
            orderCache.evict(orderId);

            OrderResponse orderResponse = orderResponsePos.data;

            // A null reply is only logged. The code still goes on to applyResponse and returns the
            // order.
            if (orderResponse == null) {
                AppLog.logException(new NullPointerException("Server returned null result on checkout"));
            }
            order.applyResponse(orderResponse);
            return order;
        });
    }

    /**
     * Syncs the order with the server and updates the cached version of it
     */
    public Single<Order2> saveOrder(final Order2 order, boolean forceSync) {

        if (order == null) {
            return Single.error(new NullPointerException("order is null"));
        }
        final String orderId = order.id;

        // Shared by every sync path. It applies the server DTO onto the caller's order object,
        // keeps that order cached only while it is DRAFT and evicts it otherwise, then posts
        // ORDER_UPDATED with the order.
        Func1<OrderDto, Order2> dtoHandler = orderDto -> {
            AppLog.info(TAG, "Updating local order " + order);
            Analytics.logOrderUpdated(orderId);

            order.applyDto(orderDto);
            //preserve order for processing
            if (order.status == Order2.OrderStatus.DRAFT) {
                orderCache.save(order);
            } else {
                orderCache.evict(order.id);
            }
            EventBus.getInstance().post(EventBus.ORDER_UPDATED, order);
            AppLog.info(TAG, "Updated local order " + order);
            return order;
        };

        //fallback: the cached version of the order
        Single<Order2> fromCache = Single.fromCallable(() -> {
            AppLog.info(TAG, "Restoring order from model " + orderId);
            Order2 orderIn = getCachedOrder(orderId);
            AppLog.info(TAG, "Restored order from model "+orderIn);
            EventBus.getInstance().post(EventBus.ORDER_UPDATED, orderIn);

            return orderIn;
        }).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // Forced sync runs with RetryHelper and never ends in an error of its own. On failure it
        // logs the error, unless it is a user-cancelled retry, and shows the error. Server errors
        // then refetch the server baseline, falling back to the cached order if that also fails.
        // Any other error falls straight back to the cached order.
        if (forceSync) {
            return RetryHelper.withRetry(() -> Application.getComponent().getOrderService().syncOrder(order, (errorCode, errorMessage, errorInfos) -> buildStockMessage(order, errorCode, errorMessage, errorInfos)), RetryHelper.options(null, false, true, null), "", rx.android.schedulers.AndroidSchedulers.mainThread())
                    .map(posResult -> dtoHandler.call(posResult.data)).onErrorResumeNext(throwable -> {

                            //log it and retrieve actual version
                            PosExceptionExposedToUser retryActionException = throwable instanceof UserCancelRetryAction ? ((UserCancelRetryAction) throwable) : null;
                            if (retryActionException == null) {
                                AppLog.logException(throwable);
                            }

                            // Shown for every failure, including a cancelled retry. It is posted
                            // to the main handler because the error may arrive on another thread.
                            Application.mainHandler.post(() -> ErrorMessages.showError(throwable));

                            if (throwable instanceof PosErrorContainer || throwable instanceof PosException) {


                                // Skips the baseline refetch only when a cancelled retry wraps an
                                // inventory-ended error. The local order then stays as it is and
                                // is not overwritten by the server copy.
                                if (!(retryActionException != null && retryActionException.originalError instanceof PosErrorContainer
                                        && ((PosErrorContainer) retryActionException.originalError).hasError(PosErrorCode.INVENTORY_ITEM_ENDED))) {

                                    //refresh user order to sync baseline
                                    return RequestRunner.execute(() -> ApiClient.getService().getSyncResponse(orderId, AuthHelper.getAuthToken(), orderId))
                                            .map(orderResponse -> dtoHandler.call(orderResponse.data))
                                            .onErrorResumeNext(new OrderErrorHandler(fromCache));

                                }
                            }


                            //network related errors and out of stock errors fall back to the cached order
                            return fromCache;
                    });


        } else {
            // Non-forced sync has no fallback, so any error reaches the caller, as checkout and
            // reloadOrder rely on.
            return Application.getComponent().getOrderService().syncOrder(order, (errorCode, errorMessage, errorInfos) -> buildStockMessage(order, errorCode, errorMessage, errorInfos)).map(orderResponse -> dtoHandler.call(orderResponse.data));
        }
    }

    public void clearAll() {
        orderCache.clear();
    }

    /**
     * Wipes out user order by server version of it
     */

    public synchronized Single<Order2> reloadOrder(String orderId) {
        return loadOrder(orderId).flatMap(orderInMemory -> {
            return saveOrder(orderInMemory, false);
        });

    }

    /**
     * Sets items to null rather than to an empty list, then saves. A missing order is ignored.
     */
    public void clearItems(String orderUUID) {
        Order2 order = getCachedOrder(orderUUID);
        if (order == null) {
            return;
        }
        order.items = null;
        orderCache.save(order);
    }

    /**
     * Replaces the first item whose id matches, ignoring case. The new item is appended, so it
     * moves to the end of the list. The break right after changing the list stops the loop from
     * going on over a modified list. The order is saved even when nothing matched.
     */
    public void updateItem(OrderItem item, String orderId) {
        Order2 order = getCachedOrder(orderId);
        if (order == null) {
            return;
        }
        if (order.items != null) {
            for (OrderItem orderItem : order.items) {
                if (orderItem.id.equalsIgnoreCase(item.id)) {
                    order.items.remove(orderItem);
                    order.items.add(item);
                    break;
                }
            }
        }
        orderCache.save(order);

    }

    /**
     * The incoming order merges into the cached order with the same id. Failing that, it merges
     * into a strict recent draft for its store, whose id is kept. Only with neither is it cached
     * as it is.
     */
    public void storeOrder(Order2 order) {
        Order2 currentOrder = getCachedOrder(order.id);
        //find order for the same store
        if (currentOrder == null) {
            currentOrder = findRecentDraft(order.getStoreId(), true);
        }
        if (currentOrder == null) {
            orderCache.save(order);
        } else {
            orderCache.save(mergeInto(order, currentOrder));
        }
    }

    /**
     * The cached copy changes before the request, and only if it is a DRAFT. The server reply is
     * then applied to the cached instance, or to a new Order2 when nothing was cached. A null paid
     * amount is sent as zero.
     */
    public Single<Order2> updatePaymentProperties(String orderId, PaymentProperties paymentProperties, BigDecimal totalAmount, BigDecimal paidAmount) {

        if (TextUtils.isEmpty(orderId)) {
            return Single.error(new IllegalArgumentException("Trying to update order payment properties without ID"));
        }

        Order2.OrderChannel channel = paymentProperties != null ? paymentProperties.channel : null;
        BigDecimal value = paidAmount == null ? BigDecimal.ZERO : paidAmount;

        final Order2 orderInCache = orderCache.get(orderId);

        //update cache
        if (orderInCache != null && orderInCache.status == Order2.OrderStatus.DRAFT) {
            orderInCache.paymentChannel = paymentProperties == null ? null : paymentProperties.channel;
            orderInCache.paymentProperties = paymentProperties;
            orderInCache.totalAmount = totalAmount;
            orderCache.save(orderInCache);
        }

        //update server
        return RequestRunner.execute(() -> ApiClient.getService().updatePaymentProperties(new PaymentPropertiesRequest(
                orderId, channel, totalAmount, value), AuthHelper.getAuthToken(), orderId)).map(orderResponsePos -> {
            //save it locally
            Order2 order = orderInCache == null ? new Order2(orderId) : orderInCache;
            order.applyResponse(orderResponsePos.data);

            //save cache only if there was something persisted in it
            if (orderInCache != null) {
                orderCache.save(order);
            }
            //return to clients
            return order;
        });
    }

    public void evictOrder(String orderId) {
        orderCache.evict(orderId);
    }

    /**
     * Rebuilds each cached item from the current menu. It returns the names of items that cannot
     * be rebuilt, either because their menu item is gone or one of their modifiers or options is.
     * Those items are dropped from the order. A missing order returns an empty list and changes
     * nothing.
     */
    public List<String> refreshOrderItems(List<MenuCategory> menuCategories, String orderedId) {
        Order2 order = getCachedOrder(orderedId);
        List<OrderItem> newOrderedItems = new ArrayList<>();
        List<String> unavailableItems = new ArrayList<>();

        if (order == null) {
            return unavailableItems;
        }

        List<OrderItem> orderedItems = new ArrayList<OrderItem>();
        if (order.items != null)
            orderedItems.addAll(order.items);
        // Categories are flattened so that items are searched across the whole list one menu level
        // at a time.
        List<MenuCategory> menuCategoryList = MenuCategory.flatten(menuCategories);
        for (OrderItem orderItem : orderedItems) {
            boolean foundInMenu = false;
            for (MenuCategory menuCategory : menuCategoryList) {
                for (MenuItem2 menuItem : menuCategory.items) {
                    // Once an item has matched, later menu entries with the same id are skipped. A
                    // match that fails on modifiers leaves foundInMenu false, so a later entry
                    // with the same id can still match.
                    if (orderItem.menuItemId.equals(menuItem.menuItemId) && !foundInMenu) {
                        BigDecimal modifierPrice = BigDecimal.ZERO;
                        StringBuilder hint = new StringBuilder();
                        boolean gotModifiers = true;
                        String br = "";
                        List<ModifierSelection> newOrderedModifiers = new ArrayList<ModifierSelection>();

                        if (orderItem.modifiers != null) {
                            gotModifiers = true;
                            for (ModifierSelection orderModifier : orderItem.modifiers) {
                                boolean thereIsModifier = false;
                                // Ordered modifiers match menu modifiers by relatedModifierId.
                                // Options further down match group options by their own id.
                                for (Modifier modifier : menuItem.getAllRelatedModifiers()) {
                                    if (orderModifier.id.equals(modifier.relatedModifierId)) {
                                        ModifierSelection newModifier = orderModifier.copy();
                                        newOrderedModifiers.add(newModifier);
                                        thereIsModifier = true;
                                        // br is empty before the first hint line and "\n" after
                                        // it, so hint lines are joined by newlines. An example
                                        // line is "Cheese (2 x price)", where the "2 x" appears
                                        // only when quantity is above 1.
                                        hint.append(br);
                                        hint.append(modifier.name);
                                        hint.append(" (");
                                        if (newModifier.quantity > 1) {
                                            hint.append(newModifier.quantity);
                                            hint.append(" x ");
                                        }
                                        hint.append(StoreFormatter.formatCurrency(modifier.price));
                                        hint.append(")");
                                        modifierPrice = modifierPrice.add(modifier.price.multiply(BigDecimal.valueOf(newModifier.quantity)));
                                        br = "\n";
                                    }
                                }
                                // Every ordered modifier must be found. One miss makes
                                // gotModifiers false for the rest of this item.
                                gotModifiers = thereIsModifier && gotModifiers;
                            }
                        } else {
                            gotModifiers = true;
                        }


                        List<ModifierSelection> newOrderedModifierOptions = new ArrayList<ModifierSelection>();

                        if (orderItem.options != null) {
                            for (ModifierSelection orderedOption : orderItem.options) {
                                boolean haveOrderedOption = false;
                                for (ModifierGroup group : menuItem.modifierGroups) {
                                    for (ModifierOption menuOption : group.options) {
                                        if (orderedOption.id.equals(menuOption.id)) {
                                            ModifierSelection newOrderModifierOption = orderedOption.copy();
                                            newOrderedModifierOptions.add(newOrderModifierOption);
                                            haveOrderedOption = true;
                                            hint.append(br);
                                            hint.append(menuOption.name);
                                            hint.append(" (");
                                            if (newOrderModifierOption.quantity > 1) {
                                                hint.append(newOrderModifierOption.quantity);
                                                hint.append(" x ");
                                            }
                                            hint.append(StoreFormatter.formatCurrency(menuOption.price));
                                            hint.append(")");
                                            modifierPrice = modifierPrice.add(menuOption.price.multiply(BigDecimal.valueOf(newOrderModifierOption.quantity)));
                                            br = "\n";
                                        }
                                    }
                                }
                                // A non-short-circuit & gives the same result as && here, since
                                // both sides are plain booleans.
                                gotModifiers = gotModifiers & haveOrderedOption;
                            }
                        }

                        if (gotModifiers) {
                            OrderItem newOrderItem = new OrderItem();
                            newOrderItem.id = orderItem.id;
                            newOrderItem.modifiers = newOrderedModifiers;
                            newOrderItem.options = newOrderedModifierOptions;
                            newOrderItem.menuItemId = menuItem.menuItemId;
                            // A stored quantity of 0 is rebuilt as 1.
                            newOrderItem.quantity = orderItem.quantity == 0 ? 1 : orderItem.quantity;
                            newOrderItem.weight = orderItem.weight;
                            newOrderItem.name = menuItem.name;
                            newOrderItem.note = orderItem.note;
                            // A positive weight appends the weight and unit to the name and scales
                            // the base price, for example a unit price of 4.00 × weight 0.5 gives
                            // 2.00.
                            if (newOrderItem.weight != null && newOrderItem.weight.compareTo(BigDecimal.ZERO) > 0) {
                                newOrderItem.name += " " + StoreFormatter.formatQuantityWithUnit(Application.getInstance(), newOrderItem.weight, menuItem.uom);
                                newOrderItem.basePrice = menuItem.price.multiply(newOrderItem.weight);
                            } else {
                                newOrderItem.basePrice = menuItem.price;
                            }
                            // Price and totalPrice are both the base price plus modifiers, for
                            // example 2.00 + (0.50 × 2) = 3.00.
                            newOrderItem.totalPrice = newOrderItem.price = newOrderItem.basePrice.add(modifierPrice);
                            newOrderItem.unavailable = !menuItem.isAvailable();
                            newOrderItem.image = menuItem.image;
                            String fullName = hint.toString();
                            // The modifier hint replaces the menu description whenever any
                            // modifier or option matched.
                            if (!TextUtils.isEmpty(fullName)) {
                                newOrderItem.description = fullName;
                            } else {
                                newOrderItem.description = menuItem.description;
                            }
                            newOrderedItems.add(newOrderItem);
                        }
                        foundInMenu = gotModifiers;
                    }
                }
            }

            if (!foundInMenu) {
                // Uses the name from the old order item, not the menu name.
                unavailableItems.add(orderItem.name);
            }

        }
        // Rebuilt items keep their old ids. The whole list is replaced even when every item was
        // dropped, which leaves an empty list.
        order.items = newOrderedItems;
        orderCache.update(order);

        return unavailableItems;

    }

    /**
     * Deletes given order by ID
     */
    public Observable<String> deleteOrder(final String orderId) {
        // The delete call starts at once, when the method is called. The AsyncSubject holds the
        // outcome, so a subscriber that arrives late still gets the message or the error.
        final rx.subjects.AsyncSubject<String> success = rx.subjects.AsyncSubject.create();

        Application.getComponent().getOrderService().deleteOrder(orderId).subscribe((res) -> {
            Analytics.logOrderDeleted();
            // The cache entry is evicted only after the server confirms the delete.
            orderCache.evict(orderId);

            success.onNext("Delete success");
            success.onCompleted();
        }, error -> {
            String msg = error.getLocalizedMessage();
            AppLog.logError(msg);

            success.onError(error);
        });

        return success;
    }


    /**
     * Downloads order with given ID and makes it available for processing
     *
     * @return an order or error if there is a problem
     */

    public Single<Order2> downloadOrderForPayment(String orderId, boolean forceDownload) {

        if (TextUtils.isEmpty(orderId)) {
            return Single.error(new IllegalArgumentException("Trying to download order for payment without ID"));
        }

        // Evicting first means a forced download always takes the getOrderById path below.
        if (forceDownload) {
            orderCache.evict(orderId);
        }

        Order2 cached = orderCache.get(orderId);

        // A cached draft is refreshed in place from the sync endpoint and evicted if the server no
        // longer reports it as a draft. Any other case builds a fresh Order2 that is never cached.
        if (cached != null && cached.status == Order2.OrderStatus.DRAFT) {
            //refresh baseline of order
            return RequestRunner.execute(() -> ApiClient.getService().getSyncResponse(orderId, AuthHelper.getAuthToken(), orderId))
                    .map(posResult -> {
                        cached.applyDto(posResult.data);
                        if (cached.status != Order2.OrderStatus.DRAFT) {
                            orderCache.evict(orderId);
                        }
                        return cached;
                    });


        } else {
            return RequestRunner.execute(() -> ApiClient.getService().getOrderById(orderId, AuthHelper.getAuthToken(), orderId))
                    .map(posResult -> {
                        Order2 order = new Order2(orderId);
                        order.applyResponse(posResult.data);
                        return order;
                    });
        }
    }

    /**
     * Returns a draft order associated with given orderID in this model
     */
    public Single<Order2> getOrCreateDraft(String orderId, String storeId, boolean storeOnly) {

        // No order is created here. The result is the cached order for the id, otherwise the
        // recent draft, and both can be null.
        if (!TextUtils.isEmpty(orderId)) {
            return loadOrder(orderId).map(orderInMemory -> {
                if (orderInMemory == null) {
                    AppLog.logWarning(TAG, "Couldn't find local draft order by id " + orderId);
                    return findRecentDraft(storeId, storeOnly);
                }
                return orderInMemory;
            });
        }
        // findRecentDraft runs when this method is called, not on subscription, so its stale-draft
        // eviction happens right away.
        return Single.just(findRecentDraft(storeId, storeOnly));
    }

    public Single<List<AvailableFreeItem>> getAvailableFreeItems(String orderId, String storeId) {
        // Missing ids come back as error Singles, not as thrown exceptions.
        if (orderId == null) {
            return Single.error(new NullPointerException("getAvailableFreeItems: orderId is null"));
        }
        if (storeId == null) {
            return Single.error(new NullPointerException("getAvailableFreeItems: storeId is null"));
        }
        return Application.getComponent().getOrderService().getAvailableFreeItems(orderId, storeId)
                .map(posResult -> posResult.data.items);
    }

    public Single<OrderResponse> fetchOrderDetails(String orderId) {
        return Application.getComponent().getOrderHistory().getOrderDetails(orderId)
                .map(posResult -> posResult.data);
    }

    public Single<List<Order2>> getOrdersPage(Integer pageNumber, Integer pageSize) {
        return Application.getComponent().getOrderHistory().getOrders(pageNumber, pageSize)
                .map(posResult -> posResult.data.orders);
    }

    /**
     * The current time in the default time zone and locale.
     */
    public java.util.Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Loads a (cached) instance of an order
     *
     * @return an order
     */
    public Single<Order2> loadOrder(String orderId) {
        // The cache is read only when the Single is subscribed.
        return Single.fromCallable(() -> orderCache.get(orderId));
    }

    /**
     * @return cached order or null if not present in the cache
     */
    public Order2 getCachedOrder(String orderId) {
        return orderCache.get(orderId);
    }

    /**
     * Strict mode looks only at drafts of the given store and returns null for an empty store id.
     * Non-strict mode falls back to all cached orders when the store id is empty or the store has
     * none. Orders with no update time or older than 24 hours are evicted. The most recently
     * updated remaining order is returned. For example, at noon today the border is noon
     * yesterday: an order updated yesterday at 11:00 is evicted, and of two updated today at 09:00
     * and 10:30, the 10:30 one wins.
     */
    public Order2 findRecentDraft(String storeId, boolean strict) {

        AppLog.info(TAG, "Searching recent local draft order with store id " + storeId + " strict flag " + strict);


        Date border = new Date(new Date().getTime() - DAY_MILLIS);
        Order2 recentDraft = null;

        List<Order2> orders;

        if (strict) {
            if (TextUtils.isEmpty(storeId)) {
                return null;
            }
            orders = orderCache.filter(order -> storeId.equals(order.getStoreId()));

        } else {

            if (TextUtils.isEmpty(storeId)) {
                orders = orderCache.getAll();
            } else {
                orders = orderCache.filter(order -> storeId.equals(order.getStoreId()));

                if (CollectionUtils.isEmpty(orders)) {
                    orders = orderCache.getAll();
                }
            }
        }

        if (CollectionUtils.isEmpty(orders)) {
            return null;
        }

        //select recent draft
        for (Order2 order : orders) {
            Date updatedAt = order.getUpdatedAt();
            if (updatedAt == null || updatedAt.before(border)) {
                //remove old order from cache
                AppLog.logWarning(TAG, "removed from local storage old draft order with id " + order.getId());
                orderCache.evict(order.getId());

            } else {

                if (recentDraft == null || recentDraft.getUpdatedAt() == null || recentDraft.getUpdatedAt().before(updatedAt)) {
                    recentDraft = order;
                }
            }
        }

        if (recentDraft != null) {
            AppLog.info(TAG, "Found recent local draft order with id " + recentDraft.id);
        } else {
            AppLog.info(TAG, "Couldn't find any recent local draft orders");
        }
        return recentDraft;
    }


    /**
     * Groups items by group name and drops items with an empty name. Null is returned when the
     * server sent no items or no item had a group name, never an empty map. The HashMap keeps no
     * group order, but items keep their server order within each group.
     */
    public Single<Map<String, List<GroupedItem>>> getGroupedItems(String storeId, String orderType, Date startTime, Date closesAt) {
        if (TextUtils.isEmpty(storeId)) {
            return Single.error(new NullPointerException("storeId is null"));
        }
        return Application.getComponent().getStoreApi().getGroupedItems(storeId, orderType, startTime, closesAt)
                .map(posResult -> {

                    if (posResult.data.items == null) {
                        return null;
                    }

                    Map<String, List<GroupedItem>> groupedItemMap = new HashMap<>();

                    for (GroupedItem groupedItem : posResult.data.items) {
                        if (!TextUtils.isEmpty(groupedItem.groupName)) {
                            List<GroupedItem> itemList = groupedItemMap.get(groupedItem.groupName);
                            if (itemList == null) {
                                itemList = new ArrayList<>();
                                groupedItemMap.put(groupedItem.groupName, itemList);
                            }
                            itemList.add(groupedItem);
                        }
                    }
                    return groupedItemMap.size() > 0 ? groupedItemMap : null;
                });
    }

    public void cacheOrder(Order2 order) {
        orderCache.save(order);
    }

    /**
     * The store's cart: its recent draft order, or null when it has none. Without a store id, the
     * most recent draft of any store.
     */
    public Single<Order2> getCart(String storeId) {
        // A non-empty store id selects strict mode, so another store's draft is never returned for
        // it.
        return Single.fromCallable(() -> findRecentDraft(storeId, !TextUtils.isEmpty(storeId)));
    }

    public Order2 getOrder(String orderId) {
        return getCachedOrder(orderId);
    }

    /**
     * Empties the items of the store's cart.
     */
    public void clearCart(String storeId) {
        // The items are cleared in the cache before updateOrder re-caches the cart and, for a
        // signed-in customer, syncs it.
        Order2 cart = findRecentDraft(storeId, !TextUtils.isEmpty(storeId));
        if (cart != null) {
            clearItems(cart.id);
            updateOrder(cart);
        }
    }

    /**
     * Keeps the changed order and, for a signed-in customer, syncs it with the server, which
     * prices it; the synced order is posted as ORDER_UPDATED.
     */
    public void updateOrder(Order2 order) {
        // The cache is written first, so the change is kept even when the customer is not signed
        // in or the sync fails. The forced sync never errors, since failures fall back inside
        // saveOrder, and its subscription is not kept.
        cacheOrder(order);
        if (AuthHelper.isLoggedIn()) {
            saveOrder(order, true).subscribe(synced -> AppLog.info(TAG, "Synced " + synced), AppLog::logException);
        }
    }

    /**
     * Keeps the order checkout goes on with in the cache as it is now.
     */
    public void setCurrentOrder(Order2 order) {
        // Null is ignored and leaves the cache unchanged.
        if (order != null) {
            cacheOrder(order);
        }
    }
}
