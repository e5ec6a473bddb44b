/*
 * Abstract fragment-level type combining two framework interfaces with twenty injector interfaces,
 * one per fragment or dialog type. FragmentComponentImpl extends it and fills each injector by
 * assigning the target's config, its profile or both from AppComponentImpl's two shared providers.
 * Its a() is answered by delegating to the ApplicationComponentImpl it was built with, so
 * fragments and their activity build that object the same way.
 */
package de.tallator.bibflirt;

import chat.ChatFragmentInjector;

import compose.ComposeBaseFragmentInjector;
import compose.ComposeNoteFragmentInjector;
import compose.ComposeReconnectFragmentInjector;

import dialogs.ConfigDialogInjector;

import dm.DirectMessageFragmentInjector;

import friends.InviteFriendsVisitorFragmentInjector;

import login.LoginFragmentInjector;
import login.LoginStepFragmentInjector;

import main.DejavuFragmentInjector;
import main.MainFragmentInjector;
import main.NotesFragmentInjector;

import myprofile.ProfileFragmentInjector;

import notes.NoteDetailsFragmentInjector;

import offer.OfferFragmentInjector;

import otherprofile.OtherProfileFragmentInjector;

import payments.IabCreditsFragmentInjector;
import payments.PaymentsFragmentInjector;

import settings.AccountSettingsFragmentInjector;
import settings.SettingsFragmentInjector;

public abstract class FragmentComponent implements f9.a_2.b_2,
    h9.a_2,
    ChatFragmentInjector,
    ComposeBaseFragmentInjector,
    ComposeNoteFragmentInjector,
    ComposeReconnectFragmentInjector,
    ConfigDialogInjector,
    DirectMessageFragmentInjector,
    InviteFriendsVisitorFragmentInjector,
    LoginFragmentInjector,
    LoginStepFragmentInjector,
    DejavuFragmentInjector,
    MainFragmentInjector,
    NotesFragmentInjector,
    NoteDetailsFragmentInjector,
    OfferFragmentInjector,
    IabCreditsFragmentInjector,
    PaymentsFragmentInjector,
    ProfileFragmentInjector,
    OtherProfileFragmentInjector,
    AccountSettingsFragmentInjector,
    SettingsFragmentInjector {
}
