/*
 * Adds a navigation drawer, filled by a DrawerAdapter, to the fragment-hosting base screen. During
 * super.onCreate the overridden setupToolbar either builds the drawer and its toggle, when the
 * layout has a toolbar, or locks the drawer closed; onCreate then recolors the status bar and
 * switches the passcode container. Drawer content is reloaded from the customer and store
 * repositories on resume and after a successful store pick. openScreen closes the drawer and,
 * unless the requested tag is already showing, swaps the fragment in MainActivity or hands the
 * item to IntentUtils on other screens. The drawer is locked while the passcode keypad is up and
 * unlocked after the correct code.
 */
package app.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.mobile.client.base.fragment.BaseFragment;
import app.common.AppConstants;
import app.shop.mobile.client.core.drawer.DrawerAdapter;
import app.core.model.NavDrawerItem;
import app.core.util.AppLog;
import app.core.util.AppState;
import app.core.util.DialogFactory;
import app.core.util.IntentUtils;
import app.core.util.ResourceUtils;
import app.menu.items.MenuHolderFragment;
import app.shop.mobile.client.passcode.view.PasscodeView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.network.model.Region;
import com.mirotra.customer.R;

public abstract class DrawerActivity extends BaseActivity {

  /**
   * Delay between closing the drawer and acting, shared by navigateTo and showInfoDialog.
   */
  public static final int DELAY_MS = 300;
  protected ActionBarDrawerToggle drawerToggle;
  protected DrawerAdapter drawerAdapter;

  private DrawerLayout drawerLayout;
  protected FrameLayout drawerContainer;
  protected RecyclerView drawerList;
  /**
   * When false, the fade helpers below keep their enter animations but drop the exit and pop-exit
   * ones.
   */
  protected boolean useFadeAnimation = true;

  /**
   * Hook run before super.onCreate, so before the layout is set and before the drawer is built;
   * empty by default.
   */
  public void preInit() {
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.main_a;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    preInit();
    super.onCreate(savedInstanceState);

    // Runs after the base onCreate, so the theme's colorPrimaryDark replaces the status bar color
    // set there.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().setStatusBarColor(ResourceUtils.getThemeColor(this, androidx.appcompat.R.attr.colorPrimaryDark));

    // Replaces the base passcode container with this layout's own, which showPasscodeLock then
    // fills.
    passcodeContainer = findViewById(R.id.nav_passcodeContainer);
  }

  @Override
  protected void onPostCreate(Bundle state) {
    super.onPostCreate(state);
    // Brings the toggle icon in line with the drawer's restored open state; the toggle is null
    // when no toolbar was found.
    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  }

