/*
 * Keeps a paged screen's ScreenData LiveData, built once and returned unchanged by getScreenData,
 * together with the saved state handle that subclasses read to build it.
 */
package app.client.android.main.base.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import com.mirotra.customer.core.common.application.component.AppComponent;

import app.core.model.ScreenData;
import app.core.util.AppLog;

/**
 * A view model for a paged list screen. The screen data is built once, by createScreenData, while
 * the base constructor runs, so subclass fields it sets must not have initializers.
 */
public abstract class BaseViewModel<T> extends AndroidViewModel {

    protected final SavedStateHandle savedStateHandle;
    private final LiveData<ScreenData<T>> screenData;

    public BaseViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application);
        this.savedStateHandle = savedStateHandle;
        // savedStateHandle is assigned first so createScreenData can use it; getScreenName, called
        // just after, also runs before subclass initializers.
        this.screenData = createScreenData();
        AppLog.log(getScreenName(), "created");
    }

    protected abstract LiveData<ScreenData<T>> createScreenData();

    protected abstract String getScreenName();

    public LiveData<ScreenData<T>> getScreenData() {
        return screenData;
    }

    protected AppComponent getAppComponent() {
        // The app component is read from the application class on every call rather than kept in a
        // field.
        return com.mirotra.customer.core.common.application.Application.getComponent();
    }
}
