/*
 * Callbacks a message dialog uses to close itself or hand over the message and email, plus the
 * activity launching it inherits.
 */
package earth.rasull.forestgrass.affirmator.view.sendRateMessage;

import earth.rasull.forestgrass.util.interfaces.IStartActivityResultInterface;

public interface ISendMessageDialogClient extends IStartActivityResultInterface {

    public void closeSendMessageDialog();

    public void sendMessage(String message, String email);
}
