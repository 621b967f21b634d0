/*
 * Listens to a list item's ViewPropertyAnimator. When the animation ends, it restores the view,
 * tells the owning ListItemAnimator, and drops the holder from the owner's add or remove tracking
 * list. mode chooses which list, and it is fixed by the constructor that was used. The two
 * constructors differ only in the order of the animator and view parameters.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ItemAnimatorListener extends AnimatorListenerAdapter {
    /**
     * 0 selects the addAnimations path, 1 the removeAnimations path.
     */
    public final int mode;
    public final ListItemAnimator owner;
    public final androidx.recyclerview.widget.t holder;
    public final View itemView;
    public final ViewPropertyAnimator animator;

    public ItemAnimatorListener(ListItemAnimator owner, androidx.recyclerview.widget.t holder, ViewPropertyAnimator animator, View itemView) {
        super();
        this.mode = 0;
        this.owner = owner;
        this.holder = holder;
        this.animator = animator;
        this.itemView = itemView;
    }

    public ItemAnimatorListener(ListItemAnimator owner, androidx.recyclerview.widget.t holder, View itemView, ViewPropertyAnimator animator) {
        super();
        this.mode = 1;
        this.owner = owner;
        this.holder = holder;
        this.itemView = itemView;
        this.animator = animator;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        int mode = this.mode;
        ListItemAnimator owner = this.owner;
        // Both branches only null-check owner; neither mode does any start work.
        switch (mode) {
            case 0:
                owner.getClass();
                break;
            default:
                owner.getClass();
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (mode) {
            // Only mode 1 resets alpha on cancel, while mode 0 falls back to the adapter's empty
            // handler; in both modes a cancelled animator still calls onAnimationEnd, which also
            // restores alpha.
            case 1:
                View itemView = this.itemView;
                itemView.setAlpha(1.0F);
                return;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int mode = this.mode;
        androidx.recyclerview.widget.t holder = this.holder;
        ListItemAnimator owner = this.owner;
        ViewPropertyAnimator animator = this.animator;
        switch (mode) {
            case 0:
                // A view reuses its ViewPropertyAnimator, so clearing the listener first stops the
                // next animation from calling back into this object. Removing the holder before
                // finishIfIdle lets the owner check a list that no longer holds it.
                animator.setListener(null);
                View itemView = this.itemView;
                itemView.setAlpha(1.0F);
                owner.onAnimationFinished(holder);
                owner.addAnimations.remove(holder);
                owner.finishIfIdle();
                break;
            default:
                animator.setListener(null);
                this.itemView.setAlpha(1.0F);
                owner.onAnimationFinished(holder);
                owner.removeAnimations.remove(holder);
                owner.finishIfIdle();
        }
    }
}
