/*
 * Dialog click listener that does nothing when clicked in modes 0 and 1; the two shared static
 * instances cover those two modes.
 */
package unnamed;

import android.content.DialogInterface;

public final class PassiveClickListener implements DialogInterface.OnClickListener {

  public static final PassiveClickListener ZERO_INSTANCE = new PassiveClickListener(0);
  public static final PassiveClickListener ONE_INSTANCE = new PassiveClickListener(1);

  public final int mode;

  public PassiveClickListener(int mode) {
    this.mode = mode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0:
      case 1:
        break;
      default:
        // Any other mode raises a NullPointerException on click, because throwing null does so.
        throw null;
    }
  }

}
