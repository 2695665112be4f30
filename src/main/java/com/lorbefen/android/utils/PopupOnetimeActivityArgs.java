/*
 * Wraps a single OneTimePopCard as the launch argument of PopupOnetimeActivity, writing it into an
 * Intent extra in createIntent and reading it back in Factory.fromIntent under the same key. start
 * launches through the IntentProvider defaults, and equality, hash and toString follow the card
 * alone.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.content.Intent;

import com.lorbefen.android.model.OneTimePopCard;
import com.lorbefen.android.ui.activity.PopupOnetimeActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PopupOnetimeActivityArgs implements IntentProvider {
    public static final Factory Factory = new Factory(null);

    public static PopupOnetimeActivityArgs fromIntent(Intent intent) {
        return Factory.fromIntent(intent);
    }
    private final OneTimePopCard popCard;

    public final OneTimePopCard getPopCard() {
        return this.popCard;
    }

    public PopupOnetimeActivityArgs(OneTimePopCard popCard) {
        this.popCard = popCard;
    }

    @Override
    public Intent createIntent(Context activity) {
        Intent intent = new Intent(activity, PopupOnetimeActivity.class);
        // The key here must match the one Factory.fromIntent reads with getSerializableExtra.
        intent.putExtra("INTENT_ONETIME_POP_CARD", this.popCard);
        return intent;
    }

    public void start(Context activity) {
        IntentProvider.IntentProviderDefaults.launch(this, activity);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PopupOnetimeActivityArgs) {
                PopupOnetimeActivityArgs other = (PopupOnetimeActivityArgs) o;
                if (Intrinsics.areEqual(this.popCard, other.popCard)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null card hashes to 0, matching equals, which treats two null cards as equal.
        return this.popCard != null ? this.popCard.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PopupOnetimeActivityArgs(mOneTimePopCard=" + this.popCard + ")";
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final PopupOnetimeActivityArgs fromIntent(Intent intent) {
            // If the extra is absent the cast yields null and the args hold a null card.
            return new PopupOnetimeActivityArgs((OneTimePopCard) intent.getSerializableExtra("INTENT_ONETIME_POP_CARD"));
        }
    }

}
