/*
 * Fragment-level component: most inject methods copy the application's cached ModelConfig,
 * ModelProfile or both into one fragment or dialog type, and view-model factory lookups are
 * forwarded to the activity component. Because the providers are DoubleCheck-wrapped on the
 * application component, fragments receive the same two objects as activities and services. A
 * provider call here can throw: the profile provider fails while UserProfileStore.profile is null,
 * and the first config call can fail reading preferences or the bundled asset.
 */
package de.tallator.bibflirt;

import boost.overview.BoostedOverviewDialog;

import community.CommunityChooserBottomSheet;

import app.menu.BoostCouponDialog;

import de.tallator.bibflirt.models.ModelConfig;
import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment;
import de.tallator.bibflirt.ui.login.LoginFragment;
import de.tallator.bibflirt.ui.main.DejavuFragment;
import de.tallator.bibflirt.ui.main.MenuFragment;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment;
import de.tallator.bibflirt.ui.offer.OfferFragment;
import de.tallator.bibflirt.ui.payments.BoostFragment;
import de.tallator.bibflirt.ui.payments.IabCreditsFragment;
import de.tallator.bibflirt.ui.profile.my.ProfileFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;
import de.tallator.bibflirt.ui.settings.SettingsFragment;

import app.dialogs.AppRaterDialogFragment;
import app.dialogs.OffboardingDialogFragment;
import app.dialogs.SignOutDialog;

import feedback.FeedbackFragment;

import lantaria.LantaRiaFragment;

import learnmore.LearnMoreAboutDuaFragment;

import app.login.coroutines.MissingDataFragment;

import app.profile.settings.AccountSettingsFragment;
import app.profile.settings.AccountSettingsFragment2;

import visitors.VisitorsContainerFragment;
import visitors.BriteDorFragment;

public final class FragmentComponentImpl extends FragmentComponentBase {
   public final ApplicationComponentImpl singletonCImpl;
   /**
    * Kept only so getHiltInternalFactoryFactory() can forward to the activity component.
    */
   public final ActivityComponentImpl activityCImpl;

   public FragmentComponentImpl(ApplicationComponentImpl singletonCImpl, ActivityComponentImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityCImpl = activityCImpl;
   }

   @Override
   public void injectComposeReconnectFragment(ComposeReconnectFragment composeReconnectFragment) {
      // The profile provider throws while UserProfileStore.profile is null, so attaching this
      // fragment before a profile is stored fails inside injection.
      composeReconnectFragment.profile = singletonCImpl.userProfileProvider.get();
      // The fragment reads its config from its activity; nothing is set here.
      composeReconnectFragment.getClass();
   }

   @Override
   public void injectOffboardingDialogFragment(OffboardingDialogFragment offboardingDialogFragment) {
      // Profile is read before config, so a missing profile stops injection before the config is
      // ever loaded for this dialog.
      offboardingDialogFragment.profile = singletonCImpl.userProfileProvider.get();
      offboardingDialogFragment.config = singletonCImpl.configProvider.get();
   }

