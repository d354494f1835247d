/*
 * Wires the store menu screen in the form of Dagger-generated code. A builder collects an
 * AppComponent and a StoreMenuModule, and build requires both. The built component injects a
 * MenuHolderFragment with the app's order model as its menu repository and a presenter from the
 * module. Every inject call creates a new presenter, so fragments injected by one component do not
 * share one.
 */
package app.store.menu.di;

import app.menu.items.MenuHolderFragment;
import app.menu.items.MenuHolderFragmentMembersInjector;
import app.store.menu.module.StoreMenuModule;
import app.store.menu.module.StoreMenuPresenterFactory;

import com.mirotra.customer.core.common.application.component.AppComponent;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;

import dagger.internal.Preconditions;

public final class StoreMenuComponent implements StoreMenuInjector {
    private final AppComponent appComponent;
    private final StoreMenuModule storeMenuModule;

    private StoreMenuComponent(StoreMenuModule storeMenuModule, AppComponent appComponent) {
        this.appComponent = appComponent;
        this.storeMenuModule = storeMenuModule;
    }

    public static StoreMenuComponentBuilder builder() {
        return new StoreMenuComponentBuilder();
    }

    private MenuHolderFragment injectMenuHolderFragment(MenuHolderFragment instance) {
        // Fails with the given message if the app component returns a null order model.
        MenuHolderFragmentMembersInjector.injectMenuRepository(instance, Preconditions.checkNotNull(this.appComponent.getOrderModel(), "Cannot return null from a non-@Nullable component method"));
        MenuHolderFragmentMembersInjector.injectMenuController(instance, StoreMenuPresenterFactory.providePresenter(storeMenuModule));
        return instance;
    }

    @Override
    public void inject(MenuHolderFragment menuHolderFragment) {
        injectMenuHolderFragment(menuHolderFragment);
    }

    @Override
    public void injectActivity(StoreMenuActivity storeMenuActivity) {
    }

    public static final class StoreMenuComponentBuilder {
        private AppComponent appComponent;
        private StoreMenuModule storeMenuModule;

        private StoreMenuComponentBuilder() {
        }

        public StoreMenuComponentBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public StoreMenuInjector build() {
            // Dagger's checkBuilderRequirement throws IllegalStateException naming the class whose
            // instance was never supplied.
            Preconditions.checkBuilderRequirement(storeMenuModule, StoreMenuModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new StoreMenuComponent(this.storeMenuModule, this.appComponent);
        }

        public StoreMenuComponentBuilder storeMenuModule(StoreMenuModule storeMenuModule) {
            // Null is rejected here, at the setter, rather than later at build.
            this.storeMenuModule = Preconditions.checkNotNull(storeMenuModule);
            return this;
        }
    }
}