  public void setDrawerLockMode(int drawerLockMode) {
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(drawerLockMode);
    }
  }

  /**
   * Installs a toolbar supplied after creation and rebuilds the drawer toggle around it.
   */
  public void setToolbar(Toolbar toolbar) {
    this.toolbar = toolbar;
    setSupportActionBar(toolbar);
    setupDrawer(toolbar);
  }

  protected void setupDrawer(Toolbar toolbar) {
    drawerLayout = findViewById(R.id.drawer_layout);
    // Layouts without drawer_layout get no drawer, and the drawer fields stay null.
    if (drawerLayout == null) {
      return;
    }

    drawerContainer = findViewById(R.id.left_drawer_layout);
    drawerList = findViewById(R.id.left_drawer);
    // legal_information must exist whenever drawer_layout does, since this lookup is not
    // null-checked.
    findViewById(R.id.legal_information).setOnClickListener(v -> IntentUtils.openLegalInformation(this));

    drawerAdapter = new DrawerAdapter(this, false);
    drawerList.setAdapter(drawerAdapter);
    drawerList.setLayoutManager(new LinearLayoutManager(this));
    // Fills the adapter right away; onResume and store picks refresh it later.
    loadDrawerInfo();

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
        R.string.drawer_open, R.string.drawer_close) {

      @Override
      public void onDrawerStateChanged(int newState) {
        // Every drawer state change, not just a finished open, calls onDrawerOpened on a
        // BaseFragment in the container.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
          ((BaseFragment) fragment).onDrawerOpened();
        }
      }
    };

    // Set the drawer toggle as the DrawerListener
    drawerLayout.setDrawerListener(drawerToggle);
    // Only MainActivity shows the drawer icon; other screens show an up arrow whose taps, set
    // below, go to onBackPressed.
    drawerToggle.setDrawerIndicatorEnabled(isMainActivity());

    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());

    setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    drawerToggle.syncState();
  }

  /**
   * Swaps the drawer icon for the up arrow; drawerToggle is read without a check, so setupDrawer
   * must have run first.
   */
  public void hideDrawerIndicator() {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    drawerToggle.setDrawerIndicatorEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  public void updateDrawerIndicator() {
    if (drawerToggle != null) {
      // The drawer icon returns only when neither the activity nor the current fragment's child
      // manager has entries to pop. The current fragment is read without a null check, so one must
      // be present.
      if (getSupportFragmentManager().getBackStackEntryCount() <= 0 && getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() <= 0) {
        drawerToggle.setDrawerIndicatorEnabled(isMainActivity());
      }
    }
  }

  @Override
  public void addToolbarButton(View view) {
    if (toolbar == null) {
      toolbar = findViewById(R.id.app_toolbar);
    }

    ViewGroup toolbarArea = toolbar.findViewById(R.id.toolbarArea);
    toolbarArea.removeAllViews();
    Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT );
    toolbarArea.setLayoutParams(params);
    toolbarArea.addView(view);
  }

  @Override
  protected void setupToolbar() {
    // This runs inside the base onCreate, so the drawer exists before the rest of
    // DrawerActivity.onCreate executes.
    super.setupToolbar();
    if (toolbar != null) {
      setupDrawer(toolbar);
    } else {
      View drawer = findViewById(R.id.drawer_layout);
      if (drawer != null) {
        drawerLayout = (DrawerLayout) drawer;
        // Without a toolbar there is no toggle, and LOCKED_CLOSED also stops the drawer from being
        // swiped open.
        setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    }
  }

  @Override
  protected void onPasscodeUnlocked(PasscodeView keypad, int requestedOrientation) {
    super.onPasscodeUnlocked(keypad, requestedOrientation);
    // Pairs with showPasscodeLock below, which locks the drawer while the code is pending.
    setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
  }

  protected void replaceWithFade(FragmentManager fm, Fragment fragment, int container,
      boolean withBackStack) {
    FragmentTransaction ft = fm.beginTransaction();
    // Example: with useFadeAnimation true the animations are fade_in, fade_out, fade_in, fade_out;
    // with false they are fade_in, 0, fade_in, 0.
    int exitAnimation = useFadeAnimation ? R.anim.fade_out : 0;
    int popExitAnimation = !useFadeAnimation ? 0 : R.anim.fade_out;

    ft.setCustomAnimations(R.anim.fade_in, exitAnimation, R.anim.fade_in, popExitAnimation);
    // The class's simple name serves as both tag and back stack name, so two instances of one
    // class share a tag.
    ft.replace(container, fragment, fragment.getClass().getSimpleName());
    if (withBackStack) {
      ft.addToBackStack(fragment.getClass().getSimpleName());
      ft.commitAllowingStateLoss();
    } else {
      ft.commitAllowingStateLoss();
    }
  }

  protected void addFragmentWithFade(FragmentManager fm, Fragment fragment,
                                     int container, boolean withBackStack)
  {
    FragmentTransaction ft = fm.beginTransaction();
    int exitAnimation = useFadeAnimation ? R.anim.fade_out : 0;
    int popExitAnimation = !useFadeAnimation ? 0 : R.anim.fade_out;

    ft.setCustomAnimations(R.anim.fade_in, exitAnimation, R.anim.fade_in, popExitAnimation);
    // Adds over the container's current content instead of replacing it; the tag and back stack
    // naming match replaceWithFade.
    ft.add(container, fragment, fragment.getClass().getSimpleName());
    if (withBackStack) {
      ft.addToBackStack(fragment.getClass().getSimpleName());
      ft.commitAllowingStateLoss();
    } else {
      ft.commitAllowingStateLoss();
    }
  }

  protected void addFragmentWithCustomAnim(FragmentManager fm, Fragment fragment,
                                           int container, boolean withBackStack, int enter, int exit)
  {
    FragmentTransaction ft = fm.beginTransaction();
    // Same rule as the fade helpers: exit and pop-exit are 0 when useFadeAnimation is false, while
    // enter is used for both entering and pop-entering.
    int exitAnimation = useFadeAnimation ? exit : 0;
    int popExitAnimation = !useFadeAnimation ? 0 : exit;

    ft.setCustomAnimations(enter, exitAnimation, enter, popExitAnimation);
    ft.add(container, fragment, fragment.getClass().getSimpleName());
    if (withBackStack) {
      ft.addToBackStack(fragment.getClass().getSimpleName());
      ft.commitAllowingStateLoss();
    } else {
      ft.commitAllowingStateLoss();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int result, Intent data) {
    // A successful store pick refreshes the drawer before the base class forwards the result to
    // the current fragment.
    if ((requestCode == AppConstants.ACTIVITY_REQUEST_STORE_PICK && result == RESULT_OK)) {
      loadDrawerInfo();
    }

    super.onActivityResult(requestCode, result, data);
  }

  protected void loadDrawerInfo() {
    if (drawerAdapter != null) {
      // Waits for both the customer and the store, so the adapter gets one combined update. A null
      // customer counts as not authenticated, with no maps id and no region, and an error from
      // either source is only logged.
      rx.Single.zip(
          Application.getComponent().getRepositories().getCustomerObservable(),
          Application.getComponent().getRepositories().getStoreObservable(),
          (customer, store) -> {
            boolean isAuthenticated = customer != null && customer.isAuthenticated();
            boolean hasGoogleMapsId = customer != null && customer.hasGoogleMapsId();
            Region customerRegion = customer != null ? customer.getRegion() : null;

            drawerAdapter.update(isAuthenticated, store, hasGoogleMapsId, customerRegion);
            return true;
          }
      ).subscribe(res -> {}, AppLog::logException);
    }
  }

  private boolean isMainActivity() {
    return this instanceof MainActivity;
  }

  /**
   * In MainActivity this clears any fragment in fragmentHolder and swaps fragmentContainer through
   * replaceFragment, with a fade and the item's tag. With hasDelay the task runs DELAY_MS later on
   * this thread's looper.
   */
  private void navigateTo(NavDrawerItem navItem, boolean hasDelay) {
    Runnable task = () -> {
      if (isMainActivity()) {
        Fragment holderFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        if (holderFragment != null) {
          getSupportFragmentManager()
              .beginTransaction()
              .remove(holderFragment)
              .commitAllowingStateLoss();
        }

        replaceFragment(navItem.fragmentFactory.call(), navItem.tag, true);
      } else {
        IntentUtils.handleNavItem(this, navItem);
      }
    };

    if (hasDelay) {
      new Handler().postDelayed(task, DELAY_MS);
    } else {
      task.run();
    }
  }

  public void showInfoDialog() {
    // Closes the drawer and shows the info dialog DELAY_MS later through showDialog, so the
    // passcode lock can dismiss it like any tracked dialog.
    drawerLayout.closeDrawer(drawerContainer);
    new Handler().postDelayed(() -> showDialog(DialogFactory.createInfoDialog(this)), DELAY_MS);
  }

  /**
   * Navigates only when the requested screen isn't showing; with an empty container it just closes
   * the drawer. Example: if the menu holder shows a child tagged X, choosing X does nothing and
   * choosing Y navigates; if the holder has no child, the holder's own tag is compared instead.
   */
  public void openScreen(NavDrawerItem navItem, boolean delay) {
    drawerLayout.closeDrawer(drawerContainer);
    Fragment fragment = getCurrentFragment();

    if (fragment != null) {
      if (fragment.getTag() != null && fragment.getTag().equals(NavDrawerItem.MENU.tag)) {
        // The fragment carrying the MENU tag must be a MenuHolderFragment, or this cast throws.
        MenuHolderFragment menuHolder = (MenuHolderFragment) fragment;
        if (menuHolder.getCurrentChildFragment() != null) {
          String activeFragmentTag = menuHolder.getCurrentChildFragment().getTag();
          if ((activeFragmentTag == null) || !navItem.tag.equals(activeFragmentTag)) {
            navigateTo(navItem, delay);
          }
          return;
        }
      }
      if (fragment.getTag() == null || !fragment.getTag().equals(navItem.tag)) {
        navigateTo(navItem, delay);
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (AppState.closeOnBack) {
      moveTaskToBack(true);
    } else {
      // Back closes an open drawer first; only when the drawer is closed does the base handling
      // run.
      boolean drawerOpen = drawerLayout != null && drawerContainer != null && drawerLayout.isDrawerOpen(drawerContainer);
      if (drawerOpen) {
        drawerLayout.closeDrawer(drawerContainer);
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the drawer each time the screen returns, after the base has registered the
    // activity.
    loadDrawerInfo();
  }

  @Override
  public void showPasscodeLock() {
    super.showPasscodeLock();
    // Locks the drawer after the base has shown the keypad, so it cannot be opened while the code
    // is pending.
    setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }
}
