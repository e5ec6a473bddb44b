/*
 * Builds the object graph that hands one shared ModelConfig and ModelProfile to the app's
 * activities, fragments, a receiver and a messaging service. AppComponentImpl creates two
 * SwitchingProvider instances, id 0 for the profile and id 1 for the config, wraps them in i9.a_2,
 * and every nested component reaches them through its appComponentImpl field.
 * ActivityComponentImpl, ApplicationComponentImpl and FragmentComponentImpl form a chain in which
 * each level holds references to the levels above it, and the builder classes carry those same
 * references. The config is loaded lazily on the first get: from the stored preference, otherwise
 * from the bundled asset, then parsed and cached in ConfigHolder.
 */
package de.tallator.bibflirt;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.ui.base.BaseActivity;

import com.google.gson.JsonSyntaxException;

import compose.ComposeNoteFragment;

import config.ConfigHolder;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;
import de.tallator.bibflirt.models.ModelConfig;
import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.receiver.PackageReplacedReceiver;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment;
import de.tallator.bibflirt.ui.login.LoginActivity;
import de.tallator.bibflirt.ui.login.LoginFragment;
import de.tallator.bibflirt.ui.login.LoginOtherActivity;
import de.tallator.bibflirt.ui.main.DejavuFragment;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment;
import de.tallator.bibflirt.ui.offer.OfferFragment;
import de.tallator.bibflirt.ui.payments.IabCreditsFragment;
import de.tallator.bibflirt.ui.profile.my.ProfileFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

import dialogs.ConfigDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ld.e0_2;

import login.LoginStepFragment;

import main.MainFragment;

import managers.PreferencesManager;

import org.json.JSONObject;

import payments.PaymentsFragment;

import settings.account.AccountSettingsFragment;

import app.util.AppContext;
import timber.log.Timber;
import utils.JsonUtils;
import app.util.ProfileHolder;

public final class AppComponentImpl extends de.tallator.bibflirt.ViewModelComponent {
  /**
   * Self reference handed to ServiceBuilder and RetainedBuilder so they point at this component.
   */
  public final AppComponentImpl appComponentImpl = this;

  /**
   * Its field a is what ApplicationComponentImpl.a() turns into the Application.
   */
  public final g9.a_2 contextModule;

  /**
   * Id 0 provider, read by getProfile, the receiver injector and every nested injector that sets a
   * profile.
   */
  public kb.a_2<ModelProfile> profileProvider;

  /**
   * Id 1 provider; every config injection in this file goes through it.
   */
  public kb.a_2<ModelConfig> configProvider;

  /**
   * Both providers are only built here, so no profile or config is read until a get call reaches
   * SwitchingProvider.
   */
  public AppComponentImpl(g9.a_2 contextModule, PlaceholderModuleThree marker) {
    this.contextModule = contextModule;
    kb.a_2 provider = new SwitchingProvider<>(this, 0);
    Object uninitialized = i9.a_2.c;
    // wrap each provider once so that it hands out a single instance
    profileProvider = !(provider instanceof i9.a_2) ? new i9.a_2<>(provider) : provider;
    kb.a_2 provider1 = new SwitchingProvider<>(this, 1);
    configProvider = !(provider1 instanceof i9.a_2) ? new i9.a_2<>(provider1) : provider1;
  }

  @Override
  public ModelConfig getConfig() {
    return configProvider.get();
  }

  @Override
  public ModelProfile getProfile() {
    return profileProvider.get();
  }

  /**
   * Returns a new ServiceBuilder on each call.
   */
  @Override
  public e9.d_2 c() {
    return new ServiceBuilder(appComponentImpl, null);
  }

  /**
   * Sets only the profile; the receiver gets no config from here.
   */
  @Override
  public void injectReceiver(PackageReplacedReceiver receiver) {
    receiver.profile = profileProvider.get();
  }

  /**
   * An empty set, so this component contributes no Boolean values.
   */
  @Override
  public Set<Boolean> f() {
    return Collections.emptySet();
  }

  /**
   * Returns a new RetainedBuilder on each call, holding only this component.
   */
  @Override
  public e9.b_2 g() {
    return new RetainedBuilder(appComponentImpl, null);
  }

