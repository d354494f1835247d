/*
 * Base screen that hosts fragments in one container, tracks the dialog currently shown, and can
 * put a passcode keypad over the content. onCreate inflates the subclass's layout and sets up the
 * optional toolbar. It adds the initial fragment only when the container is empty, after which the
 * helper methods swap, push, hide or detach fragments in that container. Two subscription groups
 * follow the lifecycle: resumeDisposables lives from onResume to onPause, and destroyDisposables
 * from onCreate to onDestroy. showPasscodeLock dismisses the tracked dialogs, forces portrait and
 * waits for the correct code, which leads to onPasscodeUnlocked. Activity results and permission
 * results are forwarded to the current fragment, and back presses reach it first unless
 * closeOnBack is set.
 */
package app.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.shop.mobile.client.base.fragment.BaseDialogFragment;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.shop.mobile.client.base.fragment.ContainerFragment;
import app.common.AppInitializer;
import app.shop.mobile.client.core.permissions.LocationPermissions;
import app.core.util.AppLog;
import app.core.util.AppState;
import app.core.util.DrawableUtils;
import app.core.util.Navigable;
import app.core.util.ObserverRegistry;
import app.shop.mobile.client.passcode.view.PasscodeView;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.errors.PosErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.R;

public abstract class BaseActivity extends AppCompatActivity implements Navigable {

  protected Toolbar toolbar;
  protected ViewGroup passcodeContainer;

  /**
   * Created fresh in each onResume and unsubscribed in onPause, so subscriptions added here end
   * when the screen leaves the foreground; it is null until the first onResume.
   */
  protected rx.subscriptions.CompositeSubscription resumeDisposables;
  /**
   * Created at the end of onCreate and unsubscribed in onDestroy, so anything added to it must
   * come after onCreate has finished.
   */
  protected rx.subscriptions.CompositeSubscription destroyDisposables;
  /**
   * The single plain Dialog tracked for this screen; showDialog replaces it and dismissDialogs
   * closes it.
   */
  private Dialog dialog;
  /**
   * The tracked dialog fragment; besides being dismissed with the others, it also receives
   * forwarded permission results.
   */
  private BaseDialogFragment dialogFragment;
  /**
   * True between onStart and onStop, read through isStarted.
   */
  private boolean started;
  /**
   * Handed out through getLifecycleHelper and cleared in onDestroy.
   */
  private ObserverRegistry lifecycleHelper = new ObserverRegistry();

  /**
   * Supplies the fragment placed in fragmentContainer on a fresh create; returning null leaves the
   * container empty.
   */
  protected abstract Fragment createInitialFragment();

  /**
   * Tag used for every lifecycle log line of this screen.
   */
  protected abstract String getScreenTag();

  @Override
  public ObserverRegistry getLifecycleHelper() {
    return lifecycleHelper;
  }

  public boolean isBackHandled() {
    return false;
  }

  /**
   * Subclasses override this to pick another layout. It needs fragmentContainer, where the initial
   * fragment goes, while base_passcodeContainer and app_toolbar may be absent because their uses
   * are null-checked.
   */
  protected int getLayoutResId() {
    return R.layout.base_no_nav;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    AppLog.log(getScreenTag(), "onNewIntent " + intent);
    super.onNewIntent(intent);
  }

