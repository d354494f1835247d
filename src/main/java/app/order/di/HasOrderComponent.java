/*
 * Lets an implementing class hand out the order contact source.
 */
package app.order.di;

import app.order.presenter.ContactSource;

public interface HasOrderComponent {

    ContactSource getContactSource();
}
