package unnamed;

import android.content.DialogInterface;

public final class SilentClickListener implements DialogInterface.OnClickListener {

  /**
   * Stateless, so these two instances can be shared.
   */
  public static final SilentClickListener ZERO_INSTANCE = new SilentClickListener(0);
  public static final SilentClickListener ONE_INSTANCE = new SilentClickListener(1);

  public final int mode;

  public SilentClickListener(int mode) {
    this.mode = mode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Valid modes ignore the click; others throw NullPointerException.
    switch (mode) {
      case 0:
      case 1:
        break;
      default:
        throw null;
    }
  }

}
