// Stand-in of the host platform's operation result: validation errors and the plug-in's message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<String> validateErrors = new ArrayList<>();
    private String message;
    private int messageType;
    private boolean showMessage = true;

    public boolean isSuccess() {
        // Success comes only from the error list here; the platform's result also has a settable
        // success flag.
        return validateErrors.isEmpty();
    }

    /** Each error as "bill no label: message". */
    public List<String> getValidateErrors() {
        return validateErrors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    @Override
    public String toString() {
        return "success=" + isSuccess() + " errors=" + validateErrors + " message=" + message
                + " (type " + messageType + ", shown " + showMessage + ")";
    }
}
