/*
 * Reads a chat user's name, throwing NullPointerException when the chat or its user is null.
 */
package app.scheduling;

import de.tallator.bibflirt.models.chat.ModelGetChat;
import de.tallator.bibflirt.models.payment.ModelUserBasics;

import kotlin.jvm.internal.Intrinsics;

public final class PartnerNameProvider {

    public static String getUserName(ModelGetChat chat) {
        Intrinsics.checkNotNull(chat);
        ModelUserBasics user = chat.getUser();
        Intrinsics.checkNotNull(user);
        return user.getName();
    }
}
