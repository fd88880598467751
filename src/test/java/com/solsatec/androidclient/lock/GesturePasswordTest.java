/*
 * Checks the unlock screen against a pattern saved beforehand. The saved cells in reverse order
 * are refused with a remaining-tries hint and leave the activity open, while the saved pattern
 * itself finishes it.
 */
package com.solsatec.androidclient.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solsatec.androidclient.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    /**
     * Four cells: the top row from left to right, then the centre. Reversing the list keeps the
     * same cells in another order.
     */
    private static final List<LockPatternView.Cell> Z = Arrays.asList(LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 1));

    @Test
    public void unlockRefusesAnotherPatternAndAcceptsTheStoredOne() {
        // Saved before the activity is built, so the unlock screen has a stored pattern to compare
        // against.
        GesturePasswordHelper.getInstance(RuntimeEnvironment.getApplication()).savePattern(Z);
        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();

        // The listener is called directly rather than drawn on the view. Because the reversed
        // order is refused, order matters and not just the set of cells.
        unlock.patternListener.onPatternDetected(Arrays.asList(Z.get(3), Z.get(2), Z.get(1), Z.get(0)));
        TextView hint = (TextView) unlock.findViewById(R.id.gesturepwd_unlock_text);
        assertEquals("密码错误，还可以再输入4次", hint.getText().toString());
        assertFalse(unlock.isFinishing());

        unlock.patternListener.onPatternDetected(Z);
        assertTrue(unlock.isFinishing());
    }
}
