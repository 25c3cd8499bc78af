/*
 * Supplies an Android Animator on demand through one factory method.
 */
package screenshot.ui;

import android.animation.Animator;

public interface AnimatorProvider {

    Animator createAnimator();

}