  public boolean isStarted() {
    return started;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppLog.log(getScreenTag(), "onCreate");
    super.onCreate(savedInstanceState);

    // getIdentifier returns 0 when the platform has no such dimension, so the shared status bar
    // height is only overwritten with a real measurement.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      LocationPermissions.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    // The layout must be set before the findViewById calls below, or the passcode container and
    // toolbar lookups return null.
    setContentView(getLayoutResId());
    AppInitializer.initialize(Application.getInstance());

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

    passcodeContainer = findViewById(R.id.base_passcodeContainer);

    setupToolbar();

    FragmentManager fm = getSupportFragmentManager();
    // After a recreation the fragment manager has already restored the previous fragment into the
    // container, so the initial fragment is only added on a fresh start, which avoids a duplicate.
    if (fm.findFragmentById(R.id.fragmentContainer) == null) {
      Fragment fragment = createInitialFragment();
      if (fragment != null) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContainer, fragment);
        // Allowing state loss lets the commit run even after state was saved, at the cost of the
        // transaction not being kept in that saved state; every helper below commits the same way.
        ft.commitAllowingStateLoss();
      }
    }

    destroyDisposables = new rx.subscriptions.CompositeSubscription();
  }

  /**
   * The toolbar is optional: without app_toolbar the field stays null and no action bar is
   * installed. DrawerActivity overrides this to build its drawer here.
   */
  protected void setupToolbar() {
    toolbar = findViewById(R.id.app_toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
  }

  @Override
  protected void onDestroy() {
    AppLog.log(getScreenTag(), "onDestroy");
    super.onDestroy();
    // Ends every subscription added to destroyDisposables since onCreate.
    destroyDisposables.unsubscribe();
    lifecycleHelper.clear();
  }

  @Override
  protected void onPause() {
    AppLog.log(getScreenTag(), "onPause");
    super.onPause();
    // Paired with registerActivity in onResume, so registration spans exactly the resumed period.
    Application.getInstance().unregisterActivity(this);
    resumeDisposables.unsubscribe();
  }

  @Override
  protected void onResume() {
    AppLog.log(getScreenTag(), "onResume");
    super.onResume();
    Application.getInstance().registerActivity(this);
    resumeDisposables = new rx.subscriptions.CompositeSubscription();
  }

  @Override
  public void onStart() {
    AppLog.log(getScreenTag(), "onStart");
    super.onStart();
    started = true;
  }

  @Override
  public void onStop() {
    AppLog.log(getScreenTag(), "onStop");
    super.onStop();
    started = false;
  }

  protected Fragment findFragmentByTag(String tag) {
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * Replaces the container's fragment and records the step under tag, reusing the enter and exit
   * animations for the pop so going back plays the same motion.
   */
  protected void addFragmentWithAnimations(Fragment fragment, String tag, int enterAnim,
      int exitAnim) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(enterAnim, exitAnim, /*popEnter*/enterAnim, /*popExit*/exitAnim);
    ft.replace(R.id.fragmentContainer, fragment, tag);
    ft.addToBackStack(tag);
    ft.commitAllowingStateLoss();
  }

  /**
   * Same as addFragmentWithAnimations with a fixed slide set: new content enters from the right,
   * and popping brings the old one back from the left.
   */
  protected void addFragmentWithTag(Fragment fragment, String tag) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
    ft.replace(R.id.fragmentContainer, fragment, tag);
    ft.addToBackStack(tag);
    ft.commitAllowingStateLoss();
  }

  /**
   * Untagged variant of addFragmentWithTag; replace removes the old fragment's view, so that view
   * is recreated when this entry is popped.
   */
  protected void replaceFragmentWithBackStack(Fragment fragment) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
    ft.replace(R.id.fragmentContainer, fragment);
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Adds on top of whatever the given container holds, without removing it. The zeros mean no exit
   * and no pop-enter animation, so only the newcomer animates in and, on pop, out.
   */
  protected void addFragmentInContainer(Fragment fragment, int container,
      int enterAnim, int popExitAnim) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(enterAnim, 0, /*popEnter*/ 0, popExitAnim);
    ft.add(container, fragment);
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Hides rather than removes the current fragment, so it keeps its view and state and is shown
   * again when this entry is popped.
   */
  protected void fadeInFragment(Fragment fragment) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    Fragment oldFragment = getCurrentFragment();
    if (oldFragment != null) {
      ft.hide(oldFragment);
    }

    ft.add(R.id.fragmentContainer, fragment);
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Slide variant of fadeInFragment: hide the current fragment, add the new one and record both on
   * the back stack.
   */
  protected void pushFragment(Fragment fragment) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
    Fragment oldFragment = getCurrentFragment();
    if (oldFragment != null) {
      ft.hide(oldFragment);
    }

    ft.add(R.id.fragmentContainer, fragment);
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Detach destroys the current fragment's view but keeps the instance in the manager. With no
   * back stack entry, back does not reverse it, and the slides run opposite to pushFragment.
   */
  protected void detachCurrentFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_left);
    Fragment oldFragment = getCurrentFragment();
    if (oldFragment != null) {
      ft.detach(oldFragment);
    }

    ft.commitAllowingStateLoss();
  }

  /**
   * Hides only the fragment returned by getCurrentFragment; with no back stack entry, back does
   * not show it again.
   */
  protected void hideCurrentFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
    Fragment oldFragment = getCurrentFragment();
    if (oldFragment != null) {
      ft.hide(oldFragment);
    }

    ft.commitAllowingStateLoss();
  }

  protected void replaceFragmentNoBackStack(Fragment fragment, boolean animate) {
    // Closes the soft keyboard of the focused view's window first, so it does not stay open over
    // the new screen.
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
      IBinder windowToken = currentFocus.getWindowToken();
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(windowToken, 0);
      }
    }

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (animate) {
      ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    }

    // A fragment in the separate fragmentHolder container is removed in the same transaction, so
    // it does not outlive the switch.
    Fragment oldFragment = fm.findFragmentById(R.id.fragmentHolder);
    if (oldFragment != null) {
      ft.remove(oldFragment);
    }

    // With no back stack entry, back will not return to the replaced fragment.
    ft.replace(R.id.fragmentContainer, fragment);
    ft.commitAllowingStateLoss();
  }

  /**
   * Same steps as replaceFragmentNoBackStack, but the new fragment gets a tag; DrawerActivity's
   * openScreen compares that tag to skip reopening the screen already shown.
   */
  public void replaceFragment(Fragment fragment, String tag, boolean animate) {
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
      IBinder windowToken = currentFocus.getWindowToken();
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(windowToken, 0);
      }
    }

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (animate) {
      ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    }

    Fragment oldFragment = fm.findFragmentById(R.id.fragmentHolder);
    if (oldFragment != null) {
      ft.remove(oldFragment);
    }

    ft.replace(R.id.fragmentContainer, fragment, tag);
    ft.commitAllowingStateLoss();
  }

  /**
   * popBackStack only schedules the pop; the change applies when the fragment manager next runs
   * its pending transactions.
   */
  protected void popBackStackNow() {
    getSupportFragmentManager().popBackStack();
  }

  /**
   * Restores the orientation saved when the lock was shown and clears both lock flags. The keypad
   * is hidden 200 ms later, and the hide is not scheduled at all once the activity is destroyed.
   */
  protected void onPasscodeUnlocked(PasscodeView keypad, int requestedOrientation) {
    setRequestedOrientation(requestedOrientation);
    AppState.passcodeLocked = false;
    AppState.closeOnBack = false;
    if (!isDestroyed()) {
      new Handler().postDelayed(keypad::hide, 200);
    }
  }

  public void showDialog(Dialog dialog) {
    // The old dialog's dismiss listener is removed before dismissing it, so that listener cannot
    // set the field to null after the new dialog has been stored; passing null just dismisses the
    // current one.
    if (this.dialog != null) {
      this.dialog.setOnDismissListener(null);
      this.dialog.dismiss();
      this.dialog = null;
    }

    this.dialog = dialog;
    if (dialog != null) {
      // When the dialog is closed elsewhere, the field drops it, so dismissDialogs does not
      // dismiss it a second time.
      dialog.setOnDismissListener(it -> BaseActivity.this.dialog = null);
    }
  }

  /**
   * Replaces the tracked dialog fragment; the new one receives forwarded permission results until
   * it is dismissed.
   */
  public void showDialogFragment(BaseDialogFragment dialogFragment) {
    if (this.dialogFragment != null) {
      this.dialogFragment.dismiss();
      this.dialogFragment = null;
    }

    this.dialogFragment = dialogFragment;
    if (dialogFragment != null) {
      dialogFragment.setOnDismissListener(it -> BaseActivity.this.dialogFragment = null);
    }
  }

  /**
   * Closes, in order, the dialogs owned by the current BaseFragment, then the tracked Dialog and
   * the tracked dialog fragment; showPasscodeLock calls this before the keypad appears.
   */
  private void dismissDialogs() {
    if (getCurrentFragment() instanceof BaseFragment) {
      BaseFragment fragment = (BaseFragment) getCurrentFragment();
      fragment.dismissDialogs();
    }

    if (this.dialog != null) {
      this.dialog.dismiss();
      this.dialog = null;
    }

    if (this.dialogFragment != null) {
      this.dialogFragment.dismiss();
      this.dialogFragment = null;
    }
  }

  public void showPasscodeLock() {
    dismissDialogs();
    if (passcodeContainer != null) {
      // removeAllViews keeps a single keypad in the container even if the lock is shown twice in a
      // row.
      final PasscodeView keypad = new PasscodeView(this, false);
      passcodeContainer.removeAllViews();
      passcodeContainer.addView(keypad);

      // Saved so onPasscodeUnlocked can restore it; while the keypad is shown the screen is forced
      // to portrait.
      final int oldOrientation = getRequestedOrientation();
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      // Returning true reports an accepted code and starts the unlock; a wrong code returns false
      // and onPasscodeUnlocked is not called.
      keypad.setOnCodeEnteredListener(integer -> {
        if (AppState.checkPasscode(integer)) {
          onPasscodeUnlocked(keypad, oldOrientation);
          return true;
        } else {
          return false;
        }
      });

      keypad.setOnLogoutPressedListener(AuthHelper::logout);
    }
  }

  /**
   * Tints the icon with icon_color and routes its taps to onBackPressed, so toolbar navigation
   * follows the same back handling as the system button; does nothing without a toolbar.
   */
  public void setNavigationIconRes(int iconResId) {
    if (toolbar != null) {
      Drawable icon = DrawableUtils.getTintedDrawable(iconResId, R.color.icon_color);
      toolbar.setNavigationIcon(icon);
      toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
  }

  public void clearNavigationIcon() {
    if (toolbar != null) {
      toolbar.setNavigationIcon(null);
    }
  }

  public void clearToolbarButtons() {
    ViewGroup toolbarArea = toolbar.findViewById(R.id.toolbarArea);
    toolbarArea.removeAllViews();
  }

  /**
   * Looks the toolbar up if setupToolbar found none. The area holds one button at a time because
   * earlier views are removed, and the area is pinned to the top right.
   */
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

  public void clearPasscodeContainer() {
    if (passcodeContainer != null) {
      passcodeContainer.removeAllViews();
    }
  }

  /** Restarts the main screen as a logout, passing on the first error unless the user simply isn't logged in. */
  public void restartForLogout(PosErrorContainer container) {
    Intent intent = new Intent(Application.getInstance(), MainActivity.class);
    intent.putExtra("key start application", true);
    if (container != null && !container.hasError(PosErrorCode.USER_NOT_LOGGED_IN)) {
      intent.putExtra("error_class_simple_name", container.getClass().getSimpleName());
      intent.putExtra("error_code", container.getErrors().get(0).code);
    }
    intent.putExtra("logout", true);
    // Starting from the application context needs NEW_TASK, and CLEAR_TASK discards the current
    // task's activities, so MainActivity starts on its own.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    Application.getInstance().startActivity(intent);
  }

  /**
   * The fragment in fragmentContainer, or null when the container is empty; the hide, push, detach
   * and forwarding code all go through this.
   */
  public Fragment getCurrentFragment() {
    return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  protected void enableHomeButton() {
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int result, Intent data) {
    // Forwards the result to the fragment in fragmentContainer, if there is one.
    if (getCurrentFragment() != null) {
      getCurrentFragment().onActivityResult(requestCode, result, data);
    }
  }

  @Override
  public void onBackPressed() {
    // With closeOnBack set, back sends the whole task to the background instead of popping
    // anything.
    if (AppState.closeOnBack) {
      moveTaskToBack(true);
    } else {
      // Order: the fragment's own handler, then a ContainerFragment's child manager, then default
      // back. The current fragment, if any, must be a BaseFragment; with none, default back runs.
      BaseFragment fragment = (BaseFragment) getCurrentFragment();
      boolean handled = fragment != null && fragment.handleBackPressed();

      if (handled) {
        return;
      }

      if (fragment instanceof ContainerFragment) {
        FragmentManager childFm = fragment.getChildFragmentManager();
        // popBackStackImmediate returns false when the child stack is empty, which lets back fall
        // through to the activity's own stack.
        if (childFm.popBackStackImmediate()) {
          return;
        }
      }

      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    // Passes configuration changes to LocationPermissions, which also receives the status bar
    // height measured in onCreate.
    LocationPermissions.onConfigChanged(this, config);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The result reaches the current fragment and, if one is tracked, the dialog fragment from
    // showDialogFragment.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (getCurrentFragment() != null) {
      getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    if (dialogFragment != null) {
      dialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
