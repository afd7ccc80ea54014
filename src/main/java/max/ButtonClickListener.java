/*
 * Adapts a dialog button click to the shared handler in DialogController, passing along the
 * controller given at construction.
 */
package max;

import android.content.DialogInterface;

public class ButtonClickListener implements DialogInterface.OnClickListener {
  public final DialogController host;

  public ButtonClickListener(DialogController host) {
    this.host = host;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    DialogController.handleDialogClick(host);
  }
}
