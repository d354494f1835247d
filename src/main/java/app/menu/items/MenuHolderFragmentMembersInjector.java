/*
 * Assigns the two injected fields of MenuHolderFragment from providers, with one get call for each
 * field. The static helpers let a component set a single field directly without building this
 * injector.
 */
package app.menu.items;

import app.data.repository.OrderModel;
import app.store.menu.controller.StoreMenuPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MenuHolderFragmentMembersInjector implements MembersInjector<MenuHolderFragment> {
  private final Provider<OrderModel> menuRepositoryProvider;

  private final Provider<StoreMenuPresenter> menuControllerProvider;

  /**
   * Keeps the providers themselves rather than values, so each injection asks them again.
   */
  public MenuHolderFragmentMembersInjector(
      Provider<OrderModel> menuRepositoryProvider,
      Provider<StoreMenuPresenter> menuControllerProvider) {
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.menuControllerProvider = menuControllerProvider;
  }

  public static MembersInjector<MenuHolderFragment> create(
      Provider<OrderModel> menuRepositoryProvider,
      Provider<StoreMenuPresenter> menuControllerProvider) {
    return new MenuHolderFragmentMembersInjector(menuRepositoryProvider, menuControllerProvider);
  }

  @Override
  public void injectMembers(MenuHolderFragment instance) {
    // The repository is set before the presenter. Whether repeated injections share instances
    // depends only on how the providers are scoped.
    injectMenuRepository(instance, menuRepositoryProvider.get());
    injectMenuController(instance, menuControllerProvider.get());
  }

  public static void injectMenuRepository(MenuHolderFragment instance,
      OrderModel menuRepository) {
    instance.menuRepository = menuRepository;
  }

  public static void injectMenuController(MenuHolderFragment instance,
      StoreMenuPresenter menuController) {
    instance.menuController = menuController;
  }
}
