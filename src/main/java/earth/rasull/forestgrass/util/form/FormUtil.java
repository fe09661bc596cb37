/*
 * Reads an EditText as a trimmed string. If the field is blank, it falls back to a trimmed
 * default. If both are blank, it writes a string resource message into a given TextView.
 */
package earth.rasull.forestgrass.util.form;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import earth.rasull.forestgrass.util.StringUtil;

public class FormUtil {
    /**
     * Get EditText value without empty data
     */
    public static String getValueWithCheckNoEmpty(Context context, EditText value, String defaultValue, int emptyErrorString, TextView toastView) {
        if (value == null) {
            // A null field gives an empty string, and no message is shown.
            return "";
        }
        String string = StringUtil.trim(value.getText().toString());
        defaultValue = StringUtil.trim(defaultValue);
        if (string.length() == 0) {
            if (defaultValue.length() > 0) {
                string = defaultValue;
            } else if (toastView != null && emptyErrorString > 0) {
                toastView.setText(context.getResources().getString(emptyErrorString));
            }
        }
        return string;
    }
}
