/*
 * Handles a dialog button click by calling performRestore on the target, cast to RestoreFragment,
 * passing true for mode 0 and false for mode 1.
 */
package unnamed;

import android.content.DialogInterface;

import app.project.RestoreFragment;

public final class FlagClickListener implements DialogInterface.OnClickListener {

  public final int mode;
  public final Object target;

  public FlagClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0:
        ((RestoreFragment) target).performRestore(true);
        break;
      case 1:
        ((RestoreFragment) target).performRestore(false);
        break;
      default:
        // Any other mode throws a NullPointerException, since throwing null does so.
        throw null;
    }
  }

}
