/*
 * Carries the arguments for DiscountListActivity: a select type, an Event and a list of
 * String-to-Discount pairs. createIntent writes them as extras under "SERVICE_SELECT_TYPE",
 * "EVENT_MODEL" and "DISCOUNT_LIST". fromIntent, through the static Companion parser, reads the
 * same keys back into a new instance, so the two sets of keys must stay in step. Equality, hashing
 * and toString cover all three fields.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorbefen.android.model.Discount;
import com.lorbefen.android.model.Event;
import com.lorbefen.android.ui.activity.DiscountListActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiscountListArgs implements IntentProvider {

    /**
     * Stateless parser instance; the static fromIntent below only forwards to it.
     */
    public static final DiscountListArgsParser Companion = new DiscountListArgsParser(null);

    public static DiscountListArgs fromIntent(Intent intent) {
        return Companion.fromIntent(intent);
    }
    /**
     * Stored as passed in, with no copy. It goes into the intent as a Serializable ArrayList and
     * is read back the same way.
     */
    private final ArrayList<Pair<String, Discount>> discountPairs;
    private final Event event;
    private final int selectType;

    public DiscountListArgs(int selectType,Event event, ArrayList<Pair<String, Discount>> discountPairs) {
        this.selectType = selectType;
        this.event = event;
        this.discountPairs = discountPairs;
    }

    public final ArrayList<Pair<String, Discount>> getDiscountPairs() {
        return this.discountPairs;
    }

    /*

        "SERVICE_SELECT_TYPE"

     */
    public final int getSelectType() {
        return this.selectType;
    }

    /*

        "EVENT_MODEL"

     */
    public final Event getEvent() {
        return this.event;
    }

    /**
     * createIntent here always builds an Intent, so this starts the screen and returns
     * Unit.INSTANCE.
     */
    public Unit startForResult(Activity activity, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        return IntentProviderDefaults.launchForResult(this, activity, requestCode);
    }

    /**
     * Combines the fields as 31*(31*selectType + eventHash) + listHash, with 0 for a null field.
     * selectType 2 with no event and no list gives 1922.
     */
    public int hashCode() {
        int hash = selectType * 31;
        Event event = this.event;
        int hashCode = (hash + (event != null ? event.hashCode() : 0)) * 31;
        ArrayList<Pair<String, Discount>> arrayList = this.discountPairs;
        return hashCode + (arrayList != null ? arrayList.hashCode() : 0);
    }

    /**
     * Equal when it is the same instance, or another DiscountListArgs with the same select type
     * and with event and list equal by null-safe equals.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DiscountListArgs) {
                DiscountListArgs discountListArgs = (DiscountListArgs) obj;
                if (selectType == discountListArgs.selectType && Intrinsics.areEqual(this.event, discountListArgs.event) && Intrinsics.areEqual(this.discountPairs, discountListArgs.discountPairs)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public String toString() {
        return "AddDiscountActivityArgs(mSelectType=" + selectType + ", mEvent=" + this.event + ", mDiscountPairList=" + this.discountPairs + ")";
    }

    @Override
    public Intent createIntent(Context activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent(activity, DiscountListActivity.class);
        intent.putExtra("SERVICE_SELECT_TYPE", this.selectType);
        intent.putExtra("EVENT_MODEL", this.event);
        intent.putExtra("DISCOUNT_LIST", this.discountPairs);
        return intent;
    }

    public static final class DiscountListArgsParser {
        private DiscountListArgsParser() {
        }

        /**
         * Public constructor that ignores its marker argument; it is the one Companion is built
         * with.
         */
        public DiscountListArgsParser(DefaultConstructorMarker marker) {
            this();
        }

        public final DiscountListArgs fromIntent(Intent intent) {
            Intrinsics.checkNotNullParameter(intent, "intent");
            // A missing select type reads as 0, and a missing event or list as null. The casts
            // assume the extras hold an Event and an ArrayList.
            return new DiscountListArgs(intent.getIntExtra("SERVICE_SELECT_TYPE", 0),(Event) intent.getSerializableExtra("EVENT_MODEL"), (ArrayList) intent.getSerializableExtra("DISCOUNT_LIST"));
        }
    }
}