   @Override
   public void injectIabCreditsFragment(IabCreditsFragment iabCreditsFragment) {
      // Config is loaded first here, so on a fresh start this call may trigger the one-time config
      // parse before the profile check can fail.
      iabCreditsFragment.config = singletonCImpl.configProvider.get();
      iabCreditsFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectLearnMoreAboutDuaFragment(LearnMoreAboutDuaFragment learnMoreAboutDuaFragment) {
      ModelProfile profile = singletonCImpl.userProfileProvider.get();
      // getClass() acts as a null check: a null fragment fails here with a NullPointerException,
      // after the profile provider has already run.
      learnMoreAboutDuaFragment.getClass();
   }

   @Override
   public void injectSignOutDialog(SignOutDialog signOutDialog) {
      signOutDialog.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectChatFragment(ChatFragment chatFragment) {
      chatFragment.config = singletonCImpl.configProvider.get();
      chatFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Forwarding means fragments use the activity's single-name set and a fresh
      // ViewModelComponentBuilder per call, so BriteDorViewModel is the only class the fragment
      // factory resolves through the graph.
      return this.activityCImpl.getHiltInternalFactoryFactory();
   }

   @Override
   public void injectAppRaterDialogFragment(AppRaterDialogFragment appRaterDialogFragment) {
      appRaterDialogFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectMissingDataFragment(MissingDataFragment missingDataFragment) {
      missingDataFragment.config = singletonCImpl.configProvider.get();
      missingDataFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void inject(DejavuFragment dejavuFragment) {
      // The name inject must match what DejavuFragmentInjector declares; renaming either side
      // breaks the override.
      dejavuFragment.config = singletonCImpl.configProvider.get();
      dejavuFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectBriteDorFragment(BriteDorFragment briteDorFragment) {
      briteDorFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectComposeSocializeFragment(ComposeSocializeFragment composeSocializeFragment) {
      composeSocializeFragment.profile = singletonCImpl.userProfileProvider.get();
      // The fragment reads its config from its activity; nothing is set here.
      composeSocializeFragment.getClass();
   }

   @Override
   public void injectVisitorsContainerFragment(VisitorsContainerFragment visitorsContainerFragment) {
      visitorsContainerFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectFeedbackFragment(FeedbackFragment feedbackFragment) {
      feedbackFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectOfferFragment(OfferFragment offerFragment) {
      // OfferFragmentBase.onAttach calls this once per fragment instance, guarded by its injected2
      // flag.
      offerFragment.config = singletonCImpl.configProvider.get();
      offerFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectNoteDetailsFragment(NoteDetailsFragment noteDetailsFragment) {
      noteDetailsFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectNotesFragment(NotesFragment notesFragment) {
      notesFragment.config = singletonCImpl.configProvider.get();
      notesFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectSettingsFragment(SettingsFragment settingsFragment) {
      // The parameter is the ui.settings SettingsFragment, while its injector interface lives in
      // app.profile.settings.
      settingsFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectCommunityChooserBottomSheet(CommunityChooserBottomSheet communityChooserBottomSheet) {
      communityChooserBottomSheet.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectEditProfileAccountSettingsFragment(AccountSettingsFragment2 editProfileAccountSettingsFragment) {
      // This method takes AccountSettingsFragment2, a separate type from the
      // AccountSettingsFragment handled by injectAccountSettingsFragment().
      ModelConfig config = singletonCImpl.configProvider.get();
      // The null check on the fragment comes after the config provider has run, so even a null
      // argument triggers the one-time config load before failing.
      editProfileAccountSettingsFragment.getClass();
      editProfileAccountSettingsFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectMenuFragment(MenuFragment menuFragment) {
      ModelConfig config = singletonCImpl.configProvider.get();
      menuFragment.getClass();
      // MenuFragment reads its profile from its activity; nothing else is set here.
   }

   @Override
   public void injectProfileFragment(ProfileFragment profileFragment) {
      profileFragment.config = singletonCImpl.configProvider.get();
      profileFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectDirectMessageFragment(DirectMessageFragment directMessageFragment) {
      directMessageFragment.config = singletonCImpl.configProvider.get();
      directMessageFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectBoostCouponDialog(BoostCouponDialog boostCouponDialog) {
      // BoostCouponDialog keeps no profile field; nothing is set here.
      boostCouponDialog.getClass();
   }

   @Override
   public void injectLantaRiaFragment(LantaRiaFragment lantaRiaFragment) {
      lantaRiaFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectInviteFriendsVisitorFragment(InviteFriendsVisitorFragment inviteFriendsVisitorFragment) {
      inviteFriendsVisitorFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectBoostFragment(BoostFragment boostFragment) {
      ModelConfig config = singletonCImpl.configProvider.get();
      boostFragment.getClass();
   }

   @Override
   public void injectLoginFragment(LoginFragment loginFragment) {
      // Like MenuFragment, BoostFragment and BoostCouponDialog, this method never calls the
      // profile provider, so it works before any profile is stored; every other inject method here
      // calls it and would then throw.
      loginFragment.config = singletonCImpl.configProvider.get();
   }

   @Override
   public void injectComposeBaseFragment(ComposeBaseFragment composeBaseFragment) {
      composeBaseFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectAccountSettingsFragment(AccountSettingsFragment accountSettingsFragment) {
      ModelConfig config = singletonCImpl.configProvider.get();
      // Same order as the edit-profile variant: config provider, null check, then the profile
      // assignment.
      accountSettingsFragment.getClass();
      accountSettingsFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectOtherProfileFragment(OtherProfileFragment otherProfileFragment) {
      otherProfileFragment.config = singletonCImpl.configProvider.get();
      otherProfileFragment.profile = singletonCImpl.userProfileProvider.get();
   }

   @Override
   public void injectBoostedOverviewDialog(BoostedOverviewDialog boostedOverviewDialog) {
      // Profile only; like every profile-reading method here, it shares the one ModelProfile
      // cached on the application component.
      boostedOverviewDialog.profile = singletonCImpl.userProfileProvider.get();
   }
}
