/*
 * Joins the fragment-component contract and the view-model entry point with one injector interface
 * per fragment or dialog type, so the single FragmentComponentImpl can be cast to any of them.
 * Fragment bases such as OfferFragmentBase cast the component they receive to their own injector
 * type, which works only while that interface stays in this list. Adding an injectable fragment
 * means adding its injector here and a matching method in FragmentComponentImpl, or
 * FragmentComponentImpl will not compile.
 */
package de.tallator.bibflirt;

import boost.BoostedOverviewDialogInjector;

import app.chat.ChatFragmentInjector;

import community.CommunityChooserBottomSheetInjector;

import compose.ComposeBaseFragmentInjector;
import compose.ComposeReconnectFragmentInjector;
import compose.ComposeSocializeFragmentInjector;

import coupon.BoostCouponDialogInjector;

import dialogs.AppRaterDialogFragmentInjector;
import dialogs.OffboardingDialogFragmentInjector;
import dialogs.SignOutDialogInjector;

import app.directmessage.DirectMessageFragmentInjector;

import feedback.FeedbackFragmentInjector;

import lantaria.LantaRiaFragmentInjector;

import friends.InviteFriendsVisitorFragmentInjector;

import learnmore.LearnMoreAboutDuaFragmentInjector;

import login.LoginFragmentInjector;
import login.MissingDataFragmentInjector;

import app.main.background.DejavuFragmentInjector;
import main.MenuFragmentInjector;
import main.NotesFragmentInjector;

import myprofile.ProfileFragmentInjector;

import notedetails.NoteDetailsFragmentInjector;

import app.offer.OfferFragmentInjector;

import otherprofile.OtherProfileFragmentInjector;

import payments.BoostFragmentInjector;
import payments.IabCreditsFragmentInjector;

import settings.AccountSettingsFragmentInjector;
import settings.EditProfileAccountSettingsFragmentInjector;
import app.profile.settings.SettingsFragmentInjector;

import visitors.VisitorsContainerFragmentInjector;
import visitors.BriteDorFragmentInjector;

/**
 * DejavuFragmentInjector is the only one here whose method in FragmentComponentImpl is named plain
 * inject rather than inject plus the type name.
 */
public abstract class FragmentComponentBase implements dagger.hilt.android.components.FragmentComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent, BoostedOverviewDialogInjector, ChatFragmentInjector, CommunityChooserBottomSheetInjector, ComposeBaseFragmentInjector, ComposeReconnectFragmentInjector, ComposeSocializeFragmentInjector, AppRaterDialogFragmentInjector, OffboardingDialogFragmentInjector, SignOutDialogInjector, DirectMessageFragmentInjector, FeedbackFragmentInjector, InviteFriendsVisitorFragmentInjector, LearnMoreAboutDuaFragmentInjector, LoginFragmentInjector, MissingDataFragmentInjector, DejavuFragmentInjector, MenuFragmentInjector, NotesFragmentInjector, BoostCouponDialogInjector, NoteDetailsFragmentInjector, LantaRiaFragmentInjector, OfferFragmentInjector, IabCreditsFragmentInjector, BoostFragmentInjector, ProfileFragmentInjector, OtherProfileFragmentInjector, AccountSettingsFragmentInjector, EditProfileAccountSettingsFragmentInjector, SettingsFragmentInjector, VisitorsContainerFragmentInjector, BriteDorFragmentInjector {
}