  /**
   * The body is empty, so calling it changes nothing on main.
   */
  @Override
  public void injectApplication(ApplicationMain main) {
  }

  /**
   * Dispatches on id: 0 returns the profile, 1 returns the config, and any other id throws an
   * AssertionError carrying that id.
   */
  public static final class SwitchingProvider<T> implements kb.a_2<T> {
    public final int id;

    public SwitchingProvider(AppComponentImpl component, int id) {
      this.id = id;
    }

    @Override
    public T get() {
      // AssetManager.open can throw IOException and new JSONObject can throw JSONException; the
      // catch below passes those checked exceptions, and any runtime ones, on through sneakyThrow
      // unchanged.
      try {
        int currentId = id;
        if (currentId != 0) {
          if (currentId != 1) {
            throw new AssertionError(id);
          }
          // Loads only while nothing is cached; once ConfigHolder.config is set, later calls go
          // straight to returning it.
          if (ConfigHolder.config == null) {
            PreferencesManager preferencesManager = PreferencesManager.INSTANCE;
            // Config text saved under config_file takes priority over the bundled asset.
            String string = PreferencesManager.getPreferences().getString("config_file", null);
            if (string == null) {
              // no stored config yet, fall back to the bundled one
              InputStream stream = AppContext.get().getAssets().open("config.json");
              ld.h_2 source = d.f_2.g(d.f_2.E(stream));
              // Z reads the whole source as text; if it throws, h8.b_2.c receives the source and
              // the error before the error propagates, and on success it is called with null
              // afterwards.
              try {
                string = ((e0_2) source).Z();
              } catch (Throwable error) {
                try {
                  throw error;
                } finally {
                  h8.b_2.c(source, error);
                }
              }
              h8.b_2.c(source, null);
            }
            ModelConfig config;
            try {
              // The first attempt parses the whole text with the shared gson from JsonUtils, then
              // casts the result through the Class object from d.d_2.g.
              Object parsed = JsonUtils.INSTANCE.getGson().g(string, ModelConfig.class);
              config = (ModelConfig) d.d_2.g(ModelConfig.class).cast(parsed);
            } catch (JsonSyntaxException e) {
              Object[] args = new Object[0];
              // Logs the parse exception with no message before the retry.
              Timber.e(e, null, Arrays.copyOf(args, 0));
              // retry without the parts that failed to parse
              a8.j_2 gson = JsonUtils.INSTANCE.getGson();
              // Text that is not valid JSON at all makes this constructor throw JSONException,
              // which leaves get through sneakyThrow.
              JSONObject object = new JSONObject(string);
              // The retry only succeeds when the syntax error lies in one of these three entries;
              // otherwise gson.f throws again and that propagates. For example, text whose ads
              // entry cannot be bound fails the first parse and then parses with ads, split_group
              // and payment_screen_strategies all absent.
              object.remove("payment_screen_strategies");
              object.remove("split_group");
              object.remove("ads");
              config = gson.f(object.toString(), ModelConfig.class);
            }
            ModelConfig current = ConfigHolder.config;
            if (current != null) {
              current.update(config);
            }
            // The new config reaches nd.b_2.b().f before it is cached; if that call throws,
            // ConfigHolder.config stays null and the next get loads it again.
            nd.b_2.b().f(config);
            ConfigHolder.config = config;
          }
          // Reads back from ConfigHolder rather than the local, so a config cached by an earlier
          // call is returned as it is.
          ModelConfig cached = ConfigHolder.config;
          return (T) cached;
        }
        // Id 0 does no loading: the profile must already be in ProfileHolder, and if it is null,
        // requireNonNull throws NullPointerException with the message shown.
        ModelProfile profile = ProfileHolder.profile;
        Objects.requireNonNull(profile, "Cannot return null from a non-@Nullable @Provides method");
        return (T) profile;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  /**
   * Service-level component that sets the messaging service's config from the shared config
   * provider.
   */
  public static final class ServiceComponentImpl extends de.tallator.bibflirt.ServiceComponent {
    public final AppComponentImpl appComponentImpl;

    public ServiceComponentImpl(AppComponentImpl appComponentImpl, Service service) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void injectMyFirebaseMessagingService(MyFirebaseMessagingService service) {
      service.config = appComponentImpl.configProvider.get();
    }
  }

  /**
   * Activity-level component holding the root component and a lifecycle provider, and passing
   * itself on to ActivityBuilder.
   */
  public static final class ActivityComponentImpl extends de.tallator.bibflirt.ActivityComponent {
    public final ActivityComponentImpl activityComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public kb.a_2 lifecycleProvider;

    /**
     * The wrapped LifecycleProvider is created once for each ActivityComponentImpl.
     */
    public ActivityComponentImpl(AppComponentImpl appComponentImpl, PlaceholderModuleOne marker) {
      this.appComponentImpl = appComponentImpl;
      kb.a_2 provider = new LifecycleProvider<>(appComponentImpl, this, 0);
      Object uninitialized = i9.a_2.c;
      lifecycleProvider = !(provider instanceof i9.a_2) ? new i9.a_2<>(provider) : provider;
    }

    @Override
    public b9.a_2 a() {
      return (b9.a_2) lifecycleProvider.get();
    }

    @Override
    public e9.a_2 b() {
      return new ActivityBuilder(appComponentImpl, activityComponentImpl, null);
    }

    /**
     * Each get call on this class creates a new c_2.d_2 instance.
     */
    public static final class LifecycleProvider<T> implements kb.a_2<T> {
      public LifecycleProvider(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl, int id) {
      }

      @Override
      public T get() {
        return (T) new dagger.hilt.android.internal.managers.c_2.d_2();
      }
    }
  }

  /**
   * a() returns an empty map, so no ViewModel provider is keyed under any name here.
   */
  public static final class ViewModelComponentBuilderImpl extends de.tallator.bibflirt.ViewModelComponentBuilder {
    public ViewModelComponentBuilderImpl(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        SavedStateHandle savedStateHandle) {
    }

    @Override
    public Map<String, kb.a_2<ViewModel>> a() {
      return Collections.emptyMap();
    }
  }

  /**
   * Holds the root and activity components; it sets config and profile on four activity types and
   * creates a FragmentBuilder for fragments.
   */
  public static final class ApplicationComponentImpl extends de.tallator.bibflirt.ApplicationComponent {
    public final ApplicationComponentImpl applicationComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public ApplicationComponentImpl(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        Activity activity) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    /**
     * Builds the f9.a_2.c_2 from the Application that e7.q_2.l derives from contextModule.a, an
     * empty string set and a new ViewModelBuilder, with new objects on each call; a null
     * Application ends in NullPointerException with the message shown.
     */
    @Override
    public f9.a_2.c_2 a() {
      Application application = e7.q_2.l(appComponentImpl.contextModule.a);
      Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
      Set<String> set = Collections.emptySet();
      ViewModelBuilder builder = new ViewModelBuilder(appComponentImpl, activityComponentImpl, null);
      return new f9.a_2.c_2(application, set, builder);
    }

    /**
     * Each activity injector sets both fields from the root providers, so all activities read
     * through the same two providers.
     */
    @Override
    public void injectLoginActivity(LoginActivity activity) {
      activity.config = appComponentImpl.configProvider.get();
      activity.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectLoginOtherActivity(LoginOtherActivity activity) {
      activity.config = appComponentImpl.configProvider.get();
      activity.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
      activity.config = appComponentImpl.configProvider.get();
      activity.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectBaseActivity(BaseActivity activity) {
      activity.config = appComponentImpl.configProvider.get();
      activity.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public e9.c_2 f() {
      return new FragmentBuilder(appComponentImpl, activityComponentImpl, applicationComponentImpl, null);
    }
  }

  /**
   * Fragment-level component that reaches the shared providers through the root and delegates a()
   * to the application component.
   */
  public static final class FragmentComponentImpl extends de.tallator.bibflirt.FragmentComponent {
    public final AppComponentImpl appComponentImpl;

    public final ApplicationComponentImpl applicationComponentImpl;

    public FragmentComponentImpl(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        ApplicationComponentImpl applicationComponentImpl, Fragment fragment) {
      this.appComponentImpl = appComponentImpl;
      this.applicationComponentImpl = applicationComponentImpl;
    }

    /**
     * Delegates to the application component's a(), so fragments build that object the same way
     * activities do.
     */
    @Override
    public f9.a_2.c_2 a() {
      return applicationComponentImpl.a();
    }

    /**
     * Injectors set config, profile or both depending on the target: NoteDetailsFragment,
     * SettingsFragment, InviteFriendsVisitorFragment and ComposeBaseFragment get only a profile,
     * while ConfigDialog, LoginFragment and PaymentsFragment get only a config.
     */
    @Override
    public void injectLoginStepFragment(LoginStepFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectDejavuFragment(DejavuFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectConfigDialog(ConfigDialog dialog) {
      dialog.config = appComponentImpl.configProvider.get();
    }

    @Override
    public void injectOfferFragment(OfferFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectNoteDetailsFragment(NoteDetailsFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectNotesFragment(NotesFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectSettingsFragment(SettingsFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    /**
     * This injector receives a ComposeNoteFragment and sets both fields, profile first.
     */
    @Override
    public void injectRenmeTraFragment(ComposeNoteFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
      fragment.config = appComponentImpl.configProvider.get();
    }

    @Override
    public void injectProfileFragment(ProfileFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectDirectMessageFragment(DirectMessageFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectInviteFriendsVisitorFragment(InviteFriendsVisitorFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectLoginFragment(LoginFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
    }

    @Override
    public void injectMainFragment(MainFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectComposeBaseFragment(ComposeBaseFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectAccountSettingsFragment(AccountSettingsFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectOtherProfileFragment(OtherProfileFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectComposeReconnectFragment(ComposeReconnectFragment fragment) {
      fragment.profile = appComponentImpl.profileProvider.get();
      fragment.config = appComponentImpl.configProvider.get();
    }

    @Override
    public void injectIabCreditsFragment(IabCreditsFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }

    @Override
    public void injectPaymentsFragment(PaymentsFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
    }

    @Override
    public void injectChatFragment(ChatFragment fragment) {
      fragment.config = appComponentImpl.configProvider.get();
      fragment.profile = appComponentImpl.profileProvider.get();
    }
  }

  /**
   * Carries the root component for service-level building.
   */
  public static final class ServiceBuilder implements e9.d_2 {
    public Service service;

    public final AppComponentImpl appComponentImpl;

    public ServiceBuilder(AppComponentImpl appComponentImpl, FontResourceMapper marker) {
      this.appComponentImpl = appComponentImpl;
    }
  }

  /**
   * Created by ApplicationComponentImpl.a() and holding both the root and activity components.
   */
  public static final class ViewModelBuilder implements e9.e_2 {
    public SavedStateHandle savedStateHandle;

    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public ViewModelBuilder(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        LastLocationListener marker) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }
  }

  /**
   * Created by ApplicationComponentImpl.f() and holding all three parent components.
   */
  public static final class FragmentBuilder implements e9.c_2 {
    public Fragment fragment;

    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public final ApplicationComponentImpl applicationComponentImpl;

    public FragmentBuilder(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        ApplicationComponentImpl applicationComponentImpl, PlaceholderModuleTwo marker) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
      this.applicationComponentImpl = applicationComponentImpl;
    }
  }

  /**
   * Created by ActivityComponentImpl.b() and holding the root and activity components.
   */
  public static final class ActivityBuilder implements e9.a_2 {
    public Activity activity;

    public final AppComponentImpl appComponentImpl;

    public final ActivityComponentImpl activityComponentImpl;

    public ActivityBuilder(AppComponentImpl appComponentImpl, ActivityComponentImpl activityComponentImpl,
        de.tallator.bibflirt.UiUtils marker) {
      this.appComponentImpl = appComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }
  }

  /**
   * Created by AppComponentImpl.g() and holding only the root component.
   */
  public static final class RetainedBuilder implements e9.b_2 {
    public final AppComponentImpl appComponentImpl;

    public RetainedBuilder(AppComponentImpl appComponentImpl, a8.z_2 marker) {
      this.appComponentImpl = appComponentImpl;
    }
  }
}
