/*
 * Carries the three launch arguments of DesignerSelectActivity, a select type, a touch point pair
 * and a selected key, and converts them to and from an Intent. createIntent writes them as extras
 * under fixed keys and Factory.fromIntent reads the same keys back, so both must stay in step.
 * Equality, hashing and toString cover all three fields.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorbefen.android.ui.DesignerSelectActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DesignerSelectActivityArgs implements IntentProvider {
    /**
     * Shared Factory built through its marker-taking constructor; the static fromIntent delegates
     * to it.
     */
    public static final Factory Factory = new Factory(null);

    public static DesignerSelectActivityArgs fromIntent(Intent intent) {
        return Factory.fromIntent(intent);
    }
    private final int selectType;
    private final Pair<Integer, Integer> touchPoint;
    private final String selectedKey;

    public final int getSelectType() {
        return this.selectType;
    }

    public final Pair<Integer, Integer> getTouchPoint() {
        return this.touchPoint;
    }

    public final String getSelectedKey() {
        return this.selectedKey;
    }

    public DesignerSelectActivityArgs(int mSelectType, Pair<Integer, Integer> mTouchPoint, String mSelectedKey) {
        this.selectType = mSelectType;
        this.touchPoint = mTouchPoint;
        this.selectedKey = mSelectedKey;
    }

    @Override
    public Intent createIntent(Context activity) {
        Intent intent = new Intent(activity, DesignerSelectActivity.class);
        intent.putExtra("DESIGNER_SELECT_TYPE", this.selectType);
        // kotlin.Pair is Serializable, so it is stored as a serializable extra, which fromIntent
        // reads back with getSerializableExtra.
        intent.putExtra("EXTRA_CIRCULAR_REVEAL_X_Y_PAIR", this.touchPoint);
        intent.putExtra("SELECTED_KEY", this.selectedKey);
        return intent;
    }

    public Unit startForResult(Activity activity, int requestCode) {
        // Passes this provider and the request code to the IntentProvider default launcher.
        return IntentProvider.IntentProviderDefaults.launchForResult(this, activity, requestCode);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DesignerSelectActivityArgs) {
                DesignerSelectActivityArgs other = (DesignerSelectActivityArgs) o;
                if (this.selectType == other.selectType && Intrinsics.areEqual(this.touchPoint, other.touchPoint) && Intrinsics.areEqual(this.selectedKey, other.selectedKey)) {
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
        // Fields are combined with multiplier 31 and null counts as 0; e.g. selectType 2 with null
        // touch point and key gives (2*31 + 0)*31 + 0 = 1922.
        int hashCode = this.selectType * 31;
        hashCode = (hashCode + (this.touchPoint != null ? this.touchPoint.hashCode() : 0)) * 31;
        return hashCode + (this.selectedKey != null ? this.selectedKey.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DesignerSelectActivityArgs(mSelectType=" + this.selectType + ", mTouchPoint=" + this.touchPoint + ", mSelectedKey=" + this.selectedKey + ")";
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final DesignerSelectActivityArgs fromIntent(Intent intent) {
            // Missing extras come back as 0 for the select type and null for the pair and key, so
            // any Intent still yields an object.
            return new DesignerSelectActivityArgs(intent.getIntExtra("DESIGNER_SELECT_TYPE", 0),
                    (Pair) intent.getSerializableExtra("EXTRA_CIRCULAR_REVEAL_X_Y_PAIR"),
                    intent.getStringExtra("SELECTED_KEY"));
        }
    }

}
