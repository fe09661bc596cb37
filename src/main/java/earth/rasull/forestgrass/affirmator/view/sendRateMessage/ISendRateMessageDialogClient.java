/*
 * Callbacks a rating dialog uses to send a rating with a message and email, report a top rating,
 * or close, plus inherited activity launching.
 */
package earth.rasull.forestgrass.affirmator.view.sendRateMessage;

import earth.rasull.forestgrass.util.interfaces.IStartActivityResultInterface;

public interface ISendRateMessageDialogClient extends IStartActivityResultInterface {

    public void sendRateMessage(int rate, String message, String email);

    public void closeSendRateMessageDialog();

    public void sendExcellentRate();
}
